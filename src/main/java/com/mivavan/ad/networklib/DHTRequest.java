/*
 * Sends HTTP requests with the Apache client and turns the JSON reply into a DHTResults holding
 * "rescode", "msg" and "data". requestGetData sends a method name and parameters as a GET query,
 * and requestSendData posts a local file as the body with headers chosen by the caller. Both read
 * the whole body into memory, decode it as UTF-8 and throw DHTExceptions on failure: the HTTP
 * status for any non-200 reply, 1 for an empty body, and 2 for a body that fails to parse or lacks
 * a needed key.
 */
package com.mivavan.ad.networklib;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DHTRequest {

    /**
     * Builds the name/value list with "method" first, followed by any extra params, and sends it
     * as the GET's query.
     */
    public static DHTResults requestGetData(String ENDPOINT, DHTParams requestParams) throws Throwable {
        DHTResults result = null;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(
                "method", requestParams.getMethod()));
        if (requestParams.getParams() != null) {
            params.addAll(requestParams.getParams());
        }

        // url; the system property "secretbox.ad.endpoint", when set, points the request at another server
        StringBuffer getBuffer = new StringBuffer(System.getProperty("secretbox.ad.endpoint", ENDPOINT));
        // URLEncodedUtils joins the pairs with "&" and percent-encodes names and values as UTF-8,
        // so method "list" with page=2 gives "<endpoint>?method=list&page=2".
        getBuffer.append("?").append(URLEncodedUtils.format(params, "UTF-8"));

        // Creating HTTP client
        HttpClient httpclient = new DefaultHttpClient();

        // Creating HTTP Get
        HttpGet httpget = new HttpGet(getBuffer.toString());

        // Making HTTP Request
        HttpResponse response = httpclient.execute(httpget);

        StatusLine status = response.getStatusLine();

        // Only exactly 200 passes; other 2xx codes such as 204 are thrown with their status code
        // and reason phrase.
        if (status.getStatusCode() != 200) {
            //throw fail
            throw new DHTExceptions(status.getStatusCode(), status.getReasonPhrase());
        }

        // if status OK
        HttpEntity entity = response.getEntity();
        InputStream inputStream = entity.getContent();
        ByteArrayOutputStream content = new ByteArrayOutputStream();

        // read response text
        int readBytes = 0;
        byte[] sBuffer = new byte[512];
        // Copies the body in 512-byte chunks until read returns -1, so the whole reply is in
        // memory before parsing starts.
        while ((readBytes = inputStream.read(sBuffer)) != -1) {
            content.write(sBuffer, 0, readBytes);
        }

        byte[] byteContent = content.toByteArray();
        // The shutdown comes only after the body has been fully copied, because the stream reads
        // from the client's open connection.
        httpclient.getConnectionManager().shutdown();
        // A failure while closing is only logged, since the bytes are already copied and parsing
        // can go on.
        try {
            inputStream.close();
            content.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // response text to string
        String encodeContent = new String(byteContent, "UTF-8");
        if (TextUtils.isEmpty(encodeContent)) {
            throw new DHTExceptions(1, "Empty content");
        }

        // content to json result
        result = new DHTResults();
        try {
            JSONObject json = new JSONObject(encodeContent);
            result.setResCode(json.getInt("rescode"));
            result.setResMessage(json.getString("msg"));
            // Only rescode 0 requires a "data" object; any other code leaves data null, so an
            // error reply may omit it.
            if (json.getInt("rescode") == 0) {
                result.setData(json.getJSONObject("data"));
            } else {
                result.setData(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Malformed JSON, a missing "rescode" or "msg", or a missing "data" when rescode is 0
            // all end here as code 2 with the parser's message.
            throw new DHTExceptions(2, e.getMessage());
        }

        return result;
    }

    /**
     * Posts the file at filePath as the raw body to ENDPOINT, sends each pair in headerParams as a
     * header, and parses the reply like requestGetData except that "data" is always required. No
     * system property redirects this endpoint.
     */
    public static DHTResults requestSendData(String ENDPOINT, ArrayList<NameValuePair> headerParams, String filePath) throws Throwable {
        DHTResults result = null;

        // Creating HTTP Post
        HttpPost httppost = new HttpPost(ENDPOINT);
        for (int i = 0; i < headerParams.size(); i++) {
            // setHeader replaces an earlier header of the same name, so with duplicate names only
            // the last value is sent.
            httppost.setHeader(headerParams.get(i).getName(), headerParams.get(i).getValue());
        }

        // The MIME type comes from the path's extension; getMimeTypeFromExtension returns null for
        // an unknown extension, and the entity is then built with that null type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
        FileEntity fileEntity = new FileEntity(new File(filePath), mimeType);
        httppost.setEntity(fileEntity);

        // Making HTTP Request
        HttpResponse response = new DefaultHttpClient().execute(httppost);

        StatusLine status = response.getStatusLine();

        if (status.getStatusCode() != 200) {
            //throw fail
            throw new DHTExceptions(status.getStatusCode(), status.getReasonPhrase());
        }

        // if status OK
        HttpEntity entity = response.getEntity();
        InputStream inputStream = entity.getContent();
        ByteArrayOutputStream content = new ByteArrayOutputStream();

        // read response text
        int readBytes = 0;
        byte[] sBuffer = new byte[512];
        while ((readBytes = inputStream.read(sBuffer)) != -1) {
            content.write(sBuffer, 0, readBytes);
        }

        byte[] byteContent = content.toByteArray();
        try {
            inputStream.close();
            content.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // response text to string
        String encodeContent = new String(byteContent, "UTF-8");
        if (TextUtils.isEmpty(encodeContent)) {
            throw new DHTExceptions(1, "Empty content");
        }

        // content to json result
        result = new DHTResults();
        try {
            JSONObject json = new JSONObject(encodeContent);
            result.setResCode(json.getInt("rescode"));
            result.setResMessage(json.getString("msg"));
            // "data" is read whatever the rescode, so a reply without it fails with code 2 even
            // when rescode is non-zero.
            result.setData(json.getJSONObject("data"));
        } catch (Throwable e) {
            e.printStackTrace();
            throw new DHTExceptions(2, e.getMessage());
        }

        return result;
    }

}
