/*
 * Runs FCTZipManager.unZip against real zip files built in a temporary folder under Robolectric.
 * Each test builds its archive with zipOf and passes a promise whose resolve and reject both
 * append to outcome. It then checks the files written, the returned boolean, how the promise
 * settled and the events the proxy React context recorded in jsCalls. Because outcome keeps every
 * settlement in call order, a test that calls unZip twice can assert both rejections in one
 * string.
 */
package com.torverex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.torverex.testing.ProxyReactContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FCTZipManagerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final ProxyReactContext react = new ProxyReactContext();
    private final FCTZipManager zip = new FCTZipManager(react.context);
    /**
     * Each settlement is added here as "resolve <value>" or "reject <message>", in the order it
     * happens.
     */
    private final List<String> outcome = new ArrayList<>();

    private PromiseImpl promise() {
        // The reject side reads the message key from the map the promise passes, so a rejection is
        // recorded as its text and not as the map.
        return new PromiseImpl(
                args -> outcome.add("resolve " + args[0]), args -> outcome.add("reject " + ((ReadableMap) args[0]).getString("message")));
    }

    /**
     * Names and contents come in alternating pairs, so the argument count must be even. A name
     * ending in a slash with empty text becomes a directory entry. The archive is always named
     * in.zip, and TemporaryFolder.newFile fails if that file already exists, so each test can
     * build only one archive.
     */
    private File zipOf(String... namesAndTexts) throws Exception {
        File file = folder.newFile("in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipsIntoTheFolderAndReportsRisingProgress() throws Exception {
        // Builds 3000 copies of x: a new char array starts filled with NUL characters, which
        // replace turns into x.
        String big = new String(new char[3000]).replace('\0', 'x');
        File in = zipOf("img/", "", "img/a.txt", big, "b.txt", "hello");
        File out = folder.newFolder("out");

        assertTrue(zip.unZip(in.getPath(), out.getPath(), promise()));

        assertEquals(big, new String(Files.readAllBytes(new File(out, "img/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("hello", new String(Files.readAllBytes(new File(out, "b.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("[resolve true]", outcome.toString());
        List<String> calls = react.jsCalls;
        assertTrue(calls.get(0), calls.get(0).startsWith("RCTNativeAppEventEmitter.emit [zipWillStart"));
        assertTrue(calls.get(calls.size() - 1).startsWith("RCTNativeAppEventEmitter.emit [zipDidEnd"));
        List<Double> progress = new ArrayList<>();
        for (String call : calls) {
            if (call.contains("zipProgress")) {
                // Pulls the number after "progress=" out of each zipProgress event line.
                progress.add(Double.parseDouble(call.replaceAll(".*progress=([0-9.]+).*", "$1")));
            }
        }
        assertEquals(100.0, progress.get(progress.size() - 1), 0);
        // The check is strictly rising, so two equal progress values in a row also fail the test.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress + " must rise", progress.get(i) > progress.get(i - 1));
        }
    }

    @Test
    public void aFileWhoseFolderHasNoEntryOfItsOwnUnzipsIntoThatFolder() throws Exception {
        File in = zipOf("img/a.txt", "x");
        File out = folder.newFolder("out");

        boolean unzipped = zip.unZip(in.getPath(), out.getPath(), promise());

        assertEquals("[resolve true]", outcome.toString());
        assertTrue(unzipped);
        assertEquals("x", new String(Files.readAllBytes(new File(out, "img/a.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusesPathsThatClimbOutOfTheFolder() throws Exception {
        File in = zipOf("../evil.txt", "x");
        File out = folder.newFolder("out");

        // The first call puts ../ in the destination path and the second puts it in an entry name.
        // Both return false and reject, each with its own message.
        assertFalse(zip.unZip(in.getPath(), out.getPath() + "/../elsewhere", promise()));
        assertFalse(zip.unZip(in.getPath(), out.getPath(), promise()));

        assertEquals("[reject FilePath could not include '../', reject FileName could not include '../']", outcome.toString());
        // Nothing landed in the temporary root, which is where the ../ entry name points from out.
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }

    @Test
    public void aMissingZipEndsWithAnEndEventAndARejection() {
        assertFalse(zip.unZip(new File(folder.getRoot(), "none.zip").getPath(), folder.getRoot().getPath(), promise()));

        // A missing archive rejects with the text false as its message.
        assertEquals("[reject false]", outcome.toString());
        assertTrue(react.jsCalls.get(react.jsCalls.size() - 1).startsWith("RCTNativeAppEventEmitter.emit [zipDidEnd"));
    }
}
