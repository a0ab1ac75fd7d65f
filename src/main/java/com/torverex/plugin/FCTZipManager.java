/*
 * React Native module that extracts a zip file into a directory and reports start, percentage
 * progress and end to JS as app events. unZip rejects paths containing "../" and sums the entries'
 * uncompressed sizes with getZipTrueSize to get the progress denominator. It then streams each
 * entry to disk. Progress events pass through updateProgress, which emits only rising percentages
 * tracked in lastProgress. The promise resolves with "true" or rejects with a message, and the
 * method also returns the outcome as a boolean.
 */
package com.torverex.plugin;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.torverex.base.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FCTZipManager extends ReactContextBaseJavaModule {

    private static final String TAG = "FCTZipManager";

    /**
     * Matched as a plain substring in both paths and in every entry name; only the forward-slash
     * form is checked.
     */
    private static final String PARENT_DIR_SYMBOL = "../";

    /**
     * Highest percentage emitted during the current unZip; reset to 0 at its start.
     */
    private int lastProgress = 0;

    /**
     * Maps the callbacks to the JS events zipWillStart, zipProgress (with an int progress) and
     * zipDidEnd.
     */
    private ZipListener zipListener = new ZipListener() {
        @Override
        public void onZipStart() {
            WritableMap params = Arguments.createMap();
            getReactApplicationContext()
                    .getJSModule(RCTNativeAppEventEmitter.class)
                    .emit("zipWillStart", params);
        }

        @Override
        public void onZipProgress(int progress) {
            WritableMap params = Arguments.createMap();
            params.putInt("progress", progress);
            getReactApplicationContext()
                    .getJSModule(RCTNativeAppEventEmitter.class)
                    .emit("zipProgress", params);
        }

        @Override
        public void onZipEnd() {
            WritableMap params = Arguments.createMap();
            getReactApplicationContext()
                    .getJSModule(RCTNativeAppEventEmitter.class)
                    .emit("zipDidEnd", params);
        }
    };

    public FCTZipManager(final ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Fails when either path is empty per StringUtils or contains "../".
     */
    private boolean checkZipPathValid(String zipFilePath, String unzipFilePath) {
        if (!StringUtils.isNotEmpty(zipFilePath) || !StringUtils.isNotEmpty(unzipFilePath)) {
            return false;
        }

        if (zipFilePath.contains(PARENT_DIR_SYMBOL) || unzipFilePath.contains(PARENT_DIR_SYMBOL)) {
            return false;
        }

        return true;
    }

    private void updateProgress(int progress) {
        // Emits only strictly rising values, so many 1024-byte reads that stay at, say, 37 percent
        // send a single event.
        if (progress > lastProgress) {
            lastProgress = progress;
            zipListener.onZipProgress(progress);
        }
    }

    /**
     * Sum of the uncompressed sizes of all entries in the zip file.
     */
    public long getZipTrueSize(String fileName) {
        // Reads the central directory. On IOException it returns the sum so far, which is 0 if the
        // file could not be opened. An entry of unknown size adds -1.
        long result = 0;
        ZipFile f = null;
        try {
            f = new ZipFile(fileName);
            Enumeration<? extends ZipEntry> entries = f.entries();
            while (entries.hasMoreElements()) {
                ZipEntry next = entries.nextElement();
                result = result + next.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    @ReactMethod
    public boolean unZip(String zipFilePath, String unzipFilePath, Promise promise) {
        lastProgress = 0;

        if (!checkZipPathValid(zipFilePath, unzipFilePath)) {
            promise.reject("FilePath could not include '../'");
            return false;
        }

        ZipInputStream zis = null;
        try {
            // Sent before the size scan and the file open, so any later failure reaches the catch
            // block, which sends zipDidEnd.
            zipListener.onZipStart();

            long progress = 0;
            long sum = getZipTrueSize(zipFilePath);
            FileInputStream fis = new FileInputStream(zipFilePath);
            zis = new ZipInputStream(fis);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                String entryName = ze.getName();

                // This early return rejects without sending zipDidEnd. Files already written stay
                // on disk, and finally still closes the stream.
                if (entryName.contains(PARENT_DIR_SYMBOL)) {
                    promise.reject("FileName could not include '../'");
                    return false;
                }

                if (ze.isDirectory()) {
                    // Directory names end with a slash, which is cut off: "img/" becomes "img".
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File dir = new File(unzipFilePath + File.separator + entryName);
                    dir.mkdirs();
                } else {
                    File newFile = new File(unzipFilePath + File.separator + entryName);
                    // Needed because a file entry can come before its directory's entry, or have
                    // no directory entry at all.
                    newFile.getParentFile().mkdirs();
                    newFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(newFile);
                    try {
                        byte[] buf = new byte[1024];
                        int count;
                        while ((count = zis.read(buf)) != -1) {
                            progress += count;
                            // Whole percent of bytes written so far; 51200 of 204800 gives 25. A
                            // total of 0 makes this throw ArithmeticException, which ends as a
                            // rejection.
                            int curProgress = (int) (progress * 100 / sum);
                            updateProgress(curProgress);

                            fos.write(buf, 0, count);
                            fos.flush();
                        }
                    } finally {
                        fos.close();
                    }
                }
            }

            zipListener.onZipEnd();
            zis.close();
        } catch (Exception e) {
            zipListener.onZipEnd();
            promise.reject("false");
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }
        promise.resolve("true");
        return true;
    }

    @Override
    public String getName() {
        return "FCTZipManager";
    }

}
