package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView, which the registry does not serve): an
 * image view with a zoom scale that stays between a minimum and a maximum, and a middle step. The
 * scale type places the picture in the view's bounds, and the scale zooms the picture about the
 * view's centre within them; the view keeps its size.
 */
public class PhotoView extends AppCompatImageView {
  private ScaleType baseScaleType;
  private float scale = 1f;
  private float minimumScale = 1f;
  private float mediumScale = 1.75f;
  private float maximumScale = 3f;

  public PhotoView(Context context) {
    this(context, null);
  }

  public PhotoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PhotoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setScaleType(baseScaleType == null ? ScaleType.FIT_CENTER : baseScaleType);
  }

  /** The levels must rise: minimum below medium below maximum. The scale is kept within them. */
  public void setScaleLevels(float minimum, float medium, float maximum) {
    if (!(minimum < medium && medium < maximum)) {
      throw new IllegalArgumentException("Zoom levels must rise: " + minimum + ", " + medium + ", " + maximum);
    }
    minimumScale = minimum;
    mediumScale = medium;
    maximumScale = maximum;
    setScale(getScale());
  }

  public void setMinimumScale(float minimum) {
    setScaleLevels(minimum, mediumScale, maximumScale);
  }

  public float getMinimumScale() {
    return minimumScale;
  }

  public float getMediumScale() {
    return mediumScale;
  }

  public float getMaximumScale() {
    return maximumScale;
  }

  public float getScale() {
    return scale;
  }

  /** Zooms about the view's centre, held between the minimum and the maximum scale. */
  public void setScale(float scale) {
    this.scale = Math.max(minimumScale, Math.min(maximumScale, scale));
    placePicture();
  }

  /** The scale type places the picture at scale 1; the picture is then drawn through a matrix. */
  @Override
  public void setScaleType(ScaleType scaleType) {
    baseScaleType = scaleType;
    super.setScaleType(ScaleType.MATRIX);
    placePicture();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    placePicture();
  }

  @Override
  protected boolean setFrame(int left, int top, int right, int bottom) {
    boolean changed = super.setFrame(left, top, right, bottom);
    placePicture();
    return changed;
  }

  private void placePicture() {
    Drawable picture = getDrawable();
    float width = getWidth() - getPaddingLeft() - getPaddingRight();
    float height = getHeight() - getPaddingTop() - getPaddingBottom();
    if (baseScaleType == null || picture == null || width <= 0 || height <= 0
        || picture.getIntrinsicWidth() <= 0 || picture.getIntrinsicHeight() <= 0) {
      return;
    }
    float pictureWidth = picture.getIntrinsicWidth();
    float pictureHeight = picture.getIntrinsicHeight();
    // Centre crop fills the bounds; the other types (the layouts' fitCenter) fit the picture in them.
    float base = baseScaleType == ScaleType.CENTER_CROP
        ? Math.max(width / pictureWidth, height / pictureHeight)
        : Math.min(width / pictureWidth, height / pictureHeight);
    float zoom = base * scale;
    Matrix matrix = new Matrix();
    matrix.setScale(zoom, zoom);
    matrix.postTranslate((width - pictureWidth * zoom) / 2f, (height - pictureHeight * zoom) / 2f);
    setImageMatrix(matrix);
  }
}
