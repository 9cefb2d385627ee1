package com.melmelix.lokerdepnaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelix.lokerdepnaker.loker.ListLokerAdapter;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jobsite.JobSiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test with the job site's stand-in on this machine, and reads what the list shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSiteTest {
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = JobSiteServer.start(0);
        ListLokerAdapter.api_base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Idles the main looper, for background tasks to post their results, until done or 10 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the list shows more than its loading row. */
    static ListLokerAdapter loaded(ListView list) throws InterruptedException {
        ListLokerAdapter adapter = (ListLokerAdapter) list.getAdapter();
        idleUntil(() -> !ListLokerAdapter.TYPE_LOADING.equals(adapter.getItem(0).get("type")));
        return adapter;
    }

    /** The texts of a row's views, joined by " | "; a logo that is shown reads "[logo]". */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ImageView) return ((ImageView) view).getDrawable() != null ? "[logo]" : "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            sb.append(sb.length() > 0 && text.length() > 0 ? " | " : "").append(text);
        }
        return sb.toString();
    }

    /** Each row of the list, as texts(row), once the logos that the rows asked for are in. */
    static String rows(ListView list) throws InterruptedException {
        ListLokerAdapter adapter = loaded(list);
        View[] views = new View[adapter.getCount()];
        for (int i = 0; i < views.length; i++) views[i] = adapter.getView(i, null, list);
        CountDownLatch tasks_done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tasks_done::countDown);
        tasks_done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        for (View view : views) sb.append(texts(view)).append("\n");
        return sb.toString();
    }
}
