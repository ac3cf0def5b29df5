/*
 * Builds, on first request, one shared Universal Image Loader option set for door images. It shows
 * a gray circle while loading, caches in memory and on disk, applies DimensionUtils.prepareBitmap
 * before caching, and draws the image cropped to a circle.
 */
package app.cache2;

import android.graphics.Bitmap;

import com.elnorel.elnorel.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import app.support.DimensionUtils;

public abstract class DoorImageOptions {
    private static DisplayImageOptions options;

    public static DisplayImageOptions getOptions() {
        // Later calls return the same instance.
        if (options == null) {
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.circle_gray).cacheInMemory(true).cacheOnDisk(true).preProcessor(new BitmapProcessor() {
                @Override // com.nostra13.universalimageloader.core.process.BitmapProcessor
                public Bitmap process(Bitmap bitmap) {
                    return DimensionUtils.prepareBitmap(bitmap);
                }
            }).displayer(new CircleBitmapDisplayer()).build();
        }
        return options;
    }
}
