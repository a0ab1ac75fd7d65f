/*
 * Reads the system partition's build.prop into a Properties table once, when open is called, and
 * answers lookups from that table. open throws IOException when the file cannot be read, and
 * getProperty returns null for an absent key.
 */
package com.torverex.base.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {

    private final Properties properties;

    private BuildPropReader() throws IOException {
        properties = new Properties();
        File file = new File(Environment.getRootDirectory(), "build.prop");
        try (FileInputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
    }

    public static BuildPropReader open() throws IOException {
        return new BuildPropReader();
    }

    public boolean hasKey(Object key) {
        return properties.containsKey(key);
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
