/*
 * Tests what Main's list shows while running against the local job server that JobSiteTest starts
 * for each test. It covers the rows of page one, the empty row, the paging buttons, the cache of
 * answers and logos, and the first-launch copy of lokasi.json. Each test opens Main, then reads
 * its rows through JobSiteTest's loaded and rows helpers, which idle the main looper until
 * background loads have posted. Several tests stop the server partway, so anything still shown
 * must come from the cache, and they reset CacheHelper's static fields. The order of steps inside
 * each test therefore matters.
 */
package com.melmelix.lokerdepnaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melmelix.lokerdepnaker.loker.CacheHelper;
import com.melmelix.lokerdepnaker.loker.ListLokerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListingTest extends JobSiteTest {

    /**
     * Runs Main through setup() and returns its list. Right after this, the adapter's first row is
     * still the loading row, as the first test checks.
     */
    private ListView open() {
        return Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.listView);
    }

    @Test
    public void listsPageOneWithLocationRulesAndPagingRow() throws Exception {
        ListView list = open();
        // This is checked before rows() idles the looper. Afterwards, each job row reads title,
        // company, age or date, and location, and only the first row has a logo. Five jobs fill
        // the page, which matches JobSiteServer.PAGE_SIZE.
        assertEquals(ListLokerAdapter.TYPE_LOADING, ((ListLokerAdapter) list.getAdapter()).getItem(0).get("type"));
        assertEquals("[logo] | Staf Administrasi | PT Maju Jaya | 2 hari | Kab. Sleman, D.I. Yogyakarta\n"
                + "Programmer Android | CV Kode Kita | 2026-12-10 | Kota Yogyakarta, D.I. Yogyakarta\n"
                + "Tenaga Perawat Lansia | Agen Kerja Luar Negeri | 2 hari | Jepang\n"
                + "Sopir | CV Angkut Cepat | 6 hari | DKI Jakarta\n"
                + "Petugas Sensus | Badan Statistik | 1 hari | Nasional\n"
                + "Sebelumnya | Halaman 1 dari 3 | Berikutnya\n", rows(list));
    }

    @Test
    public void showsEmptyRowForNoResultAndForFailedRequest() throws Exception {
        ListView list = open();
        ListLokerAdapter adapter = loaded(list);
        adapter.search = "tidakada";
        // Setting search and calling getResult reloads the list. The server matches the lowercase
        // text against judul and perusahaan, so nothing is found, and the list holds the empty row
        // alone, with no paging row.
        adapter.getResult();
        assertEquals("Tidak ada lowongan.\n", rows(list));

        // With the server stopped, only a page that was never fetched can fail. Page 2 is used
        // because the cached page 1 would still load. A failed request must show the same single
        // row as an empty result.
        server.stop(0);
        adapter.search = "";
        adapter.page = 2; // page 1 is cached
        adapter.getResult();
        assertEquals("Tidak ada lowongan.\n", rows(list));
    }

    @Test
    public void nextAndPrevLoadTheirPagesAndShowOnlyWhereThereIsOne() throws Exception {
        ListView list = open();
        View control = control(list);
        assertEquals(View.INVISIBLE, control.findViewById(R.id.btn_prev).getVisibility());
        // This control view was built while page 1 showed. Clicking its next button twice must
        // still reach page 3, so each click works from the page the adapter is on at that moment.
        control.findViewById(R.id.btn_next).performClick();
        assertTrue(rows(list).startsWith("Guru Matematika"));
        control.findViewById(R.id.btn_next).performClick();
        // Page 3 holds two jobs: its items start at index 10 and stop at the job count, so the
        // unfiltered list has 12 jobs, and (12 + 5 - 1) / 5 = 3 pages.
        assertEquals("Programmer Web | PT Data Nusantara | 2 hari | Kota Jakarta Selatan, DKI Jakarta\n"
                + "Operator Pabrik Elektronik | Agen Kerja Luar Negeri | 3 hari | Korea Selatan\n"
                + "Sebelumnya | Halaman 3 dari 3 | Berikutnya\n", rows(list));
        // A control built fresh on page 3 hides next, because the server sends next as page <
        // total_page, which is false here.
        assertEquals(View.INVISIBLE, control(list).findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.btn_prev).getVisibility());
        control.findViewById(R.id.btn_prev).performClick();
        assertTrue(rows(list).contains("Halaman 2 dari 3"));
    }

    /**
     * Waits for loading first, so the last row is the paging control rather than the loading row.
     * The view is built with nothing to reuse.
     */
    private static View control(ListView list) throws InterruptedException {
        ListLokerAdapter adapter = loaded(list);
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    @Test
    public void answersAreCachedForAnHour() throws Exception {
        // Loading page 1 once writes its answer to the cache. After the server stops, a second
        // Main can only get that answer from the file.
        String page_one = rows(open());
        server.stop(0);
        CacheHelper.file_dir = null; // as in a new process
        ListView list = open();
        assertEquals(page_one, rows(list));

        // An answer's cache file is named from its full request URL. Page 1 with no search is
        // api_base followed by "/?api=1".
        File cached = CacheHelper.getCacheFilename(ListLokerAdapter.api_base + "/?api=1");
        // Backdates the file to one second past EXPIRED_CACHE, a span in milliseconds, as
        // setLastModified takes. The reload must then skip the file, fail against the stopped
        // server, show the empty row, and delete the expired file.
        assertTrue(cached.setLastModified(System.currentTimeMillis() - CacheHelper.EXPIRED_CACHE - 1000));
        // Main.list_loker is Main's static adapter, so getResult can be called without building
        // another activity.
        Main.list_loker.getResult();
        assertEquals("Tidak ada lowongan.\n", rows(list));
        assertFalse(cached.exists());

        // no shared storage: the internal cache directory is used
        Main main = Robolectric.buildActivity(NoExternalStorage.class).setup().get();
        assertEquals(main.getCacheDir(), CacheHelper.dir);
    }

    /**
     * A Main with no external cache directory, so CacheHelper must use the internal cache
     * directory instead.
     */
    public static class NoExternalStorage extends Main {
        @Override
        public File getExternalCacheDir() {
            return null;
        }
    }

    @Test
    public void logoIsCachedByFileName() throws Exception {
        ListView list = open();
        assertTrue(rows(list).startsWith("[logo] | Staf Administrasi"));
        // The logo is saved in img_dir under the last part of its URL path.
        assertTrue(new File(CacheHelper.img_dir, "maju-jaya.png").isFile());
        server.stop(0);
        // The server is down, so this new row view can only get its logo from the saved file.
        // idleUntil waits for it to be set.
        ImageView logo = list.getAdapter().getView(0, null, list).findViewById(R.id.logo);
        idleUntil(() -> logo.getDrawable() != null);
        assertEquals(32, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

        // a first download from a stream that can't be rewound is read back from its file
        Bitmap saved = CacheHelper.saveImage("/logo/baru.png", new FileInputStream("stubs/jobsite/logo.png"));
        assertEquals(32, saved.getWidth());
    }

    @Test
    public void firstLaunchCopiesLokasiJsonAndKeepsItAfter() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        File copy = new File(main.getFilesDir(), "lokasi.json");
        byte[] raw = main.getResources().openRawResource(R.raw.lokasi).readAllBytes();
        // The first launch copies the raw lokasi resource into the files directory byte for byte.
        assertArrayEquals(raw, Files.readAllBytes(copy.toPath()));

        // Overwrites the copy with "{}". The second launch must leave it as it is, so the copy is
        // made only when the file is absent.
        Files.write(copy.toPath(), "{}".getBytes());
        Robolectric.buildActivity(Main.class).setup();
        assertEquals("{}", new String(Files.readAllBytes(copy.toPath())));
    }
}
