/*
 * Gets a Bitmap for a resource id, decoding image resources directly and drawing any other
 * drawable into a new bitmap.
 */
package com.branelix.ReviewPro.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Loads a drawable resource as a Bitmap.
 */
public class BitmapUtils {

    /**
     * Always a new Bitmap, so callers may recycle it. Drawables that are not images (shapes,
     * vectors) are drawn into one at their own size.
     */
    public static Bitmap readBitmap(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // decodeResource returns null for resources that are not bitmap images, which sends them
        // to the drawing path below.
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Drawables with no intrinsic size report -1; clamping to 1 keeps createBitmap from
        // failing and gives a 1×1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
