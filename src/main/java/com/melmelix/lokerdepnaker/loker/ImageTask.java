/*
 * Loads one logo into an ImageView off the UI thread. It uses a cached bitmap when there is one;
 * otherwise, after a one-second pause, it downloads api_base plus the given path and stores the
 * bytes through CacheHelper.saveImage.
 */
package com.melmelix.lokerdepnaker.loker;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

public class ImageTask extends AsyncTask<String, Void, Bitmap> {
    protected ImageView target;

    public ImageTask(ImageView target){
        this.target = target;
    }

    @Override
    protected Bitmap doInBackground(String... inputs) {
        String url_str = inputs[0];
        Bitmap result = null;

        //Cek apakah ada dalam Cache Gak?
        result = CacheHelper.getCachedImage(url_str);

        //Kalau Tidak ada di Cache
        if(result == null){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // The input is a path appended to api_base, and the same string is the cache key,
                // so the cache looks it up by its last segment.
                String full_url = ListLokerAdapter.api_base + url_str;
                Log.d("HTTP", "GET " + full_url);

                URL url = new URL(full_url);
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                result = CacheHelper.saveImage(url_str, http.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Bitmap o) {
        // A null bitmap, from a failed download or decode, leaves the view showing whatever it
        // showed before.
        if(o != null){
            target.setImageBitmap(o);
        }
        super.onPostExecute(o);
    }
}
