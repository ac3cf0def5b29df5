/*
 * Drawable and context helpers for resource loading. Two lookups throw IllegalStateException
 * instead of returning null. The rest are a lifecycle finder, a permission check, and an XML
 * drawable loader that validates the resource before inflating it with the context's theme.
 */
package app.image2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ResourceDrawables {
  public static final Drawable getDrawableOrThrow(Context context, int resId) {
    Drawable drawable = AppCompatResources.getDrawable(context, resId);
    if (drawable == null) {
      String message = "Invalid resource ID: " + resId;
      throw new IllegalStateException(message.toString());
    } else {
      return drawable;
    }
  }

  public static final Drawable getThemedDrawableOrThrow(Resources resources, int resId, Resources.Theme theme) {
    Drawable drawable = ResourcesCompat.getDrawable(resources, resId, theme);
    if (drawable == null) {
      String message = "Invalid resource ID: " + resId;
      throw new IllegalStateException(message.toString());
    } else {
      return drawable;
    }
  }

  /**
   * Walks the ContextWrapper chain through base contexts; it returns null as soon as a context is
   * neither a LifecycleOwner nor a wrapper.
   */
  public static final Lifecycle findLifecycle(Context context) {
    Context it = context;

    // Unwrap context wrappers until a lifecycle owner is found.
    while(!(it instanceof LifecycleOwner)) {
      if (!(it instanceof ContextWrapper)) {
        return null;
      }

      it = ((ContextWrapper)it).getBaseContext();
    }

    return ((LifecycleOwner)it).getLifecycle();
  }

  public static final boolean hasPermission(Context context, String permission) {
    // 0 is PackageManager.PERMISSION_GRANTED, so only a granted permission returns true.
    return ContextCompat.checkSelfPermission(context, permission) == 0;
  }

  /**
   * The parser only checks that the XML has a start tag; the drawable itself is then loaded by
   * resource ID, and the finally block closes the parser on success and on failure.
   */
  public static final Drawable loadXmlDrawable(Context context, Resources resources, int resId) throws IOException, XmlPullParserException {
    XmlResourceParser parser = resources.getXml(resId);
    try {
      int next = parser.next();

      // Advance to the first start tag (2) or the end of the document (1).
      int type;
      while(true) {
        type = next;
        if (next == 2 || next == 1) {
          break;
        }

        next = parser.next();
      }

      // Reaching the end of the document without a start tag means the resource has no root
      // element, which is reported as an XmlPullParserException.
      if (type != 2) {
        throw new XmlPullParserException("No start tag found.");
      } else {
        return getThemedDrawableOrThrow(resources, resId, context.getTheme());
      }
    } finally {
      parser.close();
    }
  }
}
