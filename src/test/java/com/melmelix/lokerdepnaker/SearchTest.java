/*
 * Tests Pencarian: its province and regency spinners filled from lokasi.json, the search button
 * turning the choices into a /prov/kab/ path with a cari query, search intents from the action
 * bar, and ListLokerAdapter.title_to_url. Which request was made is checked with fetched, which
 * looks for that answer's cache file. What the list shows is read with JobSiteTest's rows and
 * loaded.
 */
package com.melmelix.lokerdepnaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.melmelix.lokerdepnaker.loker.CacheHelper;
import com.melmelix.lokerdepnaker.loker.ListLokerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchTest extends JobSiteTest {

    /** Pencarian as a user reaches it: after Main has started and copied lokasi.json. */
    private ActivityController<Pencarian> open(Intent intent) {
        // Main's first launch writes lokasi.json into the files directory, which Pencarian's
        // spinners read.
        Robolectric.buildActivity(Main.class).setup();
        return Robolectric.buildActivity(Pencarian.class, intent).setup();
    }

    private static String items(Spinner spinner) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) sb.append(spinner.getItemAtPosition(i)).append(";");
        return sb.toString();
    }

    /**
     * Idling the main looper lets the spinner's selection listener, which Android delivers by
     * posting, run before the next assertion.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the app has fetched and cached the answer for this path and query. */
    private static boolean fetched(String path) throws Exception {
        // The path carries the /prov/kab/ part and the query. Appended to api_base, it is the same
        // URL that names the cache file.
        return CacheHelper.getCacheFilename(ListLokerAdapter.api_base + path).exists();
    }

    @Test
    public void provinceSpinnerFillsRegencySpinner() {
        Pencarian pencarian = open(null).get();
        Spinner prov = pencarian.findViewById(R.id.txt_prov);
        Spinner kab = pencarian.findViewById(R.id.txt_kab);
        // The province list starts with NASIONAL. The regency list holds only SEMUA KABUPATEN
        // until a province is chosen, and returns to that when NASIONAL is chosen again.
        assertEquals("NASIONAL;D.I. Yogyakarta;DKI Jakarta;Jawa Barat;Jawa Timur;", items(prov));
        assertEquals("SEMUA KABUPATEN;", items(kab));
        select(prov, 1);
        assertEquals("SEMUA KABUPATEN;Kab. Bantul;Kab. Sleman;Kota Yogyakarta;", items(kab));
        select(prov, 0);
        assertEquals("SEMUA KABUPATEN;", items(kab));

        // no copy of lokasi.json to read: only "NASIONAL"
        Pencarian.lokasi_json = null; // as in a new process
        // Clearing the static copy and deleting the file leaves the new Pencarian nothing to read.
        assertTrue(pencarian.getFileStreamPath("lokasi.json").delete());
        assertEquals("NASIONAL;", items(Robolectric.buildActivity(Pencarian.class).setup().get().findViewById(R.id.txt_prov)));
    }

    @Test
    public void cariListsTheJobsForTextProvinceAndRegency() throws Exception {
        Pencarian pencarian = open(null).get();
        Spinner prov = pencarian.findViewById(R.id.txt_prov);
        Spinner kab = pencarian.findViewById(R.id.txt_kab);
        EditText cari = pencarian.findViewById(R.id.txt_cari);
        ListView list = pencarian.findViewById(R.id.listView);
        // Position 1 is D.I. Yogyakarta and position 3 of its regencies is Kota Yogyakarta.
        // title_to_url makes these the path /yogyakarta/kota-yogyakarta/, whose two slugs the
        // server compares with each job's.
        select(prov, 1);
        select(kab, 3);
        cari.setText("programmer");
        pencarian.findViewById(R.id.btn_cari).performClick();
        assertEquals("Programmer Android | CV Kode Kita | 2026-12-10 | Kota Yogyakarta, D.I. Yogyakarta\n"
                + "Sebelumnya | Halaman 1 dari 1 | Berikutnya\n", rows(list));
        assertTrue(fetched("/yogyakarta/kota-yogyakarta/?api=1&cari=programmer"));

        cari.setText("");
        select(kab, 0);
        pencarian.findViewById(R.id.btn_cari).performClick();
        // Regency 0 drops the regency from the path, leaving /yogyakarta/. Four rows means three
        // province jobs plus the paging row.
        assertEquals(4, loaded(list).getCount());
        assertTrue(fetched("/yogyakarta/?api=1"));

        cari.setText("tidakada");
        pencarian.findViewById(R.id.btn_cari).performClick();
        assertEquals("Tidak ada lowongan.\n", rows(list));

        // a regency chosen, then "NASIONAL": the regency no longer counts
        cari.setText("");
        select(prov, 1);
        select(kab, 3);
        // Without idling, the regency spinner still shows regency 3, yet the search must leave it
        // out once NASIONAL is chosen, giving the unfiltered three pages.
        prov.setSelection(0);
        pencarian.findViewById(R.id.btn_cari).performClick();
        assertTrue(rows(list).contains("Halaman 1 dari 3"));

        // more than one word is one search text
        cari.setText("programmer android");
        // The two words go out as one cari value. The server decodes it and matches the whole
        // phrase, so only Programmer Android is found.
        pencarian.findViewById(R.id.btn_cari).performClick();
        assertEquals("Programmer Android | CV Kode Kita | 2026-12-10 | Kota Yogyakarta, D.I. Yogyakarta\n"
                + "Sebelumnya | Halaman 1 dari 1 | Berikutnya\n", rows(list));
    }

    @Test
    public void searchFromTheActionBarRunsInPencarian() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The manifest wiring is checked: Main names .Pencarian as its default searchable,
        // Pencarian is singleTop with the searchable xml, and an ACTION_SEARCH intent for the
        // package resolves to Pencarian.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_cari).getActionView() instanceof SearchView);
        PackageManager pm = main.getPackageManager();
        assertEquals(".Pencarian", pm.getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable"));
        ActivityInfo info = pm.getActivityInfo(new ComponentName(main, Pencarian.class), PackageManager.GET_META_DATA);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        assertEquals(R.xml.searchable, info.metaData.getInt("android.app.searchable"));
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(main.getPackageName());
        assertEquals(Pencarian.class.getName(), pm.queryIntentActivities(search, 0).get(0).activityInfo.name);

        // what the SearchView sends, as SearchManager can't give it its searchable info here
        ActivityController<Pencarian> pencarian =
                Robolectric.buildActivity(Pencarian.class, search.putExtra(SearchManager.QUERY, "programmer")).setup();
        ListView list = pencarian.get().findViewById(R.id.listView);
        // The query fills txt_cari and runs the search. Three rows means two matching jobs plus
        // the paging row.
        assertEquals("programmer", ((EditText) pencarian.get().findViewById(R.id.txt_cari)).getText().toString());
        assertEquals(3, loaded(list).getCount());
        assertTrue(rows(list).startsWith("Programmer Android"));

        // Because Pencarian is singleTop, a second search reaches the same activity through
        // newIntent, and both the text field and the list must switch to "guru".
        pencarian.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "guru"));
        assertEquals("guru", ((EditText) pencarian.get().findViewById(R.id.txt_cari)).getText().toString());
        assertTrue(rows(list).startsWith("Guru Matematika"));
    }

    @Test
    public void titleToUrlRules() {
        // The expected slugs are lowercase, with words joined by single hyphens. Dots, brackets,
        // "&" and outer spaces are dropped. "D.I." disappears, while "Kab." keeps its word.
        assertEquals("yogyakarta", ListLokerAdapter.title_to_url("D.I. Yogyakarta"));
        assertEquals("kab-bantul", ListLokerAdapter.title_to_url("Kab. Bantul"));
        assertEquals("kota-jakarta-selatan", ListLokerAdapter.title_to_url(" Kota  Jakarta (Selatan) "));
        assertEquals("bangka-belitung", ListLokerAdapter.title_to_url("Bangka & Belitung"));
    }
}
