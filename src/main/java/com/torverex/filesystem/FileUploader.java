/*
 * Uploads one slice of a local file as a raw octet-stream POST using React Native's shared OkHttp
 * client. Callers set the timeout, URL and headers first and then call upload, which checks the
 * file, reads the requested bytes into memory, builds a request with the stored headers plus any
 * cookie from React Native's cookie store for the URL, and sends it asynchronously. Results come
 * back through UploadCallback, with string codes 10000 to 10003 for a missing file, a read
 * failure, an out-of-range slice and a timeout, the HTTP status for unsuccessful responses, and
 * null for other network errors.
 */
package com.torverex.filesystem;

import android.net.Uri;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.network.ForwardingCookieHandler;
import com.facebook.react.modules.network.OkHttpClientProvider;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FileUploader {
    /**
     * Starts as the shared client; setTimeout replaces it with a derived copy, so the shared
     * instance itself keeps its settings.
     */
    private OkHttpClient client = OkHttpClientProvider.getOkHttpClient();
    private ForwardingCookieHandler cookieHandler;
    /**
     * Header values keyed by name; a repeated key passed to addHeaders overwrites the earlier
     * value.
     */
    private Map<String, String> headers;
    private String url;

    public FileUploader(ReactContext context) {
        cookieHandler = new ForwardingCookieHandler(context);
        headers = new HashMap<>();
    }

    public interface UploadCallback{
        void onSuccess(String body);
        void onError(String code, String message, Throwable e);
    }


    /**
     * Needs url to be set first, since URI.create throws on null. Asks the cookie handler for
     * request headers for the URL and returns only the first Cookie entry, or null when there is
     * none or the lookup throws.
     */
    public String getCookie(){
        URI uri = URI.create(url);
        try {
            Map<String, List<String>> responseHeaders = cookieHandler.get(uri, null);
            List<String> cookies = responseHeaders.get("Cookie");
            if(cookies != null  && cookies.size() > 0){
                return cookies.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addHeaders(JSONObject headers){
        if(null != headers && headers.length() > 0) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores non-string JSON values in their string form.
                String value = headers.optString(key);
                this.headers.put(key, value);
            }
        }
    }

    public void setTimeout(int time){
        // Only the connect timeout is changed, in milliseconds; read and write timeouts keep the
        // shared client's values, and 0 means no connect timeout in OkHttp.
        client = client.newBuilder().connectTimeout(time, TimeUnit.MILLISECONDS).build();
    }

    public void setUrl(String path){
        url = path;
    }

    private Request buildRequest(byte[] data){
        // Wrapping the bytes in a ByteArrayInputStream lets the body report its length through
        // available and rewind with reset after writing.
        InputStream inputStream = new ByteArrayInputStream(data);
        Request.Builder builder = new Request.Builder().url(this.url);
        // Add headers
        for(Map.Entry<String,String> entry: headers.entrySet()) {
            // header replaces any earlier value for the name, but the cookie below is added with
            // addHeader, so a Cookie header from the caller and the stored cookie are both sent.
            builder.header(entry.getKey(), entry.getValue());
        }
        // Add cookies
        String cookie = getCookie();
        if(cookie != null){
            builder.addHeader("Cookie", cookie);
        }
        return builder.post(new StreamRequestBody(inputStream)).build();
    }

    public void upload(String filePath, int offset, int limit, UploadCallback callback) {
        String path = Uri.parse(filePath).getPath();
        File target = new File(path);
        if (!target.exists()) {
            callback.onError("10000", String.format("Failed to found target file at path:%s", path), null);
            return;
        }
        // The whole slice must lie inside the file: for a 1000-byte file, offset 900 with limit
        // 100 passes, but limit 101 is rejected with 10002.
        if(target.length() < offset + limit){
            callback.onError("10002", String.format("Location %s out of file data size", offset), null);
            return;
        }

        byte[] data;
        try {
            data = readFileBytes(target, offset, limit);
        } catch (IOException e) {
            callback.onError("10001", String.format("Failed to open target file at path:%s", path), e);
            return;
        }

        Request request = buildRequest(data);

        // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks below fire away
        // from the calling thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A timeout is recognised only when the IOException's cause is a
                // SocketTimeoutException; any other failure reports a null code with the
                // exception's message.
                Throwable exception = e.getCause();
                if (exception != null && exception instanceof SocketTimeoutException) {
                    callback.onError("10003", "Connection timeout", exception);
                } else {
                    callback.onError(null, e.getLocalizedMessage(), exception);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Non-2xx responses report the status code as text and the response body as
                    // the message.
                    callback.onError(String.valueOf(response.code()), response.body().string(), null);
                    return;
                }
                callback.onSuccess(response.body().string());
            }
        });
    }

    /**
     * Reads up to limit bytes from offset, shrinking the array when the slice runs past the end: a
     * 1000-byte file with offset 950 and limit 100 gives 50 bytes. Returns null when offset is at
     * or past the end.
     */
    private static byte[] readFileBytes(File file, int offset, int limit) throws IOException {
        RandomAccessFile fis = new RandomAccessFile(file, "r");
        byte[] result = null;
        try {
            long fileLength = fis.length();
            if (offset < fileLength) {
                fis.seek(offset);
                long remainLength = fileLength - offset;
                if((offset + limit) > fileLength) {
                    result = new byte[(int) remainLength];
                }else{
                    result = new byte[limit];
                }
                fis.read(result);
            }
        } finally {
            // The file is closed even when seek or read throws.
            fis.close();
        }
        return result;
    }

    /**
     * Streams the in-memory slice as the request body; the reset in writeTo rewinds the stream, so
     * the body can be written again and contentLength stays correct afterwards.
     */
    private class StreamRequestBody extends RequestBody {
        private InputStream stream;
        public StreamRequestBody(InputStream stream) {
            this.stream = stream;
        }

        @Override
        public long contentLength() throws IOException {
            // For a ByteArrayInputStream this is the number of unread bytes, which equals the full
            // slice length while the stream is rewound.
            return stream.available();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public void writeTo(BufferedSink bufferedSink) throws IOException {
            Source source = Okio.source(stream);
            try {
                bufferedSink.writeAll(source);
            } finally {
                stream.reset();
            }
            source.close();
        }
    }
}
