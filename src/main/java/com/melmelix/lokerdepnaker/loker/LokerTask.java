/*
 * Fetches one page of listing JSON off the UI thread. It reads CacheHelper's text cache when a
 * fresh entry exists; otherwise it pauses one second, downloads the page and caches the body. Back
 * on the UI thread it passes the result to the adapter's setResult, then to the LokerInterface if
 * the two-argument constructor gave one.
 */
package com.melmelix.lokerdepnaker.loker;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Task untuk melakukan download Konten dari HTTP_Request API
 *
 */
public class LokerTask extends AsyncTask<String, Void, JSONObject> {
    public ListLokerAdapter listAdapter;
    protected LokerInterface caller;

    public LokerTask(ListLokerAdapter listAdapter, LokerInterface caller) {
        this.listAdapter = listAdapter;
        this.caller = caller;
    }

    public LokerTask(ListLokerAdapter listAdatper) {
        this.listAdapter = listAdatper;
    }

    @Override
    protected JSONObject doInBackground(String... inputs) {
        String url_str = inputs[0];
        JSONObject object;

        try {
            String tmp = CacheHelper.getCacheFile(url_str);
            // Cached text of 10 characters or fewer counts as a miss, and the page is fetched
            // again.
            if(tmp != null && tmp.length() > 10){
                Log.d("HTTP", "CACHE LOADED " + url_str);
                object = new JSONObject(tmp);
            }else{
                Log.d("HTTP", "GET " + url_str);

                Thread.sleep(1000);

                URL url = new URL(url_str);
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                object = new JSONObject( CacheHelper.saveFile(url_str, http.getInputStream()));
            }
        } catch (Exception e) {
            // Any error, including a null body from saveFile or text that isn't a JSON object,
            // gives null, which setResult shows as the empty row.
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject object) {
        listAdapter.setResult(object);

        if(caller != null){
            caller.onEndTask(object);
        }

        super.onPostExecute(object);
    }
}
