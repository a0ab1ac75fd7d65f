package com.torverex.base.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads text sources: raw resources by name, or a remote URL fetched in the background.
 */
public class ResourceLoader {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Receives a loaded text. Remote results arrive on OkHttp's thread, not the UI thread.
     */
    public interface StringCallback {
        void onResult(String result);
    }

    /**
     * Reads res/raw/&lt;name&gt; of the app as UTF-8 text; null when there is no such resource.
     */
    public static String readRawResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fetches url with GET; the body reaches callback on success only.
     */
    public static void fetchRemoteSource(String url, final StringCallback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        callback.onResult(r.body().string());
                    }
                }
            }
        });
    }
}
