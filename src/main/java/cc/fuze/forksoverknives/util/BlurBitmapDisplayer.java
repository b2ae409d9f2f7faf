/*
 * Blurs a bitmap by copying its pixels into an int array and running three rounds of a
 * sliding-window box blur. Each round blurs rows and columns, and fastBlur writes the result into
 * a new ARGB_8888 bitmap. The displayer calls it on every image it is given.
 */
package cc.fuze.forksoverknives.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image loader displayer that shows a blurred copy of the loaded bitmap.
 */
public class BlurBitmapDisplayer implements BitmapDisplayer {
    private final Context context;
    private final int radius;

    public BlurBitmapDisplayer(Context context, int radius) {
        this.context = context;
        this.radius = radius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The blur runs on whatever thread calls display, once for every image shown.
        imageAware.setImageBitmap(fastBlur(context, bitmap, radius));
    }

    /**
     * Returns a new, blurred bitmap; the source is left untouched.
     */
    public static Bitmap fastBlur(Context context, Bitmap source, int radius) {
        int w = source.getWidth(), h = source.getHeight();
        // Two buffers of w*h ints: a 1000x800 source needs 800000 ints in each, about 3.2 MB.
        int[] pixels = new int[w * h], work = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // Three box blurs come close to a gaussian one. blurRows writes its result transposed,
        // so the second call blurs the columns and restores the orientation.
        for (int pass = 0; pass < 3; pass++) {
            blurRows(pixels, work, w, h, radius);
            // Width and height are swapped here because work holds the transposed image. Writing
            // back into pixels restores w x h.
            blurRows(work, pixels, h, w, radius);
        }
        // Always ARGB_8888, whatever the source's configuration.
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Averages each pixel of in (w x h) with the r pixels on each side of its row (edges repeat)
     * and stores the rows as columns of out (h x w).
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        // The window size: a radius of 2 averages 5 pixels.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w, a = 0, red = 0, g = 0, b = 0;
            // The starting window for x = 0 clamps indices below 0 to 0. Example: with r = 2 it
            // reads columns 0, 0, 0, 1, 2.
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                // The unsigned shift keeps alpha positive even when the top bit of the pixel is
                // set.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Each channel has its own sum. Integer division truncates, and each average stays
                // within 0 to 255, so the channels do not run into each other.
                out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
                // Slides the window one column: adds x+r+1 and drops x-r, both clamped to the row.
                // Example: with r = 1, the window at x = 0 is {0,0,1}; adding 2 and dropping 0
                // gives {0,1,2} for x = 1.
                int add = in[row + Math.min(x + r + 1, w - 1)], drop = in[row + Math.max(x - r, 0)];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
