package com.melmelix.lokerdepnaker;

import com.melmelix.lokerdepnaker.loker.ListLokerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): the job site's stand-in serves on this machine, Main is launched under
 * Robolectric, the app's host here, and once its list has loaded, each row is printed.
 */
public class Start extends JobSiteTest {

    @Test
    public void start() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        System.out.println("Main, with the job site's stand-in on " + ListLokerAdapter.api_base + ":\n"
                + rows(main.findViewById(R.id.listView)));
    }
}
