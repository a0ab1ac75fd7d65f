// Part of the React Native host stand-in: the page's part in the app's web views. Robolectric's WebView runs no
// page script and calls none of the view's clients; the "page" commands (see Console) do what a page would, through
// the clients and interfaces that the app set on the view. ShadowPageWebView prints what the app hands its pages.
// A page goes by its view's tag; a page that waits in a pool with no tag yet goes by "pool" and its number (the
// order in which such pages were first seen), e.g. ["page", "pool", 2, "loaded"].
package rnhost;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Pages {
    private static Consumer<String> out = line -> { };
    /** The web views of this start, in the order they were made. */
    private static final List<ShadowPageWebView> pages = new ArrayList<>();
    /** What happened to pages with no tag yet: printed once the command is done, when a view may have taken them. */
    private static final List<Object[]> waiting = new ArrayList<>();
    private static int pooled;

    static synchronized void start(Consumer<String> printer) {
        out = printer;
        pages.clear();
        waiting.clear();
        pooled = 0;
    }

    static synchronized void made(ShadowPageWebView page) {
        pages.add(page);
        waiting.add(new Object[] {page, null});
    }

    static synchronized void print(ShadowPageWebView page, String text) {
        if (tag(page) == null) {
            waiting.add(new Object[] {page, text});
            return;
        }
        settled();
        out.accept("page " + name(page) + text);
    }

    /** Prints what waited, and tells of each page that a view has taken since it was last printed. */
    public static synchronized void settled() {
        List<Object[]> lines = new ArrayList<>(waiting);
        waiting.clear();
        for (Object[] line : lines) {
            ShadowPageWebView page = (ShadowPageWebView) line[0];
            String text = line[1] != null ? (String) line[1] : ": new " + page.view.getClass().getSimpleName();
            out.accept("page " + name(page) + text);
        }
        for (ShadowPageWebView page : pages) {
            if (page.shown != null && !page.destroyed) name(page);
        }
    }

    /** One line of page text: whitespace runs as one space, at most 300 characters. */
    static String cut(String text) {
        if (text == null) return "null";
        String line = text.replaceAll("\\s+", " ").trim();
        return line.length() <= 300 ? line : line.substring(0, 300) + "… (" + text.length() + " characters)";
    }

    /** The page's name: its view's tag, or "pool N"; says so when a view has taken the page since. */
    private static String name(ShadowPageWebView page) {
        Integer tag = tag(page);
        if (tag == null && page.pool == 0) page.pool = ++pooled;
        String name = tag != null ? String.valueOf(tag) : "pool " + page.pool;
        if (page.shown != null && !page.shown.equals(name)) {
            out.accept("page " + page.shown + (tag != null ? " is taken by view " + tag : " is now " + name));
        }
        page.shown = name;
        return name;
    }

    /** The React tag of the page's view (resource ids and NO_ID are no tags). */
    private static Integer tag(ShadowPageWebView page) {
        int id = page.view.getId();
        return id > 0 && id < 1 << 24 ? id : null;
    }

    /** ["page", tag or "pool" N, event, values...]: the page's side of one event. */
    static void run(JSONArray command) throws Exception {
        settled();
        boolean inPool = "pool".equals(command.opt(1));
        ShadowPageWebView page = find(inPool, command.getInt(inPool ? 2 : 1));
        int at = inPool ? 3 : 2;
        WebView view = page.view;
        WebViewClient client = page.getWebViewClient();
        WebChromeClient chrome = page.getWebChromeClient();
        switch (command.getString(at)) {
            case "loaded":
                if (client != null) client.onPageStarted(view, page.url, null);
                if (chrome != null) chrome.onProgressChanged(view, 100);
                if (client != null) client.onPageFinished(view, page.url);
                break;
            case "url": {
                String url = command.getString(at + 1);
                if (client == null || !client.shouldOverrideUrlLoading(view, request(url))) {
                    page.url = url;
                    print(page, " goes to " + url);
                }
                break;
            }
            case "reply": {
                // evaluateJavascript hands the app the answer as JSON text.
                ValueCallback<String> answer = page.answer;
                page.answer = null;
                if (answer == null) throw new IllegalStateException("the last script handed to the page wants no answer");
                Object value = command.opt(at + 1);
                answer.onReceiveValue(value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value));
                break;
            }
            case "call":
                call(page, command.getString(at + 1), command.getString(at + 2), command, at + 3);
                break;
            case "fullscreen": {
                if (chrome == null) throw new IllegalStateException("the view has no chrome client: the video stays in the page");
                FrameLayout video = new FrameLayout(view.getContext());
                video.setBackgroundColor(Color.BLACK);
                page.video = video;
                chrome.onShowCustomView(video, () -> {
                    page.video = null;
                    print(page, ": the app ends the full-screen video");
                });
                print(page, ": the video " + where(video));
                break;
            }
            case "exitfullscreen": {
                View video = page.video;
                if (video == null) throw new IllegalStateException("the page shows no full-screen video");
                page.video = null;
                chrome.onHideCustomView();
                print(page, ": the video " + where(video));
                break;
            }
            default:
                throw new IllegalArgumentException("no page event " + command.getString(at));
        }
    }

    private static synchronized ShadowPageWebView find(boolean inPool, int number) {
        for (int i = pages.size() - 1; i >= 0; i--) {
            ShadowPageWebView page = pages.get(i);
            Integer tag = tag(page);
            if (!page.destroyed && (inPool ? tag == null && page.pool == number : tag != null && tag == number)) return page;
        }
        throw new IllegalArgumentException("no web view " + (inPool ? "pool " : "") + number);
    }

    /** The page's script calls name.method(args): on a thread of the WebView's own, as a real WebView does. */
    private static void call(ShadowPageWebView page, String name, String method, JSONArray command, int from) throws Exception {
        Object target = page.getJavascriptInterface(name);
        if (target == null) throw new IllegalArgumentException("the page has no object " + name);
        int count = command.length() - from;
        Method found = null;
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == count
                    && candidate.isAnnotationPresent(JavascriptInterface.class)) found = candidate;
        }
        if (found == null) throw new IllegalArgumentException(name + "." + method + " with " + count + " arguments is not for pages");
        Object[] args = new Object[count];
        for (int i = 0; i < count; i++) args[i] = toJava(command.get(from + i), found.getParameterTypes()[i]);
        Method chosen = found;
        Object[] result = new Object[1];
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                result[0] = chosen.invoke(target, args);
            } catch (InvocationTargetException e) {
                failed[0] = e.getCause();
            } catch (Exception e) {
                failed[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join(10_000);
        if (failed[0] != null) print(page, ": " + name + "." + method + " threw " + failed[0]);
        else if (chosen.getReturnType() != void.class) print(page, ": " + name + "." + method + " answered " + result[0]);
    }

    private static Object toJava(Object value, Class<?> type) {
        if (value == JSONObject.NULL) return null;
        if (type == String.class) return value.toString();
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        return value;
    }

    private static String where(View video) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && video.getRootView() == dialog.getWindow().getDecorView()) {
            return "shows full screen in a dialog";
        }
        return video.isAttachedToWindow() ? "shows in the activity's window" : "is off the screen";
    }

    /** The page's own navigation, as a real WebView reports it. */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
