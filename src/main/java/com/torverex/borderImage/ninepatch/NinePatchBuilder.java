package com.torverex.borderImage.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds a nine-patch drawable from a plain bitmap: the rows between top and bottom and the
 * columns between left and right stretch, the corners keep their size.
 */
public final class NinePatchBuilder {

    /**
     * Colour hint for a region that is not a single colour.
     */
    private static final int NO_COLOR = 0x00000001;

    /**
     * Header of the chunk: flag and three counts, the offsets of the x and y divs, four padding
     * values and the offset of the colours.
     */
    private static final int HEADER_SIZE = 32;

    private NinePatchBuilder() {
    }

    /**
     * top and bottom are rows, left and right columns, all in bitmap pixels from the top-left
     * corner.
     */
    public static NinePatchDrawable build(Resources resources, Bitmap bitmap, int top, int left,
                                          int bottom, int right, String srcName) {
        byte[] chunk = buildChunk(top, left, bottom, right);
        return new NinePatchDrawable(resources, bitmap, chunk, new Rect(), srcName);
    }

    /**
     * The chunk in the layout that NinePatch reads: two x divs, two y divs and nine regions.
     */
    private static byte[] buildChunk(int top, int left, int bottom, int right) {
        int xDivsOffset = HEADER_SIZE;
        int yDivsOffset = xDivsOffset + 2 * 4;
        int colorsOffset = yDivsOffset + 2 * 4;
        ByteBuffer buffer = ByteBuffer.allocate(colorsOffset + 9 * 4).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.put((byte) 2);
        buffer.put((byte) 9);
        buffer.putInt(xDivsOffset);
        buffer.putInt(yDivsOffset);
        // Padding left, right, top, bottom.
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(colorsOffset);
        buffer.putInt(left);
        buffer.putInt(right);
        buffer.putInt(top);
        buffer.putInt(bottom);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
