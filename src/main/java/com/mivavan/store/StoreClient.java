/*
 * Talks to the store web API with form-encoded HTTP POSTs. Each public method adds a method name
 * and its own parameters. It then passes them to submitStoreResultV1, which sends them and ignores
 * the reply, or to getStoreResultV1, which reads the body. convertStringToStoreResult then turns
 * that body into a StoreResult of apps linked to their related apps. Every request opens its own
 * DefaultHttpClient, shuts it down in a finally block, and blocks until the response has been
 * read.
 */
package com.mivavan.store;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.mivavan.store.model.App;
import com.mivavan.store.model.StoreResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreClient {
    /**
     * Charset used to decode the response body into a string before it is parsed as JSON.
     */
    final static String ENCODING = "UTF-8";
    private final static String API_URL = "http://api.example/store/storeapi.php";

    /**
     * Short form keys shared with the server; VERSION, INITIATOR and uid go with every request,
     * the others only with the methods that add them.
     */
    private static final String VERSION = "v";
    private static final String INITIATOR = "i";

    private static final String METHOD = "m";
    private static final String METHOD_GET_APPS = "get_apps";
    private static final String METHOD_ENTER_APP = "enter_app";
    private static final String METHOD_GET_RELATED = "get_related";

    private static final String PACKAGE = "p";
    private static final String LOAD_RELATED = "lr";

    private static final String STORE = "s";

    private static final String LAST_UPDATE = "d";
    private static final String APP_TYPE = "t";

    private static final String LOAD_ME = "lm";

    /**
     * Shared by getApps when sending the last-update time and by the parser when reading each
     * app's last_update, so changing it alters both the request and what responses must contain.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Codes sent as the store parameter by getApps and getRelatedApps.
     */
    public static final int STORE_MARKET = 1;
    public static final int STORE_AMAZON = 2;

    /**
     * Sends enter_app with the package name and discards whatever the server answers; failures are
     * only printed.
     */
    public static void submitAppEntered(String initiator, String pkg) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair(METHOD, METHOD_ENTER_APP));
        params.add(new BasicNameValuePair(PACKAGE, pkg));

        submitStoreResultV1(initiator, params);
    }

    /**
     * Boolean and integer arguments go out as text; lastUpdate is formatted by FORMATTER in the
     * device's time zone, so 0 becomes the epoch in local time.
     */
    public static StoreResult getApps(String initiator, long lastUpdate, boolean loadRelated,
            int type, int store) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair(METHOD, METHOD_GET_APPS));
        params.add(new BasicNameValuePair(LAST_UPDATE, FORMATTER.format(new java.util.Date(
                lastUpdate))));
        params.add(new BasicNameValuePair(LOAD_RELATED, String.valueOf(loadRelated)));
        params.add(new BasicNameValuePair(APP_TYPE, String.valueOf(type)));
        params.add(new BasicNameValuePair(STORE, String.valueOf(store)));

        return getStoreResultV1(initiator, params);
    }

    /**
     * Unlike getApps, the last-update value is sent without a time of day, so any two timestamps
     * on the same local day produce the same request.
     */
    public static StoreResult getRelatedApps(String initiator, String pkg, boolean loadMe,
            long lastUpdate, int type, int store) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair(METHOD, METHOD_GET_RELATED));
        params.add(new BasicNameValuePair(PACKAGE, pkg));
        params.add(new BasicNameValuePair(LOAD_ME, Boolean.toString(loadMe)));
        params.add(new BasicNameValuePair(LAST_UPDATE, new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(lastUpdate))));
        params.add(new BasicNameValuePair(APP_TYPE, String.valueOf(type)));
        params.add(new BasicNameValuePair(STORE, String.valueOf(store)));

        return getStoreResultV1(initiator, params);
    }

    /**
     * Builds the same common fields as getStoreResultV1 and reads a 200 response to the end, then
     * drops it. Other status codes and IO errors leave nothing for the caller to see.
     */
    private static void submitStoreResultV1(String initiator, ArrayList<NameValuePair> params) {
        HttpClient httpclient = new DefaultHttpClient();
        // The store.api.url system property, when set, replaces the built-in endpoint.
        HttpPost httppost = new HttpPost(System.getProperty("store.api.url", API_URL));

        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs
                    .add(new BasicNameValuePair(
                            "uid",
                            "YOUR_STORE_UID"));
            nameValuePairs.add(new BasicNameValuePair(VERSION, "1"));
            nameValuePairs.add(new BasicNameValuePair(INITIATOR, initiator));

            // Common fields come first and the caller's parameters follow them.
            nameValuePairs.addAll(params);

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httppost.addHeader("User-Agent", "YOUR_STORE_USER_AGENT");
            HttpResponse response = httpclient.execute(httppost);
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() == HTTP_STATUS_OK) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();

                ByteArrayOutputStream content = new ByteArrayOutputStream();

                // Read response into a buffered stream
                int readBytes = 0;
                byte[] sBuffer = new byte[512];
                while ((readBytes = inputStream.read(sBuffer)) != -1) {
                    content.write(sBuffer, 0, readBytes);
                }

                // Close streams.
                try {
                    inputStream.close();
                    content.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Only this exact code counts as success; any other code, including other 2xx codes, becomes a
     * server error in getStoreResultV1.
     */
    private static final int HTTP_STATUS_OK = 200;

    /**
     * Always returns a StoreResult: the parsed body on status 200, ERROR_SERVER_UNKNOWN for any
     * other status, and ERROR_CLIENT when the request cannot be built or sent. An unsupported form
     * encoding is an IOException, so it also gives ERROR_CLIENT.
     */
    private static StoreResult getStoreResultV1(String initiator, ArrayList<NameValuePair> params) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(System.getProperty("store.api.url", API_URL));
        StoreResult result;

        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs
                    .add(new BasicNameValuePair(
                            "uid",
                            "YOUR_STORE_UID"));
            nameValuePairs.add(new BasicNameValuePair(VERSION, "1"));
            nameValuePairs.add(new BasicNameValuePair(INITIATOR, initiator));
            nameValuePairs.addAll(params);

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httppost.addHeader("User-Agent", "YOUR_STORE_USER_AGENT");
            HttpResponse response = httpclient.execute(httppost);
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() == HTTP_STATUS_OK) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();

                ByteArrayOutputStream content = new ByteArrayOutputStream();

                // Read response into a buffered stream
                int readBytes = 0;
                byte[] sBuffer = new byte[512];
                // The body is read in 512-byte chunks until the stream reports end of input, so
                // the whole body is held in memory before decoding.
                while ((readBytes = inputStream.read(sBuffer)) != -1) {
                    content.write(sBuffer, 0, readBytes);
                }

                byte[] by = content.toByteArray();

                // Close streams.
                try {
                    inputStream.close();
                    content.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Returning here still runs the finally block, so the client is shut down only
                // after the body has been copied.
                return convertStringToStoreResult(new String(by, ENCODING));
            } else {
                result = new StoreResult(StoreResult.ERROR_SERVER_UNKNOWN);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = new StoreResult(StoreResult.ERROR_CLIENT);
        } catch (IOException e) {
            e.printStackTrace();
            result = new StoreResult(StoreResult.ERROR_CLIENT);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Expects an object with error, message and an apps array whose entries each hold an app
     * object and a related list of app ids. An empty string, a missing top-level field or
     * malformed JSON gives an ERROR_SERVER_UNKNOWN result, dropping any apps already read.
     */
    private static StoreResult convertStringToStoreResult(String content) {
        StoreResult result;
        if (TextUtils.isEmpty(content)) {
            result = new StoreResult(StoreResult.ERROR_SERVER_UNKNOWN);
        } else {
            result = new StoreResult();
            try {
                JSONObject json = new JSONObject(content);

                result.error = json.getInt("error");
                result.message = json.getString("message");

                JSONArray jsonApps = json.getJSONArray("apps");

                SparseArray<App> appCache = new SparseArray<App>();
                SparseArray<ArrayList<Integer>> relatedCache = new SparseArray<ArrayList<Integer>>();

                if (jsonApps != null) {
                    int count = jsonApps.length();
                    // A bad entry is logged and skipped without stopping the rest. If it fails
                    // after the app was added, for example on a missing related list, the app
                    // stays in the result with no related apps.
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonRes = jsonApps.getJSONObject(i);
                        try {
                            JSONObject jsonApp = jsonRes.getJSONObject("app");
                            App app = new App();
                            app.desc = jsonApp.getString("desc");
                            app.iconUrl = jsonApp.getString("icon_url");
                            app.id = jsonApp.getInt("_id");
                            app.installCount = jsonApp.getInt("install_count");
                            app.name = jsonApp.getString("name");
                            app.pkg = jsonApp.getString("package");
                            app.price = jsonApp.getDouble("price");
                            app.rating = jsonApp.getDouble("rating");
                            app.versionCode = jsonApp.getInt("version_code");
                            app.versionName = jsonApp.getString("version_name");
                            app.screenshotUrl = jsonApp.getString("screenshot_url");
                            app.type = jsonApp.getInt("app_type");
                            app.status = jsonApp.getInt("status");
                            app.lastUpdate = FORMATTER.parse(jsonApp.getString(
                                    "last_update")).getTime();

                            result.apps.add(app);

                            // cache by id
                            appCache.put(app.id, app);

                            // related
                            ArrayList<Integer> related = new ArrayList<Integer>();
                            JSONArray relatedIds = jsonRes.getJSONArray("related");
                            if (relatedIds != null) {
                                int rcount = relatedIds.length();
                                for (int j = 0; j < rcount; j++) {
                                    related.add(relatedIds.getInt(j));
                                }
                            }

                            relatedCache.put(app.id, related);
                        } catch (Throwable t) {
                            Log.e("Store.App", jsonRes.toString());
                            t.printStackTrace();
                        }
                    }

                    // Related ids are resolved only after every entry is parsed, so an app may
                    // point to one listed later, and ids with no app in this response are dropped.
                    // Example: app 5 with related [7, 9], where only 7 was returned, gets just app
                    // 7. With duplicate ids, the later entry wins in both caches.
                    for (App app : result.apps) {
                        ArrayList<Integer> relatedIds = relatedCache.get(app.id);
                        if (relatedIds != null) {
                            for (Integer id : relatedIds) {
                                App relatedApp = appCache.get(id);
                                if (relatedApp != null)
                                    app.related.add(relatedApp);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("Store.Apps", content);
                result = new StoreResult(StoreResult.ERROR_SERVER_UNKNOWN);
            } catch (Throwable t) {
                t.printStackTrace();
                Log.e("Store.Apps", content);
                result = new StoreResult(StoreResult.ERROR_SERVER_UNKNOWN);
            }
        }
        return result;
    }
}
