/*
 * Stand-in for the house-ad server at http://adservice.example/dataapi (AdmobHelper's
 * MIVAVAN_GET_ADS_ENDPOINT, fetched by DHTRequest.requestGetData), on 127.0.0.1 at an ephemeral
 * port. GET /dataapi?method=get_list_ads answers {"rescode":0,"msg":"OK","data":{"expiration_time":..,
 * "switch_time":..,"apps":[{"pkg","iurl","burl","ocurl","active"}]}}, built on each request from
 * ads.json in its data folder, and any other method {"rescode":1,"msg":"Unknown method"}; each app's "iurl" points at GET /icons/<icon>, which serves the folder's icons/<icon>.
 * start() sets the system property secretbox.ad.endpoint, which DHTRequest reads, to this server;
 * stop() clears it.
 */
package example.adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServiceStub {

	public static final String ENDPOINT_PROPERTY = "secretbox.ad.endpoint";

	/** The data folder in this source tree, from the project's root. */
	public static final File DATA_DIR = new File("stubs/example/adservice");

	private final HttpServer mServer;
	private final File mDir;

	private AdServiceStub(File dir) throws IOException {
		mDir = dir;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/dataapi", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					String answer = ("&" + exchange.getRequestURI().getQuery() + "&").contains("&method=get_list_ads&")
							? listApps() : new JSONObject().put("rescode", 1).put("msg", "Unknown method").toString();
					send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		mServer.createContext("/icons/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/icons/".length());
				File icon = new File(new File(mDir, "icons"), name);
				if (name.contains("/") || name.startsWith(".") || !icon.isFile()) {
					send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
				}
			}
		});
		mServer.start();
	}

	public static AdServiceStub start(File dir) throws IOException {
		AdServiceStub stub = new AdServiceStub(dir);
		System.setProperty(ENDPOINT_PROPERTY, stub.base() + "/dataapi");
		return stub;
	}

	public void stop() {
		System.clearProperty(ENDPOINT_PROPERTY);
		mServer.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	private String listApps() throws Exception {
		JSONObject given = new JSONObject(new String(Files.readAllBytes(new File(mDir, "ads.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray givenApps = given.getJSONArray("apps");
		JSONArray apps = new JSONArray();
		for (int i = 0; i < givenApps.length(); i++) {
			JSONObject app = givenApps.getJSONObject(i);
			apps.put(new JSONObject()
					.put("pkg", app.getString("pkg"))
					.put("iurl", base() + "/icons/" + app.getString("icon"))
					.put("burl", app.optString("burl"))
					.put("ocurl", app.getString("ocurl"))
					.put("active", app.getInt("active")));
		}
		JSONObject data = new JSONObject()
				.put("expiration_time", given.getLong("expiration_time"))
				.put("switch_time", given.getLong("switch_time"))
				.put("apps", apps);
		return new JSONObject().put("rescode", 0).put("msg", "OK").put("data", data).toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
