/*
 * Takes the view's tag when the task is created and decodes the first resource id in the
 * background. On the UI thread it sets the bitmap only if the view still exists and still has the
 * same tag. A view reused for another item therefore keeps the image that matches it.
 */
package cc.fuze.forksoverknives.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource off the UI thread and shows it in the ImageView, unless the view
 * is gone or was rebound (its tag changed) in the meantime.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    /**
     * A weak reference, so a pending task does not keep the view alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final Resources resources;
    /**
     * The tag must be set on the view before the task is created; this snapshot is what the result
     * is compared against.
     */
    private final Object tag;

    public BitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        resources = imageView.getContext().getResources();
        tag = imageView.getTag();
    }

    @Override
    protected Bitmap doInBackground(Integer... ids) {
        // Only the first id is used, and execute must be given at least one.
        return BitmapFactory.decodeResource(resources, ids[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (bitmap == null || imageView == null)
            return;
        Object current = imageView.getTag();
        // Equality that handles null: two null tags match, and a null snapshot never matches a
        // non-null tag.
        if (tag == null ? current == null : tag.equals(current))
            imageView.setImageBitmap(bitmap);
    }
}
