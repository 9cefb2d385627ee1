/*
 * Stand-in for the job site's API and logos, which can't be reached here: a small HTTP server on
 * 127.0.0.1 that serves the jobs of jobs.json beside it in the answer that ListLokerAdapter reads,
 * filtered by the /prov/kab/ path and cari and split into pages of PAGE_SIZE, and logo.png for
 * every /logo/ path.
 */
package jobsite;

import com.melmelix.lokerdepnaker.loker.ListLokerAdapter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class JobSiteServer {
    public static final int PAGE_SIZE = 5;
    static final File DIR = new File("stubs/jobsite");

    /** Starts serving on 127.0.0.1:port (0 picks a free port); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException, JSONException {
        final JSONArray jobs = new JSONArray(new String(Files.readAllBytes(new File(DIR, "jobs.json").toPath()), UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try {
                body = path.startsWith("/logo/")
                        ? Files.readAllBytes(new File(DIR, "logo.png").toPath())
                        : answer(jobs, path, exchange.getRequestURI().getRawQuery()).toString().getBytes(UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static JSONObject answer(JSONArray jobs, String path, String query) throws JSONException {
        String[] slugs = path.replaceAll("^/+|/+$", "").split("/");
        String cari = "";
        int page = 1;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "";
            if (kv[0].equals("cari")) cari = value.toLowerCase();
            if (kv[0].equals("page")) page = Integer.parseInt(value);
        }

        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            String text = (job.getString("judul") + "\n" + job.getString("perusahaan")).toLowerCase();
            if ((slugs[0].isEmpty() || slugs[0].equals(slug(job, "prov")))
                    && (slugs.length < 2 || slugs[1].equals(slug(job, "kab")))
                    && text.contains(cari))
                found.add(job);
        }

        int total_page = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        boolean in_range = page >= 1 && page <= total_page;
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; in_range && i < Math.min(found.size(), page * PAGE_SIZE); i++)
            items.put(found.get(i));
        return new JSONObject().put("total", in_range ? found.size() : 0).put("page", page)
                .put("total_page", total_page).put("prev", page > 1).put("next", page < total_page)
                .put("items", items);
    }

    private static String slug(JSONObject job, String key) throws JSONException {
        return job.isNull(key) ? "" : ListLokerAdapter.title_to_url(job.getString(key));
    }
}
