/*
 * Tests FCTFSManager. Through the host, openFileWithThirdParty sends a VIEW intent for a
 * FileProvider URI with the file's MIME type. Called directly, uploadFile POSTs a byte range of a
 * file to a local HttpServer and settles a promise with the reply body, or rejects with a code and
 * message. Upload results arrive on other threads, so outcomes go into a thread-safe list that the
 * tests poll.
 */
package com.torverex.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.sun.net.httpserver.HttpServer;
import com.torverex.testing.ProxyReactContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTFSManagerTest {
    private final ProxyReactContext react = new ProxyReactContext();
    private final FCTFSManager fs = new FCTFSManager(react.context);
    /**
     * Promise callbacks run on upload threads while the test thread reads, hence the copy-on-write
     * list.
     */
    private final List<String> outcome = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** FileProvider keeps its roots in a static cache, while each test has its own app folders. */
    @Before
    public void forgetFileProviderRoots() {
        // Resetting the cache makes the provider read this test's directories.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void stopServer() {
        // Only the upload test starts a server; stopping it frees its port.
        if (server != null) server.stop(0);
    }

    /**
     * Writes under the app's files dir, the root that appears as "files" in the provider URI.
     */
    private File file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private PromiseImpl promise() {
        // Resolve records its first argument; reject reads the code and message from the error map
        // it receives.
        return new PromiseImpl(args -> outcome.add("resolve " + args[0]),
                args -> outcome.add("reject " + ((ReadableMap) args[0]).getString("code") + " " + ((ReadableMap) args[0]).getString("message")));
    }

    private void await() throws InterruptedException {
        // Polls every 10 ms, at most 500 times (about 5 s), until any outcome arrives; on timeout
        // it just returns and the assertion fails.
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) Thread.sleep(10);
    }

    @Test
    public void openFileWithThirdPartyViewsAFileProviderUriWithItsType() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        File pdf = file("report.pdf", "%PDF");
        js.clear();

        host.run("[\"call\",\"FCTFSManager\",\"openFileWithThirdParty\",{\"filePath\":\"" + pdf.getPath() + "\"}]");

        // A new task that may read the URI.
        assertEquals("[starts {action=android.intent.action.VIEW, data=content://com.torverex.app.fileprovider/files/report.pdf, "
                + "type=application/pdf, flags=0x10000001}]", js.toString());
        host.stop();
    }

    @Test
    public void uploadFilePostsTheByteRangeWithTheHeadersAndResolvesWithTheReplyOrRejectsAnErrorStatus() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 on loopback lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/up", exchange -> {
            // Records method, X-Part header and body so one string shows all three.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Part") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/full", exchange -> {
            byte[] reply = "disk full".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        File data = file("data.bin", "0123456789");

        // Offset 3 and length 4 of "0123456789" select "3456", as the server records.
        fs.uploadFile("file://" + data.getPath(), 3, 4, JavaOnlyMap.of(
                "url", "http://127.0.0.1:" + server.getAddress().getPort() + "/up", "timeout", 5000,
                "headers", JavaOnlyMap.of("X-Part", "2")), promise());
        await();

        assertEquals("[POST 2 3456]", received.toString());
        assertEquals("[resolve {\"ok\":true}]", outcome.toString());

        outcome.clear();
        fs.uploadFile("file://" + data.getPath(), 0, 4, JavaOnlyMap.of(
                "url", "http://127.0.0.1:" + server.getAddress().getPort() + "/full"), promise());
        await();
        // A 500 reply rejects with the status as code and the reply body as message.
        assertEquals("[reject 500 disk full]", outcome.toString());
    }

    @Test
    public void uploadFileRejectsAMissingFileARangePastTheEndAndAnUnreachableServer() throws Exception {
        File data = file("short.bin", "01234");
        // Nothing is expected to listen on loopback port 1, so the third upload fails to connect.
        ReadableMap options = JavaOnlyMap.of("url", "http://127.0.0.1:1/up");

        fs.uploadFile(data.getPath() + ".gone", 0, 1, options, promise());
        // 3 + 4 runs past the 5-byte file, so this is refused before any request.
        fs.uploadFile(data.getPath(), 3, 4, options, promise());
        fs.uploadFile(data.getPath(), 0, 5, options, promise());
        // Waits for all three outcomes; the first two fail on local checks and come first.
        for (int i = 0; i < 500 && outcome.size() < 3; i++) Thread.sleep(10);

        assertEquals("reject 10000 Failed to found target file at path:" + data.getPath() + ".gone", outcome.get(0));
        assertEquals("reject 10002 Location 3 out of file data size", outcome.get(1));
        // Only the code is checked, since the message comes from the connection error.
        assertTrue(outcome.get(2), outcome.get(2).startsWith("reject EUNSPECIFIED "));
    }
}
