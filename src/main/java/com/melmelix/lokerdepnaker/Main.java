/*
 * Sets up the main listing screen. It builds a ListLokerAdapter over the list view and asks it for
 * results, and makes sure a private copy of lokasi.json exists for Pencarian to read later. It
 * also picks a cache directory for CacheHelper and loads a banner ad and an interstitial ad. The
 * interstitial is reloaded after every close and shown only when an activity started with
 * REQUEST_CODE returns. The static menuClickWrapper holds the menu handling shared with Pencarian.
 */
package com.melmelix.lokerdepnaker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.melmelix.lokerdepnaker.loker.CacheHelper;
import com.melmelix.lokerdepnaker.loker.ListLokerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Main extends AppCompatActivity {

    public static final String TEST_DEVICE_ID = "F28AA9F50931C0D3EC63F3F47A460B2C";
    /**
     * Static, so other classes reach the same adapter; every run of onCreate replaces it with one
     * bound to the new list view.
     */
    public static ListLokerAdapter list_loker;
    /**
     * Set in onCreate before the existence check, so it always points at lokasi.json in the app's
     * private files directory.
     */
    public static File file_lokasi; // file json lokasi
    public static int FLAG_FOR_ADS = 0;
    /**
     * Both activities show the interstitial only for results carrying this code, so an ad appears
     * only after returning from an activity started for a result with it.
     */
    public static final int REQUEST_CODE = 222;
    protected ListView list;
    //ads
    InterstitialAd mInterstitialAd;

    public static final String api_url = "http://site.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        list = findViewById(R.id.listView);

        list_loker = new ListLokerAdapter(Main.this, list);
        // This path is the same file that copy_file writes with openFileOutput and that Pencarian
        // reads with openFileInput.
        file_lokasi = new File(getFilesDir().getPath() + "/lokasi.json"); // initial file json

        //copy raw json if not exist
        if (!file_lokasi.exists()) {
            // Runs only when the file is missing, such as on first launch; an existing file is
            // kept and never overwritten from the raw resource.
            copy_file();
        }
        //inisial directory cache
        File cacheDir = getExternalCacheDir();
        // Without shared storage there is no external cache directory; the internal one is used.
        if (cacheDir == null)
            cacheDir = getCacheDir();
        // If the external cache directory is not a directory and mkdir fails, the internal cache
        // directory is used instead; CacheHelper receives whichever one results.
        if (!cacheDir.isDirectory()) {
            if (!cacheDir.mkdir())
                cacheDir = getCacheDir();
        }
        CacheHelper.intialize(cacheDir);

        // get http list data
        list_loker.getResult();

        // ads
        AdView mAdView = findViewById(R.id.adView);
        // The emulator and the fixed test device are registered so they get test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(TEST_DEVICE_ID)
                .build();
        mAdView.loadAd(adRequest);

        //Interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interest_ad_unit_id));
        // Preloads the next interstitial as soon as one is closed, so a later return with
        // REQUEST_CODE can show a new ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Builds a fresh request on each call, from onCreate and after each close, and sets
     * FLAG_FOR_ADS to 1 before loading.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(TEST_DEVICE_ID)
                .build();
        FLAG_FOR_ADS = 1;
        mInterstitialAd.loadAd(adRequest);
    }

    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        Log.d("REQCODE", "REQCODE: " + requestCode);
        // Results with other codes are only logged. If the ad has not finished loading, nothing is
        // shown and nothing is retried here.
        if (requestCode == REQUEST_CODE) {

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                Log.d("ADS", " Interestial SHOW");
            } else {
                Log.d("ADS", " Interestial Not READY");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the raw resource in 1024-byte chunks until read returns -1 at end of stream. An
     * IOException is shown as a toast and does not propagate.
     */
    void copy_file() {
        try {
            FileOutputStream fl = this.openFileOutput("lokasi.json", MODE_PRIVATE);
            InputStream fi = getResources().openRawResource(R.raw.lokasi);

            byte[] tmp = new byte[1024];
            int len = 0;
            while ((len = fi.read(tmp)) > 0) fl.write(tmp, 0, len);

            fl.flush();
            fi.close();
            fl.close();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The action-bar SearchView is wired only above API 10. On API 10 and below,
        // menuClickWrapper opens Pencarian directly when action_cari is tapped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ActionBar actbar = this.getActionBar();
            if (actbar != null)
                actbar.setDisplayHomeAsUpEnabled(true);

            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            SearchView searchView =
                    (SearchView) menu.findItem(R.id.action_cari).getActionView();
            // Sets the SearchView's searchable configuration from this activity's component name.
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuClickWrapper(item, this);
    }

    /**
     * Static so Pencarian can reuse it with its own activity as act. It always returns false, so
     * selections are never reported as consumed.
     */
    public static boolean menuClickWrapper(MenuItem item, Activity act) {
        int id = item.getItemId();

        Log.d("MENU CLICK", String.valueOf(id));
        switch (id) {
            case R.id.action_web:
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(api_url));
                act.startActivity(webIntent);
                break;
            case R.id.action_tentang:
                Intent i = new Intent(act, About.class);
                act.startActivity(i);
                break;
            case R.id.action_clear:
                String info = CacheHelper.clear();
                Toast.makeText(act, info, Toast.LENGTH_LONG).show();
                break;
        }
        // A separate check after the switch, because action_cari has no case there and should open
        // Pencarian only on API 10 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && id == R.id.action_cari) {
            Intent i = new Intent(act, Pencarian.class);
            act.startActivity(i);
        }
        return false;
    }
}
