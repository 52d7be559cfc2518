/*
 * Builds an Android nine-patch at runtime from a bitmap and stretch ranges given in code. Each
 * builder method computes a start and end offset, from a fraction of the size or from fixed
 * pixels, and appends the pair to the x or y division list. toChunkBytes serialises those lists
 * into the chunk byte layout, filling in the whole width or height when a list is empty.
 * toNinePatch wraps the chunk and bitmap in a NinePatch, and toDrawable turns that into a
 * NinePatchDrawable.
 */
package com.syraro.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class NinePatchBuilder {
    /**
     * Start and end offsets in pixels, two per builder call, written to the chunk in the order
     * added with no sorting, merging or clamping.
     */
    private ArrayList<Integer> xDivisions = new ArrayList<>();
    private ArrayList<Integer> yDivisions = new ArrayList<>();
    int height;
    int width;
    Bitmap bitmap;
    Resources resources;

    // porperties can be set using the following methods..
    public NinePatchBuilder(Resources res, Bitmap bitmap) {
        // Size comes from the bitmap, so fraction-based methods work in its pixels.
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.bitmap = bitmap;
        this.resources = res;
    }

    public NinePatchBuilder centerXPercent(float centerPercentage) {
        // The cast truncates: with width 200 and 0.5, stretchWidth is 100 and startX 50, giving
        // the pair 50 and 150.
        int stretchWidth = (int)(centerPercentage * this.width);
        int startX = (this.width-stretchWidth) / 2;
        this.xDivisions.add(startX);
        this.xDivisions.add(startX + stretchWidth);
        return this;
    }

    public NinePatchBuilder centerXFixed(int centerWidth) {
        // A centerWidth larger than the width gives a negative start; nothing clamps it.
        int startX = (this.width-centerWidth) / 2;
        this.xDivisions.add(startX);
        this.xDivisions.add(startX+centerWidth);
        return this;
    }

    public NinePatchBuilder stretchXPercent(float percentX, float percentWidth) {
        // Width 200 with 0.1 and 0.25 gives x 20 and a stretch of 50, so the pair 20 and 70.
        int x = (int)(percentX * this.width);
        int width = (int)(percentWidth * this.width);
        this.xDivisions.add(x);
        this.xDivisions.add(x+width);
        return this;
    }

    public NinePatchBuilder stretchXFixed(int x, int width) {
        this.xDivisions.add(x);
        this.xDivisions.add(x + width);
        return this;
    }

    public NinePatchBuilder setXPercents(float percentX1, float percentX2) {
        // Both values are absolute positions: 0.25 and 0.75 on width 200 give 50 and 150.
        int x1 = (int)(percentX1 * this.width);
        int x2 = (int)(percentX2 * this.width);
        this.xDivisions.add(x1);
        this.xDivisions.add(x2);
        return this;
    }

    public NinePatchBuilder setXRange(int x1, int x2) {
        this.xDivisions.add(x1);
        this.xDivisions.add(x2);
        return this;
    }

    public NinePatchBuilder centerYPercent(float centerPercentage) {
        int stretchHeight = (int)(centerPercentage * this.height);
        int startY = (this.height-stretchHeight) / 2;
        this.yDivisions.add(startY);
        this.yDivisions.add(startY + stretchHeight);
        return this;
    }

    public NinePatchBuilder centerYFixed(int centerHeight) {
        int startY = (this.height-centerHeight) / 2;
        this.yDivisions.add(startY);
        this.yDivisions.add(startY+centerHeight);
        return this;
    }

    public NinePatchBuilder stretchYPercent(float percentY, float percentHeight) {
        int y = (int)(percentY * this.height);
        int height = (int)(percentHeight * this.height);
        this.yDivisions.add(y);
        this.yDivisions.add(y+height);
        return this;
    }

    public NinePatchBuilder stretchYFixed(int y, int height) {
        this.yDivisions.add(y);
        this.yDivisions.add(y + height);
        return this;
    }

    public NinePatchBuilder setYPercents(float percentY1, float percentY2) {
        int y1 = (int)(percentY1 * this.height);
        int y2 = (int)(percentY2 * this.height);
        this.yDivisions.add(y1);
        this.yDivisions.add(y2);
        return this;
    }

    public NinePatchBuilder setYRange(int y1, int y2) {
        this.yDivisions.add(y1);
        this.yDivisions.add(y2);
        return this;
    }

    /**
     * With no bitmap, toNinePatch and toDrawable return null, though toChunkBytes still builds a
     * chunk from these sizes.
     */
    public NinePatchBuilder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public NinePatchDrawable toDrawable() {
        NinePatch patch = toNinePatch();
        // Null when the builder has no bitmap.
        if (patch != null) {
            return new NinePatchDrawable(this.resources, patch);
        } else {
            return null;
        }
    }

    public byte[] toChunkBytes() {

        // if xDivision or yDivisions are empty, we will
        // use his as the whole area of the image.

        if (this.xDivisions.size() == 0) {
            // use the entire image
            this.xDivisions.add(0);
            this.xDivisions.add(this.width);
        }

        // Defaults are stored in the lists, so a repeat call reuses them and a builder method
        // called afterwards appends after them.
        if (this.yDivisions.size() == 0) {
            this.yDivisions.add(0);
            this.yDivisions.add(this.height);
        }

        // each entry in the array is a 32-bit (4-byte) segment.
        int chunks = (this.xDivisions.size() + 8 + this.yDivisions.size()
                + (this.xDivisions.size() + 1) * (this.yDivisions.size() + 1));
        // The size is one header int, 7 zero ints, the divisions and a color int per region. With
        // 2 x and 2 y divisions that is 21 ints, or 84 bytes, so the buffer is filled exactly.
        ByteBuffer chunkBuffer = ByteBuffer.allocate(chunks * 4)
                .order(ByteOrder.nativeOrder());

        // put the header
        chunkBuffer.put((byte)1);
        // Ints are laid out in native byte order, not ByteBuffer's default big-endian; each header
        // count is cast to one byte.
        chunkBuffer.put((byte)this.xDivisions.size());
        chunkBuffer.put((byte)this.yDivisions.size());
        // One color per region; this must match the number of color ints written below.
        int color_count = (this.xDivisions.size() + 1) * (this.yDivisions.size() + 1);
        // Only the low 8 bits survive the cast: 16 x and 16 y divisions give 289 regions, stored
        // as 33, while 289 color ints are still written.
        chunkBuffer.put((byte)color_count);

        // put seven empty ints
        chunkBuffer.putInt(0);
        chunkBuffer.putInt(0);
        chunkBuffer.putInt(0);
        chunkBuffer.putInt(0);
        chunkBuffer.putInt(0);
        chunkBuffer.putInt(0);
        chunkBuffer.putInt(0);

        // now for each xDivision
        for (int division : this.xDivisions){
            // Offsets go in as given; a value outside the image size is not checked.
            chunkBuffer.putInt(division);
        }

        for (int division : this.yDivisions){
            chunkBuffer.putInt(division);
        }

        // placeholder color value for each region
        for (int x=0; x<color_count; x++) {
            chunkBuffer.putInt(1);
        }

        // Returns the heap buffer's backing array, whose length is exactly chunks * 4 because
        // every slot was written.
        return chunkBuffer.array();
    }

    public NinePatch toNinePatch() {
        byte[] chunkBytes = toChunkBytes();
        if (this.bitmap != null) {
            // toChunkBytes has already run even when the bitmap is null, so the default divisions
            // are added either way.
            return new NinePatch(this.bitmap, chunkBytes, null);

        } else {
            // no bitmap when built from dimensions only
            return null;
        }
    }

}
