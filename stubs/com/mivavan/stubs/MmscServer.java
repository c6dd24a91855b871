/*
 * Stand-in for the carrier's MMS centre (MMSC), where a phone fetches an MMS it was only notified of
 * (TransactionService reads the notification's content location). A local HTTP server on 127.0.0.1
 * at an ephemeral port: each message it holds is encoded once as an m-retrieve.conf PDU by the
 * framework's PduComposer and served on GET at the path of its content location; other paths get
 * 404. start() sets the system property secretbox.mmsc.url, which TransactionService reads, to this
 * server; stop() closes it and leaves the property on the closed port, so no later download leaves
 * this machine.
 */
package com.mivavan.stubs;

import android.content.Context;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;
import com.mivavan.mmslib.com.android.mms.transaction.TransactionService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MmscServer {

	private final HttpServer mServer;
	private final Context mContext;
	private final Map<String, byte[]> mMessages = new ConcurrentHashMap<String, byte[]>();

	private MmscServer(Context context) throws IOException {
		mContext = context;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] pdu = mMessages.get(exchange.getRequestURI().getPath());
				if (pdu == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.getResponseHeaders().set("Content-Type", "application/vnd.wap.mms-message");
					exchange.sendResponseHeaders(200, pdu.length);
					OutputStream out = exchange.getResponseBody();
					out.write(pdu);
					out.close();
				}
				exchange.close();
			}
		});
		mServer.start();
	}

	/** The context is the one PduComposer takes. */
	public static MmscServer start(Context context) throws IOException {
		MmscServer server = new MmscServer(context);
		System.setProperty(TransactionService.MMSC_URL_PROPERTY,
				"http://127.0.0.1:" + server.mServer.getAddress().getPort());
		return server;
	}

	/** Holds a message from the sender with a text and a PNG image, at the content location's path. */
	public void hold(String contentLocation, String from, String text, byte[] png) throws Exception {
		RetrieveConf conf = new RetrieveConf();
		conf.setTransactionId(contentLocation.getBytes(StandardCharsets.US_ASCII));
		conf.setMessageId(("m" + mMessages.size()).getBytes(StandardCharsets.US_ASCII));
		conf.setDate(System.currentTimeMillis() / 1000L);
		conf.setFrom(new EncodedStringValue(from));
		conf.setContentType("application/vnd.wap.multipart.related".getBytes(StandardCharsets.US_ASCII));
		PduBody body = new PduBody();
		body.addPart(part("text/plain", "text.txt", text.getBytes(StandardCharsets.UTF_8)));
		body.addPart(part("image/png", "image.png", png));
		conf.setBody(body);
		byte[] pdu = new PduComposer(mContext, conf).make();
		if (pdu == null) {
			throw new IllegalArgumentException("PduComposer could not encode the message");
		}
		mMessages.put(new URL(contentLocation).getPath(), pdu);
	}

	private static PduPart part(String type, String name, byte[] data) {
		PduPart part = new PduPart();
		part.setContentType(type.getBytes(StandardCharsets.US_ASCII));
		part.setContentLocation(name.getBytes(StandardCharsets.US_ASCII));
		part.setContentId(("<" + name + ">").getBytes(StandardCharsets.US_ASCII));
		if (type.startsWith("text/")) {
			part.setCharset(CharacterSets.UTF_8);
		}
		part.setData(data);
		return part;
	}

	public void stop() {
		mServer.stop(0);
	}
}
