/*
 * Tests the screens and actions around the job list. Tapping a job opens Detail for a result, and
 * the interstitial ad shows on return. The options menu's web, tentang and clear items are
 * checked, along with the clear toast's byte, KB and MB counts. Ads must be loaded in both Main
 * and Pencarian. The ad classes record each loadAd call in lastRequest, and their interstitial's
 * show() reports the ad closed at once, which lets the return path be checked without a user.
 * Pencarian's interstitial is private, so it is read with ReflectionHelpers.
 */
package com.melmelix.lokerdepnaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melmelix.lokerdepnaker.loker.CacheHelper;
import com.melmelix.lokerdepnaker.loker.ListLokerAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ScreensTest extends JobSiteTest {

    @Test
    public void jobRowOpensDetailAndTheInterstitialShowsOnReturn() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        checkDetail(main, main.mInterstitialAd);
        // The "guru" query gives Pencarian's list job rows to tap.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "guru");
        Pencarian pencarian = Robolectric.buildActivity(Pencarian.class, search).setup().get();
        checkDetail(pencarian, ReflectionHelpers.getField(pencarian, "mInterstitialAd"));
    }

    /**
     * Clicking the last row, the paging control, must start nothing. Clicking row 0 must start
     * Detail for a result with Main.REQUEST_CODE, and the job's url must be the intent's action.
     * Detail's WebView must then load that url.
     */
    private static void checkDetail(Activity activity, InterstitialAd ad) throws Exception {
        ListView list = activity.findViewById(R.id.listView);
        int rows = loaded(list).getCount();
        ShadowActivity shadow = shadowOf(activity);
        list.performItemClick(null, rows - 1, 0);
        assertNull(shadow.getNextStartedActivityForResult());
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Main.REQUEST_CODE, started.requestCode);
        assertEquals(Detail.class.getName(), started.intent.getComponent().getClassName());
        String url = ((ListLokerAdapter) list.getAdapter()).getItem(0).get("url");
        assertEquals(url, started.intent.getAction());

        Detail detail = Robolectric.buildActivity(Detail.class, started.intent).setup().get();
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());

        // back: the loaded interstitial is shown, closed, and a new one is requested
        AdRequest first = ad.lastRequest;
        // The return, under the request's own code, must lead to the loaded interstitial being
        // shown and closed. A fresh loadAd must then follow, so lastRequest is a new object and
        // the ad is loaded again.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNotSame(first, ad.lastRequest);
        assertTrue(ad.isLoaded());
        AdRequest second = ad.lastRequest;
        // A result with request code 1 must not show the ad or request another, so lastRequest
        // stays the same object.
        shadow.callOnActivityResult(1, Activity.RESULT_OK, null);
        assertSame(second, ad.lastRequest);
    }

    @Test
    public void menuWebOpensTheSite() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_web);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web item opens Main.api_url with ACTION_VIEW rather than in Detail.
        assertEquals(Uri.parse(Main.api_url), web.getData());
    }

    @Test
    public void menuTentangOpensAbout() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_tentang);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        About screen = Robolectric.buildActivity(About.class, about).setup().get();
        // texts() joins every TextView under the content root, so the check passes wherever
        // about_text sits in the layout.
        assertTrue(texts(screen.findViewById(android.R.id.content)).contains(screen.getString(R.string.about_text)));
    }

    @Test
    public void menuClearDeletesCachedAnswersAndLogos() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Loading page 1 also saves its single logo, so img_dir holds exactly one file before
        // clear.
        rows(main.findViewById(R.id.listView));
        assertEquals(1, CacheHelper.img_dir.list().length);
        shadowOf(main).clickMenuItem(R.id.action_clear);
        assertEquals(0, CacheHelper.file_dir.list().length);
        assertEquals(0, CacheHelper.img_dir.list().length);
        // The toast gives a number, KB only where the size reached a kilobyte, then
        // "terbebaskan.".
        assertTrue(ShadowToast.getTextOfLatestToast().matches("\\d+ (KB )?terbebaskan\\."));
    }

    @Test
    public void clearCountsBytesThenWholeKbThenWholeMb() throws Exception {
        // Sets CacheHelper's directories from the app's cache directory without starting Main, so
        // fill has directories to write into.
        CacheHelper.intialize(RuntimeEnvironment.getApplication().getCacheDir());
        // Worked sizes: 1000 + 23 = 1023 bytes stays in bytes. 1024 + 1023 = 2047 gives 1 KB, so
        // KB are whole and rounded down. 1024000 + 24575 = 1048575, one byte short of 1 MB, gives
        // 1023 KB. 2097152 + 1048575 = 3145727 gives 2 MB.
        assertEquals("1023 terbebaskan.", fill(1000, 23));
        assertEquals("1 KB terbebaskan.", fill(1024, 2047 - 1024));
        assertEquals("1023 KB terbebaskan.", fill(1000 * 1024, 24 * 1024 - 1));
        assertEquals("2 MB terbebaskan.", fill(2 * 1024 * 1024, 1024 * 1024 - 1));
    }

    /** Puts a cached answer and a logo of these sizes in the cache, and clears it. */
    private static String fill(int answer, int logo) throws Exception {
        // Each call writes the same two names, and clear() empties both directories, so each
        // result counts only that call's bytes.
        Files.write(new File(CacheHelper.file_dir, "answer").toPath(), new byte[answer]);
        Files.write(new File(CacheHelper.img_dir, "logo.png").toPath(), new byte[logo]);
        return CacheHelper.clear();
    }

    @Test
    public void adsLoadTheBannerAndAnInterstitialInBothActivities() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // A non-null lastRequest shows that Main called loadAd on its banner.
        assertNotNull(((AdView) main.findViewById(R.id.adView)).lastRequest);
        assertTrue(main.mInterstitialAd.isLoaded());
        Pencarian pencarian = Robolectric.buildActivity(Pencarian.class).setup().get();
        assertTrue(((InterstitialAd) ReflectionHelpers.getField(pencarian, "mInterstitialAd")).isLoaded());
    }
}
