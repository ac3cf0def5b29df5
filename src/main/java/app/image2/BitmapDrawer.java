/*
 * Converts a Drawable into a Bitmap sized for a requested target size and scale. A
 * BitmapDrawable's own bitmap is returned as is when two conditions hold: its config matches the
 * safe form of the requested config, and either inexact size is allowed or its scale multiplier to
 * the target is exactly 1. Otherwise the drawable is drawn onto a newly created bitmap whose
 * dimensions are the source size times the multiplier, and its bounds are restored afterwards.
 */
package app.image2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.screen.size.Size2;
import app.screen.size.SizeChecks;

import coil.size.Scale;

import numbers.Rounding;

import scaling.ScaleMath;

public final class BitmapDrawer {
  public static final BitmapDrawer INSTANCE = new BitmapDrawer();

  private BitmapDrawer() {
  }

  private final boolean isSameConfig(Bitmap bitmap, Bitmap.Config config) {
    return bitmap.getConfig() == BitmapConfigs.toSafeConfig(config);
  }

  /**
   * With allowInexactSize any size passes; otherwise the bitmap fits only if the computed
   * multiplier equals 1.0, and an unset target size falls back to the bitmap's own dimensions.
   */
  private final boolean fitsTarget(boolean allowInexactSize, Bitmap bitmap, Size2 dstSize, Scale dstScale) {
    boolean result;
    if (allowInexactSize) {
      result = true;
    } else {
      int srcWidth = bitmap.getWidth();
      int srcHeight = bitmap.getHeight();
      int dstWidth = !SizeChecks.isUnset(dstSize) ? ImageUtils.toPx(dstSize.getWidth(), dstScale) : bitmap.getWidth();
      int dstHeight = !SizeChecks.isUnset(dstSize) ? ImageUtils.toPx(dstSize.getHeight(), dstScale) : bitmap.getHeight();
      result = ScaleMath.computeMultiplier(srcWidth, srcHeight, dstWidth, dstHeight, dstScale) == 1.0;
    }

    return result;
  }

  public final Bitmap toBitmap(Drawable drawable, Bitmap.Config config, Size2 size, Scale scale, boolean allowInexactSize) {
    if (drawable instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
      if (this.isSameConfig(bitmap, config) && this.fitsTarget(allowInexactSize, bitmap, size, scale)) {
        return bitmap;
      }
    }

    // mutate gives a drawable whose bounds can be changed without affecting other drawables that
    // share its constant state.
    Drawable mutableDrawable = drawable.mutate();
    // Drawables without an intrinsic size fall back to 512 px.
    int srcWidth = ImageUtils.getWidth(mutableDrawable);
    if (srcWidth <= 0) {
      srcWidth = 512;
    }

    int srcHeight = ImageUtils.getHeight(mutableDrawable);
    if (srcHeight <= 0) {
      srcHeight = 512;
    }

    int dstWidth = !SizeChecks.isUnset(size) ? ImageUtils.toPx(size.getWidth(), scale) : srcWidth;
    int dstHeight = !SizeChecks.isUnset(size) ? ImageUtils.toPx(size.getHeight(), scale) : srcHeight;
    double scalar = ScaleMath.computeMultiplier(srcWidth, srcHeight, dstWidth, dstHeight, scale);
    // Example: a 100x50 source with a multiplier of 2.0 yields a 200x100 bitmap, with rounding
    // keeping both sides integral.
    int bitmapWidth = Rounding.roundToInt(srcWidth * scalar);
    int bitmapHeight = Rounding.roundToInt(scalar * srcHeight);
    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, BitmapConfigs.toSafeConfig(config));
    // The current bounds are saved so the drawable can be drawn at the bitmap's size and then put
    // back for its other users.
    Rect bounds = mutableDrawable.getBounds();
    int left = bounds.left;
    int top = bounds.top;
    int right = bounds.right;
    int bottom = bounds.bottom;
    mutableDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
    mutableDrawable.draw(new Canvas(bitmap));
    mutableDrawable.setBounds(left, top, right, bottom);
    return bitmap;
  }
}
