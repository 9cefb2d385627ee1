/*
 * Shows one job's page. ListLokerAdapter starts it for a result with the job's URL as the intent's
 * action; the page loads in a WebView that fills the screen.
 */
package com.melmelix.lokerdepnaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Detail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        WebView web = findViewById(R.id.webView);
        web.loadUrl(getIntent().getAction());
    }
}
