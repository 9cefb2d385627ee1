/*
 * Shows one page of job listings from a JSON API in a ListView, with extra rows for loading, no
 * results and paging. getResult clears the list, shows a loading row and starts a LokerTask on the
 * URL from buildUrl. The task passes the parsed response to setResult, which rebuilds the rows
 * from "items" and adds the paging row. The paging buttons change page and call getResult again,
 * and tapping a listing opens Detail. search, prov and kab are read only by buildUrl, so they must
 * be set before getResult.
 */
package com.melmelix.lokerdepnaker.loker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelix.lokerdepnaker.Detail;
import com.melmelix.lokerdepnaker.Main;
import com.melmelix.lokerdepnaker.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLokerAdapter extends ArrayAdapter<HashMap<String, String>> implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Marker rows carry one of these under "type"; getView and onItemClick treat a row with no
     * "type" key as a listing.
     */
    public static final String TYPE_ITEM = "0";
    public static final String TYPE_LOADING = "1";
    public static final String TYPE_CONTROL = "2";
    public static final String TYPE_EMPTY = "3";
    /**
     * The job site's address, read by buildUrl and ImageTask; the start and the tests point it at
     * the stand-in on this machine.
     */
    public static String api_base = "http://jobsite.example";

    private LayoutInflater inflater;
    public Activity caller;

    public String search = "";
    public String prov = "";
    public String kab = "";

    //Item to show loading
    private HashMap<String, String> loadingItem;
    private HashMap<String, String> controlItem;

    private View viewListLoading;
    /**
     * The paging row's view is inflated once and reused each time that row is shown, so its button
     * listeners are attached only once.
     */
    private View viewListControl;

    //Properti untuk paging
    private boolean has_next = false;
    private boolean has_prev = false;

    /**
     * total and total_page come from the response, and count is the number of listings the last
     * setResult added; page is the page to request next.
     */
    public int total = 0;
    public int count = 0;
    public int page = 1;
    public int total_page = 0;

    /**
     * The adapter registers itself as the list's adapter and item-click listener, so creating it
     * wires up the ListView.
     */
    public ListLokerAdapter(Activity context, ListView ls){
        super(context, R.layout.list_item_loker);
        caller = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Item loading untuk ditampilkan
        loadingItem = new HashMap<String, String>();
        loadingItem.put("type", TYPE_LOADING);

        //Item Control (paging)
        controlItem = new HashMap<String, String>();
        controlItem.put("type", TYPE_CONTROL);

        ls.setOnItemClickListener(this);
        ls.setAdapter(this);
    }

    /**
     * page is not reset, so the page set in onClick survives the clear inside getResult and
     * reaches buildUrl.
     */
    @Override
    public void clear() {
        has_next = false;
        has_prev = false;
        total = 0;
        count = 0;
        total_page = 0;
        super.clear();
    }

    public void getResult(){
        clear();
        add(loadingItem);

        new LokerTask(this).execute(this.buildUrl());
    }

    public void setResult(JSONObject data){
        this.clear();

        try {
            //Kalau Result kosong
            if(data == null || !data.has("total") || data.getInt("total") <= 0){
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("type", TYPE_EMPTY);
                add(item);
            }else{
                has_prev = data.getBoolean("prev");
                has_next = data.getBoolean("next");
                total = data.getInt("total");
                page = data.getInt("page");
                total_page = data.getInt("total_page");

                // A JSONException part way through leaves the rows added so far and no paging row.
                JSONArray items = data.getJSONArray("items");
                for(int i = 0; i < items.length(); i++){
                    HashMap<String, String> item = new HashMap<String, String>();

                    JSONObject jo = items.getJSONObject(i);
                    Iterator<String> keys = jo.keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        // getString turns numbers and booleans into text, and a JSON null arrives
                        // as "null", which renderItem filters out for kab and prov.
                        item.put(key, jo.getString(key));
                    }
                    add(item);
                    this.count++;
                }

                add(controlItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * For example, prov "D.I. Yogyakarta", an empty kab, search "web dev" and page 2 give api_base
     * + "/yogyakarta/?api=1&cari=web%20dev&page=2"; kab is used only when prov is set, and page 1
     * adds no page parameter.
     */
    private String buildUrl(){
        String url = api_base;

        if(prov.length() > 0){
            url += "/" + title_to_url(prov);

            if(kab.length() > 0){
                url += "/" + title_to_url(kab);
            }
        }
        url += "/?api=1";

        if(search.length() > 0){
            // The search text is percent-encoded, so spaces and & stay part of the one value.
            url += "&cari=" + Uri.encode(search);
        }

        if(page > 1){
            url += "&page=" + page;
        }

        return url;
    }


    /**
     * Lowercases, drops a leading "d.i. ", turns each run of punctuation into a space, trims, then
     * joins the words with hyphens, e.g. "Kab. Bandung Barat" becomes "kab-bandung-barat".
     */
    public static String title_to_url(String str){
        return str.toLowerCase()
                .replaceFirst("^d\\.i\\.\\s","")
                .replaceAll("[&\\.,\\?!:;/\\-\\(\\)\\\\'\"]+", " ")
                .trim()
                .replaceAll("\\s+", "-");
    }

    private View renderControl(ViewGroup parent){
        View result = this.viewListControl;
        if(result == null){
            result = inflater.inflate(R.layout.list_item_control, parent, false);
            this.viewListControl = result;

            View btn_next = result.findViewById(R.id.btn_next);
            View btn_prev = result.findViewById(R.id.btn_prev);
            btn_next.setOnClickListener(this);
            btn_prev.setOnClickListener(this);
        }

        View btn_next = result.findViewById(R.id.btn_next);
        View btn_prev = result.findViewById(R.id.btn_prev);
        TextView txt = result.findViewById(R.id.textView);

        txt.setText("Halaman " + page + " dari " + total_page);
        // INVISIBLE rather than GONE keeps each hidden button's space in the layout.
        btn_prev.setVisibility( (has_prev) ? View.VISIBLE : View.INVISIBLE);
        btn_next.setVisibility( (has_next) ? View.VISIBLE : View.INVISIBLE);

        //Generate View
        return result;
    }

    private void renderItem(View view, HashMap<String, String> item){
        TextView title = view.findViewById(R.id.txt_title);
        TextView perusahaan = view.findViewById(R.id.txt_perusahaan);
        TextView lama = view.findViewById(R.id.txt_lama);
        TextView lokasi = view.findViewById(R.id.txt_lokasi);
        ImageView logo = view.findViewById(R.id.logo);

        //Load Logo Jika Ada
        if(item.containsKey("logo") && item.get("logo").length() > 3){
            ImageTask it = new ImageTask(logo);
            it.execute(item.get("logo"));
        }

        if(item.containsKey("judul"))
            title.setText(item.get("judul").trim());
        if(item.containsKey("perusahaan"))
            perusahaan.setText(item.get("perusahaan"));

        if(item.containsKey("lama"))
            lama.setText(item.get("lama"));
        // When "lama" is missing or empty, "tgl" is shown instead.
        if(lama.length() <= 0)
            lama.setText(item.get("tgl"));

        // The location is "luar_negeri" when present; otherwise it is "kab, prov" or whichever of
        // the two isn't "null", and "Nasional" when neither is.
        if(item.containsKey("luar_negeri")){
            lokasi.setText(item.get("luar_negeri"));
        }else{
            if(item.containsKey("kab") && !item.get("kab").equals("null"))
                lokasi.setText(item.get("kab"));

            if(item.containsKey("prov") && !item.get("prov").equals("null")){
                if(lokasi.length() > 0){
                    lokasi.append(", " + item.get("prov"));
                }else{
                    lokasi.setText(item.get("prov"));
                }
            }

            if(lokasi.length() <= 0)
                lokasi.setText("Nasional");
        }
    }

    /**
     * convertView is never reused: each call inflates a fresh row, except for the paging row,
     * which is the one cached view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> item = this.getItem(position);
        View result = null;

        if(item.containsKey("type")){
            if(item.get("type").equals(TYPE_LOADING)){
                //Generate item Loading View
                result = inflater.inflate(R.layout.list_item_loading, parent, false);
            }else if(item.get("type").equals(TYPE_CONTROL)){
                //Generate item control (paging) View
                result = this.renderControl(parent);
            }else if(item.get("type").equals(TYPE_EMPTY)){
                //Generate empty message View
                result = inflater.inflate(R.layout.list_item_empty, parent, false);
            }
        }else{
            result = inflater.inflate(R.layout.list_item_loker, parent, false);
            this.renderItem(result, item);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_prev:
                // The flags are checked again, and page changes before getResult so that buildUrl
                // asks for the new page.
                if(has_prev){
                    this.page--;
                    this.getResult();
                }
                break;
            case R.id.btn_next:
                if(has_next){
                    this.page++;
                    this.getResult();
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> item = this.getItem(position);
        // Only a row with no "type" or with TYPE_ITEM opens Detail, and the listing's "url" field
        // travels as the Intent action.
        if(!item.containsKey("type") || item.get("type").equals(TYPE_ITEM)){
            Intent i = new Intent(getContext(), Detail.class);
            i.setAction(item.get("url"));
            caller.startActivityForResult(i, Main.REQUEST_CODE);
        }
    }

}
