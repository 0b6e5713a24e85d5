/*
 * Downloads a bitmap on a background thread and sets it as the background of an ImageView. A
 * static URL-keyed cache lets later requests for the same URL skip the network. The constructor
 * clears the view's old background at once, doInBackground fetches the bitmap, and onPostExecute
 * applies it on the UI thread.
 */
package com.velrario.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;
    /**
     * Shared by every instance for the life of the process, and entries are never removed.
     */
    private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public ImageDownloader(ImageView imageView) {
        this.imageView = imageView;
        imageView.setBackground(null);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL passed to execute is used.
        String url = urls[0];
        Bitmap mIcon = null;

        // Dont fetch data twice!
        if (cache.containsKey(url)) {
            mIcon = cache.get(url);
        } else {
            try {
                InputStream in = new URL(url).openStream();
                mIcon = BitmapFactory.decodeStream(in);
                in.close();
                // A failed decode is not cached, so the next request for that URL tries the
                // network again.
                if (mIcon != null) {
                    cache.put(url, mIcon);
                }
            } catch (Exception e) {
                Log.e("Error", "Failed to download " + url, e);
            }
        }

        return mIcon;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // On failure the result is null, and the view gets a BitmapDrawable that holds no bitmap.
        imageView.setBackground(new BitmapDrawable(imageView.getResources(), result));
    }
}
