/*
 * Binds one key list item by finding twenty-five required child views inside a root
 * ConstraintLayout and keeping typed references to them. inflate creates the row from its layout,
 * then hands the root to bind. bind searches for the views one at a time in a fixed order and
 * builds the binding only when every search succeeds. The first missing view stops the search, and
 * the NullPointerException thrown names that view's resource id. Instances keep references only;
 * this class sets no text, images or visibility, so callers fill the views through the public
 * fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class VkListItemKeyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  /**
   * Typed as plain View, so the layout may use any view class for this overlay and bind still
   * accepts it.
   */
  @NonNull
  public final View expiredLayer;

  /**
   * ConstraintLayout Group helpers; changing a group's visibility applies to every view it
   * references, so one call shows or hides the day-of-week and user-count clusters.
   */
  @NonNull
  public final Group groupDaysOfWeek;

  @NonNull
  public final Group groupUserCount;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivDaysOfWeek;

  @NonNull
  public final ImageView ivLine1;

  @NonNull
  public final ImageView ivLine2;

  @NonNull
  public final ImageView ivLine3;

  @NonNull
  public final ImageView ivUserImage;

  @NonNull
  public final TextView tvLine1;

  @NonNull
  public final TextView tvLine1Title;

  @NonNull
  public final TextView tvLine2;

  @NonNull
  public final TextView tvLine2Title;

  @NonNull
  public final TextView tvLine3;

  @NonNull
  public final TextView tvLine3Title;

  /**
   * The seven weekday text views are declared and looked up in alphabetical order of their names,
   * not in calendar order.
   */
  @NonNull
  public final TextView tvScheduleFriday;

  @NonNull
  public final TextView tvScheduleMonday;

  @NonNull
  public final TextView tvScheduleSaturday;

  @NonNull
  public final TextView tvScheduleSunday;

  @NonNull
  public final TextView tvScheduleThursday;

  @NonNull
  public final TextView tvScheduleTuesday;

  @NonNull
  public final TextView tvScheduleWednesday;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUserCount;

  /**
   * Takes the root and all twenty-five views in the order bind found them; callers outside this
   * class cannot construct an instance and must use bind or inflate.
   */
  private VkListItemKeyBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull View expiredLayer, @NonNull Group groupDaysOfWeek, @NonNull Group groupUserCount,
      @NonNull ImageView ivAvatar, @NonNull ImageView ivDaysOfWeek, @NonNull ImageView ivLine1,
      @NonNull ImageView ivLine2, @NonNull ImageView ivLine3, @NonNull ImageView ivUserImage,
      @NonNull TextView tvLine1, @NonNull TextView tvLine1Title, @NonNull TextView tvLine2,
      @NonNull TextView tvLine2Title, @NonNull TextView tvLine3, @NonNull TextView tvLine3Title,
      @NonNull TextView tvScheduleFriday, @NonNull TextView tvScheduleMonday,
      @NonNull TextView tvScheduleSaturday, @NonNull TextView tvScheduleSunday,
      @NonNull TextView tvScheduleThursday, @NonNull TextView tvScheduleTuesday,
      @NonNull TextView tvScheduleWednesday, @NonNull TextView tvTitle,
      @NonNull TextView tvUserCount) {
    this.rootView = rootView;
    this.divider = divider;
    this.expiredLayer = expiredLayer;
    this.groupDaysOfWeek = groupDaysOfWeek;
    this.groupUserCount = groupUserCount;
    this.ivAvatar = ivAvatar;
    this.ivDaysOfWeek = ivDaysOfWeek;
    this.ivLine1 = ivLine1;
    this.ivLine2 = ivLine2;
    this.ivLine3 = ivLine3;
    this.ivUserImage = ivUserImage;
    this.tvLine1 = tvLine1;
    this.tvLine1Title = tvLine1Title;
    this.tvLine2 = tvLine2;
    this.tvLine2Title = tvLine2Title;
    this.tvLine3 = tvLine3;
    this.tvLine3Title = tvLine3Title;
    this.tvScheduleFriday = tvScheduleFriday;
    this.tvScheduleMonday = tvScheduleMonday;
    this.tvScheduleSaturday = tvScheduleSaturday;
    this.tvScheduleSunday = tvScheduleSunday;
    this.tvScheduleThursday = tvScheduleThursday;
    this.tvScheduleTuesday = tvScheduleTuesday;
    this.tvScheduleWednesday = tvScheduleWednesday;
    this.tvTitle = tvTitle;
    this.tvUserCount = tvUserCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returned as ConstraintLayout rather than View, so callers can use constraint APIs without a
    // cast.
    return rootView;
  }

  @NonNull
  public static VkListItemKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent so its layout params fit that container, but attachment is left
    // to the next step.
    View root = inflater.inflate(R.layout.vk_list_item_key, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it;
    // RecyclerView adapters usually pass false and let the list attach the row.
    if (attachToParent) {
      parent.addView(root);
    }
    return VkListItemKeyBinding.bind(root);
  }

  @NonNull
  public static VkListItemKeyBinding bind(@NonNull View rootView) {
    int id;
    // The block label is the exit for every failed lookup: breaking out skips the constructor and
    // goes straight to building the error from id.
    missingId: {
      // id is assigned before each lookup, so after a break it still holds the id whose search
      // returned null. For example, if tv_line2 is absent, the eleven lookups before it succeed,
      // id holds R.id.tv_line2, and the message names tv_line2.
      id = R.id.divider;
      // findChildViewById searches the root's descendants; the root itself is not counted as a
      // match for these ids.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.expiredLayer;
      View expiredLayer = ViewBindings.findChildViewById(rootView, id);
      if (expiredLayer == null) {
        break missingId;
      }

      id = R.id.group_days_of_week;
      // The result is assigned straight to the declared type, so a view with this id of another
      // class fails with ClassCastException rather than being reported as missing.
      Group groupDaysOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (groupDaysOfWeek == null) {
        break missingId;
      }

      id = R.id.group_user_count;
      Group groupUserCount = ViewBindings.findChildViewById(rootView, id);
      if (groupUserCount == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_days_of_week;
      ImageView ivDaysOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (ivDaysOfWeek == null) {
        break missingId;
      }

      id = R.id.iv_line1;
      ImageView ivLine1 = ViewBindings.findChildViewById(rootView, id);
      if (ivLine1 == null) {
        break missingId;
      }

      id = R.id.iv_line2;
      ImageView ivLine2 = ViewBindings.findChildViewById(rootView, id);
      if (ivLine2 == null) {
        break missingId;
      }

      id = R.id.iv_line3;
      ImageView ivLine3 = ViewBindings.findChildViewById(rootView, id);
      if (ivLine3 == null) {
        break missingId;
      }

      id = R.id.iv_user_image;
      ImageView ivUserImage = ViewBindings.findChildViewById(rootView, id);
      if (ivUserImage == null) {
        break missingId;
      }

      // The line text views come in pairs, a value and a title, for each of three lines; each is
      // checked separately, so a layout must contain all six.
      id = R.id.tv_line1;
      TextView tvLine1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine1 == null) {
        break missingId;
      }

      id = R.id.tv_line1_title;
      TextView tvLine1Title = ViewBindings.findChildViewById(rootView, id);
      if (tvLine1Title == null) {
        break missingId;
      }

      id = R.id.tv_line2;
      TextView tvLine2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine2 == null) {
        break missingId;
      }

      id = R.id.tv_line2_title;
      TextView tvLine2Title = ViewBindings.findChildViewById(rootView, id);
      if (tvLine2Title == null) {
        break missingId;
      }

      id = R.id.tv_line3;
      TextView tvLine3 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine3 == null) {
        break missingId;
      }

      id = R.id.tv_line3_title;
      TextView tvLine3Title = ViewBindings.findChildViewById(rootView, id);
      if (tvLine3Title == null) {
        break missingId;
      }

      // Weekday views are checked in alphabetical order, Friday first, so when several are missing
      // the error names the one that comes first alphabetically.
      id = R.id.tv_schedule_friday;
      TextView tvScheduleFriday = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleFriday == null) {
        break missingId;
      }

      id = R.id.tv_schedule_monday;
      TextView tvScheduleMonday = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleMonday == null) {
        break missingId;
      }

      id = R.id.tv_schedule_saturday;
      TextView tvScheduleSaturday = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleSaturday == null) {
        break missingId;
      }

      id = R.id.tv_schedule_sunday;
      TextView tvScheduleSunday = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleSunday == null) {
        break missingId;
      }

      id = R.id.tv_schedule_thursday;
      TextView tvScheduleThursday = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleThursday == null) {
        break missingId;
      }

      id = R.id.tv_schedule_tuesday;
      TextView tvScheduleTuesday = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleTuesday == null) {
        break missingId;
      }

      id = R.id.tv_schedule_wednesday;
      TextView tvScheduleWednesday = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleWednesday == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_user_count;
      TextView tvUserCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUserCount == null) {
        break missingId;
      }

      // All twenty-five lookups have passed here, so every constructor argument is non-null,
      // matching the @NonNull fields; the root cast requires a ConstraintLayout root.
      return new VkListItemKeyBinding((ConstraintLayout) rootView, divider, expiredLayer,
          groupDaysOfWeek, groupUserCount, ivAvatar, ivDaysOfWeek, ivLine1, ivLine2, ivLine3,
          ivUserImage, tvLine1, tvLine1Title, tvLine2, tvLine2Title, tvLine3, tvLine3Title,
          tvScheduleFriday, tvScheduleMonday, tvScheduleSaturday, tvScheduleSunday,
          tvScheduleThursday, tvScheduleTuesday, tvScheduleWednesday, tvTitle, tvUserCount);
    }
    // Reached only through a break; getResourceName turns the failing numeric id into a readable
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
