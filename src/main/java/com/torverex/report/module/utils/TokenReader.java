/*
 * A thin package-private wrapper over a fastjson JSONReader that subclasses use to walk objects
 * and arrays token by token. setReader must be called before any other method.
 */
package com.torverex.report.module.utils;

public class TokenReader {
    private com.alibaba.fastjson.JSONReader reader;

    /**
     * A JSON null or missing integer reads as 0.
     */
    private int toInt(Number value) {
        if (value == null) {
            return 0;
        } else {
            return value.intValue();
        }
    }

    void endArray() {
        reader.endArray();
    }

    void endObject() {
        reader.endObject();
    }

    boolean hasNext() {
        return reader.hasNext();
    }

    void skipValue() {
        // Reads and discards the whole value, even a nested object or array.
        reader.readObject();
    }

    boolean nextBoolean() {
        // The cast unboxes the value, so a JSON null throws.
        return (boolean) reader.readObject();
    }

    int nextInt() {
        return toInt(reader.readInteger());
    }

    String nextString() {
        return reader.readString();
    }

    void setReader(com.alibaba.fastjson.JSONReader reader) {
        this.reader = reader;
    }

    void startArray() {
        reader.startArray();
    }

    void startObject() {
        reader.startObject();
    }
}
