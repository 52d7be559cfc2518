/*
 * A Glide Transformation that center-crops a bitmap to the output's aspect ratio and draws it with
 * rounded corners into a pooled ARGB_8888 bitmap. transform finds the largest crop of the source
 * matching outWidth:outHeight, shifts the shader to center that crop, scales the radius from
 * output pixels to source pixels, and then squares off any corner flagged by setCorners. The
 * constructor takes the bitmap pool from Glide, and the result is handed back to that pool through
 * BitmapResource.
 */
package com.syraro.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedCornersTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    /**
     * The corner radius in output pixels; transform rescales it to the size of the cropped bitmap.
     */
    private float radius = 0.0f;
    /**
     * When true, that corner is drawn square rather than rounded.
     */
    private boolean topLeft;
    private boolean topRight;
    private boolean bottomLeft;
    private boolean bottomRight;

    public RoundedCornersTransformation(Context context, float radius) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }


    @Override
    @NonNull
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap bitmap = resource.get();

        int targetWidth, targetHeight;
        // Example: a 1000x800 source with a 200x100 output is the wide case, so targetHeight =
        // 1000 * 100 / 200 = 500, which fits within 800, and the crop is 1000x500. If the height
        // had overflowed the source, the width would instead be derived from the full height.
        if ( outWidth > outHeight )
        {
            //calculate height
            targetHeight = (int) (bitmap.getWidth() * ( (float) outHeight / (float) outWidth ) );
            if ( targetHeight > bitmap.getHeight() )
            {
                targetHeight = bitmap.getHeight();
                targetWidth = (int) (bitmap.getHeight() * ( (float) outWidth / (float) outHeight ) );
            }
            else {
                targetWidth = bitmap.getWidth();
            }
        }
        else if( outWidth < outHeight )
        {
            // Mirrors the wide case: the width comes from the full height and the output's ratio,
            // falling back to the full width if it would not fit.
            targetWidth = (int) (bitmap.getHeight() * ( (float) outWidth / (float) outHeight ) );
            if ( targetWidth > bitmap.getWidth() )
            {
                targetWidth = bitmap.getWidth();
                targetHeight = (int) (bitmap.getWidth() * ( (float) outHeight / (float) outWidth ) );
            }
            else {
                targetHeight = bitmap.getHeight();
            }
        }
        else
        {
            // A square output takes the largest centered square of the source.
            targetWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());
            targetHeight = targetWidth;
        }

        // The crop keeps the source's pixel scale, not the output size, so the radius grows by the
        // same factor. In the 1000x500 example, a radius of 10 becomes 10 * 500 / 100 = 50.
        float radius = ((float)targetHeight / (float)outHeight) * this.radius;

        Bitmap outBitmap = bitmapPool.get(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        // Falls back to a fresh bitmap when the pool returns none.
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // center-crop the source into the target area
        int horizontalPadding = (bitmap.getWidth() - targetWidth) / 2;
        int verticalPadding = (bitmap.getHeight() - targetHeight) / 2;
        // In the example, verticalPadding is (800 - 500) / 2 = 150, so the shader shifts up 150
        // pixels and the middle band is drawn. CLAMP repeats edge pixels if the shift ever exposes
        // area outside the source.
        if ( horizontalPadding != 0 || verticalPadding != 0 )
        {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-horizontalPadding, -verticalPadding);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF outlineRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // The rounded rectangle fills the whole canvas. The squares drawn below then cover the
        // rounded cutout of each flagged corner with the same shader, which makes that corner
        // square.
        canvas.drawRoundRect(outlineRect, radius, radius, paint);
        // drawLeftTop
        if (topLeft) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        // drawRightTop
        if (topRight) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }

        // drawLeftBottom
        if (bottomLeft) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius,
                    canvas.getHeight(), paint);
        }
        // drawRightBottom
        if (bottomRight) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight()
                    - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        // Wraps the result so Glide returns it to the pool when it is released.
        return BitmapResource.obtain(outBitmap, bitmapPool);
    }

    /**
     * @param topLeft     左上角
     * @param topRight    右上角
     * @param bottomLeft  左下角
     * @param bottomRight 右下角
     */
    public void setCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        // True squares the corner off and false leaves it rounded. All flags default to false, so
        // every corner is rounded until this is called.
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
