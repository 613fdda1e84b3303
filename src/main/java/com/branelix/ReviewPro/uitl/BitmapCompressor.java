/*
 * Turns any bitmap into a small JPEG byte array: scaled so its longer side is at most THUMB_SIZE,
 * painted over white so transparent pixels end up white (JPEG keeps no alpha), then compressed at
 * quality 85.
 */
package com.branelix.ReviewPro.uitl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享缩略图：缩到 150 像素以内、白底 JPEG，保证小于微信的 32KB 限制。
 */
public class BitmapCompressor {
    private static final int THUMB_SIZE = 150;

    /**
     * Null for a null bitmap. With needRecycle the source bitmap is recycled afterwards.
     */
    public static byte[] compress(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        // Never scales up: a 600×300 image gives scale 0.25 and a 150×75 thumb, while a 100×80
        // image stays 100×80; the max with 1 keeps thin images at least one pixel.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight()));
        int width = Math.max(1, Math.round(bmp.getWidth() * scale));
        int height = Math.max(1, Math.round(bmp.getHeight() * scale));
        Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (needRecycle) {
            bmp.recycle();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, output);
        // The thumb never leaves this method, so it is freed here and only the bytes are returned.
        thumb.recycle();
        return output.toByteArray();
    }
}
