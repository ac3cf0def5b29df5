/*
 * Holds either an Android string resource id or a literal string and turns it into text on demand.
 * Ordering, equality and hashing cover both forms. A literal is marked by resource being -1, and
 * resolve returns the literal before touching Resources.
 */
package com.tallevo.luna.commons;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.Objects;

public class ResOrString implements Comparable<ResOrString>{
  @StringRes
  int resource;
  @Nullable String string;

  public ResOrString(@StringRes int resource) {
    this.resource = resource;
  }

  public ResOrString(@NonNull String string) {
    this.resource = -1;
    this.string = string;
  }

  @NonNull
  public String resolve(Context context) {
    return resolve(context.getResources());
  }

  @NonNull
  public String resolve(Resources resources) {
    if (string != null) {
      return string;
    }
    return resources.getString(resource);
  }

  /**
   * Literal strings sort before resource-backed values. Two literals compare as strings and two
   * resources by numeric id, so resource entries are not ordered by their resolved text.
   */
  @Override
  public int compareTo(@NonNull ResOrString other) {
    if (this == other) {
      return 0;
    }
    if (string != null) {
      if (other.string != null) {
        return string.compareTo(other.string);
      } else {
        return -1;
      }
    }
    if (other.string != null) {
      return 1;
    }
    return Integer.compare(resource, other.resource);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    ResOrString that = (ResOrString) obj;
    if (resource != that.resource) {
      return false;
    }
    return Objects.equals(string, that.string);
  }

  @Override
  public int hashCode() {
    int result = string != null ? string.hashCode() : 0;
    result = 31 * result + resource;
    return result;
  }
}
