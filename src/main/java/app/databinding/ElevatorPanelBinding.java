/*
 * Holds direct references to the views of an elevator panel layout whose root is a LinearLayout.
 * bind is the only way to build it. It looks up eight child views by id, stops at the first
 * missing one and throws a NullPointerException naming that id; otherwise it passes the root and
 * the eight views to the private constructor. The same root object is stored twice, as rootView
 * for getRoot and as llPanelRoot.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class ElevatorPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btElevator;

  @NonNull
  public final LinearLayout btOpenDoor;

  @NonNull
  public final LinearLayout llButtonContainer;

  @NonNull
  public final LinearLayout llPanelName;

  @NonNull
  public final LinearLayout llPanelRoot;

  @NonNull
  public final TextView tvElevator;

  @NonNull
  public final TextView tvOpenDoor;

  @NonNull
  public final Button btPanelName;

  @NonNull
  public final TextView viewHorizontalButtonSeparator;

  private ElevatorPanelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btElevator,
      @NonNull LinearLayout btOpenDoor, @NonNull LinearLayout llButtonContainer,
      @NonNull LinearLayout llPanelName, @NonNull LinearLayout llPanelRoot,
      @NonNull TextView tvElevator, @NonNull TextView tvOpenDoor, @NonNull Button btPanelName,
      @NonNull TextView viewHorizontalButtonSeparator) {
    this.rootView = rootView;
    this.btElevator = btElevator;
    this.btOpenDoor = btOpenDoor;
    this.llButtonContainer = llButtonContainer;
    this.llPanelName = llPanelName;
    this.llPanelRoot = llPanelRoot;
    this.tvElevator = tvElevator;
    this.tvOpenDoor = tvOpenDoor;
    this.btPanelName = btPanelName;
    this.viewHorizontalButtonSeparator = viewHorizontalButtonSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElevatorPanelBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it still holds the id that failed. The
    // labeled block lets every failure share the single throw at the end.
    missingId: {
      id = R.id.bt_elevator;
      // The generic result is assigned to the declared type, so a view of another class with this
      // id fails with ClassCastException rather than the missing-id error.
      LinearLayout btElevator = ViewBindings.findChildViewById(rootView, id);
      if (btElevator == null) {
        break missingId;
      }

      id = R.id.bt_open_door;
      LinearLayout btOpenDoor = ViewBindings.findChildViewById(rootView, id);
      if (btOpenDoor == null) {
        break missingId;
      }

      id = R.id.ll_button_container;
      LinearLayout llButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llButtonContainer == null) {
        break missingId;
      }

      id = R.id.ll_panel_name;
      LinearLayout llPanelName = ViewBindings.findChildViewById(rootView, id);
      if (llPanelName == null) {
        break missingId;
      }

      // The root is not looked up but cast directly, so a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout llPanelRoot = (LinearLayout) rootView;

      id = R.id.tv_elevator;
      TextView tvElevator = ViewBindings.findChildViewById(rootView, id);
      if (tvElevator == null) {
        break missingId;
      }

      id = R.id.tv_open_door;
      TextView tvOpenDoor = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenDoor == null) {
        break missingId;
      }

      id = R.id.tv_panel_name;
      // The Button field is read from the tv_panel_name id.
      Button btPanelName = ViewBindings.findChildViewById(rootView, id);
      if (btPanelName == null) {
        break missingId;
      }

      id = R.id.view_horizontal_button_separator;
      TextView viewHorizontalButtonSeparator = ViewBindings.findChildViewById(rootView, id);
      if (viewHorizontalButtonSeparator == null) {
        break missingId;
      }

      return new ElevatorPanelBinding((LinearLayout) rootView, btElevator, btOpenDoor,
          llButtonContainer, llPanelName, llPanelRoot, tvElevator, tvOpenDoor, btPanelName,
          viewHorizontalButtonSeparator);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
