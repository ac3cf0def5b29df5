package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView, which the registry does not serve): an
 * image view with a zoom scale that stays between a minimum and a maximum, and a middle step.
 */
public class PhotoView extends AppCompatImageView {
  private float minimumScale = 1f;
  private float mediumScale = 1.75f;
  private float maximumScale = 3f;

  public PhotoView(Context context) {
    super(context);
  }

  public PhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PhotoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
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
    return getScaleX();
  }

  /** Zooms about the view's centre, held between the minimum and the maximum scale. */
  public void setScale(float scale) {
    float kept = Math.max(minimumScale, Math.min(maximumScale, scale));
    setScaleX(kept);
    setScaleY(kept);
  }
}
