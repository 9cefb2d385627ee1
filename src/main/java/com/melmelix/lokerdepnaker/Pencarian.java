/*
 * Runs job searches with optional filters. lokasi.json, written by Main, is parsed once into a
 * static JSONObject. Its keys fill the province spinner, sorted and placed after a leading
 * "NASIONAL" entry, and the selected key's array fills the second spinner. onClick resets the
 * filter fields on ListLokerAdapter, sets them from the text field and the spinners, and calls
 * getResult. An ACTION_SEARCH intent, from onCreate or onNewIntent, puts its query into the text
 * field and runs the same search.
 */
package com.melmelix.lokerdepnaker;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melmelix.lokerdepnaker.loker.ListLokerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pencarian extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the parsed object outlives this activity. Once non-empty, later instances skip
     * reading the file.
     */
    public static JSONObject lokasi_json;
    public String selected_prov;
    private Spinner txt_prov;
    private Spinner txt_kab;
    private ArrayAdapter<String> prov_adapter;
    private ArrayAdapter<String> kab_adapter;

    private ListView list;
    private ListLokerAdapter list_loker;
    private EditText txt_cari;
    //ads
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pencarian);

        txt_cari = findViewById(R.id.txt_cari);
        txt_prov = findViewById(R.id.txt_prov);
        txt_kab = findViewById(R.id.txt_kab);

        // Must run before set_prov, which reads lokasi_json's keys.
        read_lokasi_json();

        set_prov();

        //Set Up LIST
        list = findViewById(R.id.listView);

        list_loker = new ListLokerAdapter(Pencarian.this, list);
        handleIntent(getIntent());

        //Interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interest_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Main.TEST_DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        Log.d("REQCODE", "REQCODE: " + requestCode);
        if (requestCode == Main.REQUEST_CODE) {

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                Log.d("ADS", " Interestial SHOW");
            } else {
                Log.d("ADS", " Interestial Not READY");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void read_lokasi_json() {
        // The file is read again only when nothing non-empty has been parsed yet. Any error is
        // printed and lokasi_json is left empty, so set_prov lists only "NASIONAL".
        if (lokasi_json == null || lokasi_json.length() <= 0) {
            lokasi_json = new JSONObject();
            try {
                FileInputStream fi = Pencarian.this.openFileInput("lokasi.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fi));

                StringBuilder sb = new StringBuilder();
                char[] tmp = new char[1024];
                int len = 0;
                while ((len = reader.read(tmp)) > 0) sb.append(tmp, 0, len);
                reader.close();

                lokasi_json = new JSONObject(sb.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void set_prov() {
        findViewById(R.id.btn_cari).setOnClickListener(this);

        prov_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item);
        kab_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item);
        // Each top-level key becomes one province entry.
        Iterator<String> keys = lokasi_json.keys();

        while (keys.hasNext()) {
            prov_adapter.add(keys.next());
        }

        // String.compareTo sorts by code unit and is case-sensitive, so "Z" comes before "a".
        prov_adapter.sort(new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareTo(t1);
            }
        });

        // Inserted after sorting so it stays at position 0, which onClick treats as no province
        // filter.
        prov_adapter.insert("NASIONAL", 0);
        txt_prov.setAdapter(prov_adapter);
        txt_prov.setSelection(0);
        txt_kab.setAdapter(kab_adapter);

        txt_prov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection rebuilds the list starting with "SEMUA KABUPATEN" at position 0,
                // the no-filter choice in onClick. With "NASIONAL" selected, only that entry
                // remains.
                kab_adapter.clear();
                kab_adapter.add("SEMUA KABUPATEN");
                txt_kab.setSelection(0);
                if (position > 0) {
                    String key = (String) parent.getItemAtPosition(position);

                    try {
                        // The key's array is copied and sorted before adding. If the value is not
                        // an array, the JSONException leaves only the placeholder.
                        JSONArray kabs = lokasi_json.getJSONArray(key);
                        String[] tmp = new String[kabs.length()];

                        for (int i = 0; i < kabs.length(); i++) tmp[i] = kabs.getString(i);

                        Arrays.sort(tmp);

                        for (String s : tmp) kab_adapter.add(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls return this newer search.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            txt_cari.setText(query);
            // A null view is passed because onClick never reads its argument.
            onClick(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Clears all filters and returns to page 1 first, so values from an earlier search never
        // carry over.
        list_loker.prov = "";
        list_loker.kab = "";
        list_loker.search = "";
        list_loker.page = 1; // page selalu awal
        if (txt_cari.length() > 0)
            list_loker.search = txt_cari.getText().toString();

        if (txt_prov.getSelectedItemPosition() > 0) {
            list_loker.prov = txt_prov.getSelectedItem().toString();
            // The kab filter is applied only when a province is chosen, so it stays empty under
            // "NASIONAL" whatever the second spinner shows.
            if (txt_kab.getSelectedItemPosition() > 0)
                list_loker.kab = txt_kab.getSelectedItem().toString();
        }
        list_loker.getResult();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returns true so the menu is shown. Unlike Main, no SearchView is set up here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling is shared with Main, with this activity starting the intents.
        return Main.menuClickWrapper(item, this);
    }
}
