/*
 * Loads ad images into ImageViews, from ImageCache when present and otherwise by downloading on a
 * background task. Each load first tags the view with its URL; a result is applied only while the
 * view's tag is still that URL, so a view reused for another image keeps the newer one. The single
 * listener, if set, hears of each image applied or failed.
 */
package com.fenvinor.android.sdk.instream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fenvinor.android.sdk.R;
import com.fenvinor.android.sdk.util.BaseAsyncTask;
import com.fenvinor.android.sdk.util.ImageCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 広告取得後の画像読み込みを行うクラス
 */
public class ImageLoader {

    private ADVSInstreamAdImageLoaderListener listener;

    /**
     * 非同期的に引数のイメージ url をimageviewに読み込む
     * @param imageView 描画対象のイメージビュー
     * @param imageUrl 読み込むイメージのurl
     */
    public void load(ImageView imageView, String imageUrl) {
        // Tagging must come before any bitmap is set, since both the cache path and the task check
        // this tag.
        lock(imageView, imageUrl);

        Bitmap bitmap = ImageCache.getImage(imageUrl);

        if (bitmap == null) {
            // Clears the previous picture so a reused view shows nothing until the download ends.
            imageView.setImageResource(android.R.color.transparent);

            new LoadImageTask(imageView).execute(imageUrl);
        } else {
            if (checkAndSetImageBitmap(imageView, imageUrl, bitmap) && listener != null) {
                listener.onAdImageLoaded(imageUrl);
            }
        }
    }

    public void setListener(ADVSInstreamAdImageLoaderListener listener) {
        this.listener = listener;
    }

    private void lock(ImageView imageView, String imageUrl) {
        imageView.setTag(R.string.appdavis_instream_ad_image_load_key, imageUrl);
    }

    private boolean checkAndSetImageBitmap(ImageView imageView, String imageUrl, Bitmap bitmap) {
        // Identity check against the URL object stored by lock; a false result means the view was
        // re-tagged, and the bitmap is not set.
        if (imageUrl == imageView.getTag(R.string.appdavis_instream_ad_image_load_key)) {
            imageView.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }

    /**
     * String => load image bitmap from uri
     * Void => no progress params
     * Bitmap => return image bitmap
     */
    private class LoadImageTask extends BaseAsyncTask<String, Void, Bitmap> {

        private String urlString;
        private ImageView imageView;

        public LoadImageTask(ImageView imageView) {
            // ui thread
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Kept in a field because onPostExecute receives only the bitmap; only the first URL
            // passed to execute is loaded.
            urlString = params[0];

            try {
                InputStream is = new URL(urlString).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null here (bad URL, I/O error, or a stream BitmapFactory cannot decode) is reported
            // as a failure in onPostExecute.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // ui thread
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // ui thread
            if (bitmap == null) {
                if (listener != null) {
                    listener.onAdImageLoadedFail(urlString, "failed to load image bitmap");
                }
            } else {
                // A bitmap for a view that has since been re-tagged is neither cached nor
                // reported.
                if (checkAndSetImageBitmap(imageView, urlString, bitmap)) {
                    ImageCache.setImage(urlString, bitmap);
                    if (listener != null) {
                        listener.onAdImageLoaded(urlString);
                    }
                }
            }
        }

    }
}
