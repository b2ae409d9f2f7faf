/*
 * Makes a square bitmap the size of the source's shorter side and paints the source through a
 * shader shifted so that the centres line up. A circle fills the square, so its corners stay
 * transparent, and a ring may be stroked inside the edge.
 */
package cc.fuze.forksoverknives.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image loader displayer that shows the bitmap's centre cropped to a circle, inside a ring.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {
    private final int borderColor;
    private final int borderWidth;

    public CircleBitmapDisplayer(int borderColor, int borderWidthPx) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidthPx;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Example: a 400x300 bitmap gives a 300x300 result.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // For 400x300 the shift is (-50, 0), which moves the source 50 px left so its centre meets
        // the square's centre.
        centre.setTranslate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
        shader.setLocalMatrix(centre);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float half = size / 2f;
        // A radius of half the side touches all four edges, so the corners outside the circle stay
        // transparent.
        canvas.drawCircle(half, half, half, paint);

        if (borderWidth > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(borderColor);
            ring.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so the radius is cut by half the width to keep the
            // ring inside. Example: size 300 and width 4 give radius 148, and the ring covers 146
            // to 150.
            canvas.drawCircle(half, half, half - borderWidth / 2f, ring);
        }
        imageAware.setImageBitmap(circle);
    }
}
