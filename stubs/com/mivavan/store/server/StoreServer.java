/*
 * Stand-in for the store web API that StoreClient posts to at StoreClient.API_URL (a placeholder
 * host that cannot be had). A small HTTP server on 127.0.0.1 with an ephemeral port: it answers the
 * form posts StoreClient sends (m=get_apps, m=get_related, m=enter_app with the fields p, lm, lr, d,
 * t) from a catalogue file, in the JSON shape StoreClient parses ({error, message, apps[{app,
 * related}]}), and serves the icon and screenshot images the catalogue names under /img/.
 * Point the client at it with System.setProperty("store.api.url", server.getApiUrl()).
 */
package com.mivavan.store.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class StoreServer {
    private static final String API_PATH = "/store/storeapi.php";
    private static final String IMAGE_PATH = "/img/";
    /** Error codes of StoreResult that the server side gives. */
    private static final int ERROR_OK = 0;
    private static final int ERROR_SERVER_INVALID_PARAM = 3;

    private final HttpServer mServer;
    private final String mImageDir;
    private final JSONArray mCatalogue;
    private final List<String> mEntered = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Reads the catalogue (a JSON object with an "apps" array) from the class path; the images it
     * names sit in the same folder.
     */
    public static StoreServer start(String catalogueResource) throws IOException {
        StoreServer server = new StoreServer(catalogueResource);
        server.mServer.start();
        return server;
    }

    private StoreServer(String catalogueResource) throws IOException {
        mImageDir = catalogueResource.substring(0, catalogueResource.lastIndexOf('/') + 1);
        try {
            mCatalogue = new JSONObject(new String(read(catalogueResource), "UTF-8")).getJSONArray("apps");
        } catch (JSONException e) {
            throw new IOException("bad catalogue " + catalogueResource, e);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(API_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply;
                try {
                    reply = answer(parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8")))
                            .toString().getBytes("UTF-8");
                } catch (JSONException e) {
                    reply = new byte[0];
                }
                send(exchange, 200, "application/json; charset=utf-8", reply);
            }
        });
        mServer.createContext(IMAGE_PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(IMAGE_PATH.length());
                byte[] image = name.contains("/") ? null : readOrNull(mImageDir + name);
                if (image == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", image);
                }
            }
        });
    }

    public String getApiUrl() {
        return getBaseUrl() + API_PATH;
    }

    /** Packages named by the enter_app posts received so far, in order. */
    public List<String> getEnteredPackages() {
        synchronized (mEntered) {
            return new ArrayList<String>(mEntered);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private JSONObject answer(Map<String, String> form) throws JSONException {
        String method = form.get("m");
        String pkg = form.get("p");
        int type = toInt(form.get("t"));
        if ("enter_app".equals(method)) {
            if (isEmpty(pkg)) return error("missing p");
            mEntered.add(pkg);
            return reply(new LinkedHashSet<JSONObject>());
        } else if ("get_apps".equals(method)) {
            long since = parseDate(form.get("d"), "yyyy-MM-dd HH:mm:ss");
            LinkedHashSet<JSONObject> apps = new LinkedHashSet<JSONObject>();
            for (int i = 0; i < mCatalogue.length(); i++) {
                JSONObject app = mCatalogue.getJSONObject(i);
                if (matches(app, type, since)) {
                    apps.add(app);
                    if (Boolean.parseBoolean(form.get("lr"))) apps.addAll(related(app, 0, 0));
                }
            }
            return reply(apps);
        } else if ("get_related".equals(method)) {
            if (isEmpty(pkg)) return error("missing p");
            JSONObject main = findByPackage(pkg);
            if (main == null) return error("unknown package " + pkg);
            LinkedHashSet<JSONObject> apps = new LinkedHashSet<JSONObject>();
            if (Boolean.parseBoolean(form.get("lm"))) apps.add(main);
            apps.addAll(related(main, type, parseDate(form.get("d"), "yyyy-MM-dd")));
            return reply(apps);
        }
        return error("unknown method " + method);
    }

    /** Catalogue apps the given one relates to, of the type (0 = any) and updated since. */
    private List<JSONObject> related(JSONObject app, int type, long since) throws JSONException {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray ids = app.optJSONArray("related");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject other = findById(ids.getInt(i));
            if (other != null && matches(other, type, since)) result.add(other);
        }
        return result;
    }

    private boolean matches(JSONObject app, int type, long since) throws JSONException {
        return (type == 0 || (app.getInt("app_type") & type) != 0)
                && parseDate(app.getString("last_update"), "yyyy-MM-dd") >= since;
    }

    private JSONObject findByPackage(String pkg) throws JSONException {
        for (int i = 0; i < mCatalogue.length(); i++) {
            if (pkg.equals(mCatalogue.getJSONObject(i).getString("package"))) return mCatalogue.getJSONObject(i);
        }
        return null;
    }

    private JSONObject findById(int id) throws JSONException {
        for (int i = 0; i < mCatalogue.length(); i++) {
            if (mCatalogue.getJSONObject(i).getInt("_id") == id) return mCatalogue.getJSONObject(i);
        }
        return null;
    }

    private JSONObject reply(Iterable<JSONObject> apps) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject app : apps) {
            JSONObject out = new JSONObject();
            for (String key : new String[]{"_id", "name", "package", "desc", "version_code", "version_name",
                    "app_type", "price", "rating", "install_count", "status", "last_update"}) {
                out.put(key, app.get(key));
            }
            out.put("icon_url", imageUrl(app.optString("icon")));
            out.put("screenshot_url", imageUrl(app.optString("screenshot")));
            JSONObject entry = new JSONObject();
            entry.put("app", out);
            entry.put("related", app.has("related") ? app.getJSONArray("related") : new JSONArray());
            list.put(entry);
        }
        return new JSONObject().put("error", ERROR_OK).put("message", "").put("apps", list);
    }

    private JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", ERROR_SERVER_INVALID_PARAM).put("message", message)
                .put("apps", new JSONArray());
    }

    private String imageUrl(String file) {
        return isEmpty(file) ? "" : getBaseUrl() + IMAGE_PATH + file;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Only the date part counts; a missing or unreadable date means "since ever". */
    private static long parseDate(String value, String pattern) {
        if (value == null) return 0;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            return day.parse(day.format(new SimpleDateFormat(pattern).parse(value))).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(String resource) throws IOException {
        byte[] bytes = readOrNull(resource);
        if (bytes == null) throw new IOException("no resource " + resource);
        return bytes;
    }

    private static byte[] readOrNull(String resource) throws IOException {
        InputStream in = StoreServer.class.getClassLoader().getResourceAsStream(resource);
        return in == null ? null : readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
