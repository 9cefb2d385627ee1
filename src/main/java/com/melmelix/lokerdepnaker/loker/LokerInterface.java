package com.melmelix.lokerdepnaker.loker;

import org.json.JSONObject;

/**
 * Interface untuk meng-handle Aksi ketika ada Hasil dari URL API
 *
 */
public interface LokerInterface {

    /**
     * Called on the UI thread with the parsed response, or null on failure.
     */
    void onEndTask(JSONObject result);
}
