/*
 * Shows one door release passed in by DoorFragment. It displays a title by visitor type, a
 * timestamp subtitle, the panel name, the release method in its own color, and the medium image in
 * a zoomable view. The door arrives as a Serializable intent extra; without it, the activity
 * closes before any layout is set. After the image loads, its zoom levels are recomputed from the
 * image and view sizes. Screen and event analytics are sent once per creation.
 */
package com.elnorel.elnorel.legacy.recent;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.api.Device;
import com.elnorel.elnorel.api.Door;
import com.elnorel.elnorel.legacy.BaseActivity;
import com.elnorel.elnorel.utils.AnalyticsTracker2;
import com.elnorel.elnorel.utils.Logger2;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DoorViewerActivity extends BaseActivity {

    public static final String PARCEL_DOOR = "parcel_door";

    private TextView titleView;
    private TextView typeView;
    private PhotoView imageView;
    private View rootView;
    private Door door;

    /**
     * Shared by all instances; formats in the US locale as month/day/year with a 12-hour clock and
     * an AM/PM marker.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa",
            Locale.US);

    final public String tag = DoorViewerActivity.class.getSimpleName();

    /**
     * The event parameter holds the release method's display name and is left out when there is no
     * door.
     */
    private void trackScreen() {
        AnalyticsTracker2.trackScreen("Activity - Access - Details", getClass().getSimpleName());
        Bundle data = new Bundle();
        data.putString("tab", "activity_access_tab");
        if (door != null) {
            data.putString("event", getString(door.getMethod()
                    .getDisplayName()));
        }
        AnalyticsTracker2.trackEvent("activity_photo_view", tag, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra and a null one both end here by finishing before setContentView; the
        // null case goes through the IOException catch.
        if (!getIntent().hasExtra(PARCEL_DOOR)) {
            finish();
            return;
        }
        try {
            door = (Door) getIntent().getSerializableExtra(PARCEL_DOOR);
            if (door == null) {
                throw new IOException("Empty json");
            }
        } catch (IOException e) {
            Logger2.error("DoorViewerActivity", "Cannot parse door: ", e);
            finish();
            return;
        }

        setContentView(R.layout.activity_door_viewer);

        rootView = findViewById(R.id.rootView);

        titleView = rootView.findViewById(R.id.tv_title);
        typeView = rootView.findViewById(R.id.tv_release_type);

        imageView = findViewById(R.id.image);
        // Starting minimum scale, replaced by the computed ratio once the image has loaded.
        imageView.setMinimumScale(1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // DELIVERY gets the delivery title; every other visitor type gets the visitor title.
            switch (door.getVisitorType()) {
                case DELIVERY:
                    actionBar.setTitle(R.string.door_viewer_activity_delivery_cap);
                    break;
                default:
                    actionBar.setTitle(R.string.door_viewer_activity_visitor_cap);
                    break;
            }
            Calendar calendar = null;
            try {
                // The logged time is preferred, and the creation time is used when it is null. If
                // both are null, the NullPointerException is caught, the subtitle is left unset
                // and the panel name is logged.
                calendar = door.getLoggedAt() == null
                        ? door.getCreatedAt()
                        : door.getLoggedAt();
                actionBar.setSubtitle(dateFormat.format(calendar.getTime()));
            } catch (NullPointerException e) {
                Logger2.logMessage("getlloggedat npe. " + door.getPanelName());
            }

        }

        // The name falls back from the panel name to the panel device's name, then to the front
        // door string, each time the previous one is empty.
        String deviceName = door.getPanelName();

        if (TextUtils.isEmpty(deviceName)) {
            Device device = door.getPanel();
            if (device != null) {
                deviceName = device.getName();
            }
        }

        if (TextUtils.isEmpty(deviceName)) {
            deviceName = getString(R.string.door_adapter_front_door);
        }

        titleView.setText(deviceName);
        // getDisplayName and getDisplayColor return resource ids, resolved by setText and
        // ContextCompat.
        typeView.setText(door.getMethod().getDisplayName());
        typeView.setTextColor(ContextCompat.getColor(this, door.getMethod()
                .getDisplayColor()));

        ImageLoader.getInstance()
                .displayImage(door.getImageMediumUrl(), imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        final int imageHeight = loadedImage.getHeight();
                        final int imageWidth = loadedImage.getWidth();
                        // Posted so that the view's size is read after layout.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                Rect viewRect = new Rect();
                                imageView.getGlobalVisibleRect(viewRect);
                                // The height the image would take when scaled to the view's width,
                                // divided by the view's height, with integer arithmetic before the
                                // float division. An 800 by 600 image in a 1080 by 1920 view gives
                                // 600 * 1080 / 800 = 810, and 810 / 1920 is about 0.42.
                                float ratio = (imageHeight * viewRect.width() / imageWidth) / (float) viewRect
                                        .height();
                                if (viewRect.width() > 0) {
                                    // A ratio of 1 or more is capped at 0.9, so the minimum zoom
                                    // stays below the 1.0 middle level.
                                    if (ratio >= 1.0f) {
                                        ratio = 0.9f;
                                    }
                                    // The ratio becomes both the minimum zoom and the starting
                                    // zoom, with 1.0 and 2.0 as the middle and maximum levels.
                                    imageView.setScaleLevels(ratio, 1.0f, 2.0f);
                                    imageView.setScale(ratio);
                                }


                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        trackScreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
