package com.torverex.report.module.utils;

/**
 * setReader must be called before any read method.
 */
public class TokenReader {
    private com.alibaba.fastjson.JSONReader reader;

    /**
     * A null number reads as 0.
     */
    private int toInt(Number value) {
        if (value == null) {
            return 0;
        } else {
            return value.intValue();
        }
    }

    void endArray() {
        reader.a();
    }

    void endObject() {
        reader.c();
    }

    boolean hasNext() {
        return reader.k();
    }

    void skipValue() {
        reader.K();
    }

    boolean nextBoolean() {
        return (boolean) reader.K();
    }

    int nextInt() {
        return toInt(reader.G());
    }

    String nextString() {
        return reader.R();
    }

    void setReader(com.alibaba.fastjson.JSONReader reader) {
        this.reader = reader;
    }

    void startArray() {
        reader.S();
    }

    void startObject() {
        reader.T();
    }
}
