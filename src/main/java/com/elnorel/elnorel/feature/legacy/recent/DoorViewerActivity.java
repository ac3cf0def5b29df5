/*
 * Shows one door-release record passed in the intent under "parcel_door". It closes early if no
 * record is present. The toolbar title depends on the visitor type and the subtitle shows a
 * formatted date. The panel name and a coloured release-method label come from the record, and its
 * medium image is loaded into a zoomable view. Once the image loads, a task posted after layout
 * compares the image's aspect to the visible area and sets the zoom levels. Each resume logs two
 * screen-view events.
 */
package com.elnorel.elnorel.feature.legacy.recent;

import app.analytics.AnalyticsTracker;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.core.BaseActivity;
import com.elnorel.elnorel.model.domain.BmxDoorRelease;
import com.elnorel.elnorel.model.domain.analytics.ScreenId;
import com.fullstory.FS;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.di2.ServiceLocator;

import app.support.DoorReleaseMapper;
import app.support.Logger2;

import app.datetime.DateFormatter;

import java.io.IOException;
import java.util.Calendar;

public class DoorViewerActivity extends BaseActivity {
    public final String TAG = DoorViewerActivity.class.getSimpleName();
    /**
     * Set in onCreate; trackScreenView checks it for null because onCreate can finish early and
     * leave it unset.
     */
    private BmxDoorRelease doorRelease;
    private PhotoView photoView;
    private View rootView;
    private TextView titleView;
    private TextView releaseTypeView;
    private final AnalyticsTracker screenTracker = ServiceLocator.resolveByClass(AnalyticsTracker.class);

    public DoorViewerActivity() {
        super(null);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extra, getParcelableExtra below returns null, so the null check also sends
        // control to the early return.
        if (!getIntent().hasExtra("parcel_door")) {
            finish();
        }

        try {
            doorRelease = getIntent().getParcelableExtra("parcel_door");
            if (doorRelease == null) {
                // A null record is turned into an IOException so the single catch logs it and
                // leaves before any layout is set.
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
        releaseTypeView = rootView.findViewById(R.id.tv_release_type);

        photoView = findViewById(R.id.image);
        // This minimum of 1 is replaced by setScaleLevels once the image has loaded.
        photoView.setMinimumScale(1);
        showPhoto();

        setSupportActionBar(findViewById(R.id.toolbar));

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // Only DELIVERY gets the delivery title; every other visitor type shows the visitor
            // title.
            switch (doorRelease.getVisitorType()) {
                case DELIVERY:
                    ab.setTitle(R.string.door_viewer_activity_delivery_cap);
                    break;
                default:
                    ab.setTitle(R.string.door_viewer_activity_visitor_cap);
                    break;
            }

            try {
                Calendar date = null;
                // The logged time is preferred and the created time is the fallback; if both are
                // null the subtitle is empty.
                if (doorRelease.getTimestampLoggedAt() == null) {
                    date = doorRelease.getTimestampCreatedAt();
                } else {
                    date = doorRelease.getTimestampLoggedAt();
                }
                if (date != null) {
                    ab.setSubtitle(DateFormatter.formatCalendar(date, true));
                } else {
                    ab.setSubtitle("");
                }
            } catch (NullPointerException npe) {
                // A null pointer inside the date block is logged with the panel name, and the
                // title that was already set stays.
                Logger2.info("getlloggedat npe. "+doorRelease.getPanelName());
            }
        }

        String name = doorRelease.getPanelName();
        final String panelName;
        // A null or empty panel name falls back to the front-door label.
        if (TextUtils.isEmpty(name)) {
            panelName = getString(R.string.door_adapter_front_door);
        } else {
            panelName = name;
        }
        titleView.setText(panelName);
        // The release method maps to a string resource for the label and to a colour resource for
        // its text.
        releaseTypeView.setText(getString(DoorReleaseMapper.getReleaseLabel(doorRelease.getReleaseMethod())));
        releaseTypeView.setTextColor(ContextCompat.getColor(this, DoorReleaseMapper.getReleaseCode(doorRelease.getReleaseMethod())));

        // Only load completion is handled; on failure or cancel the view keeps whatever it shows.
        ImageLoader.getInstance().displayImage(doorRelease.getImageMediumUrl(), photoView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(final String imageUri, final View view) {

            }

            @Override
            public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                final int h = loadedImage.getHeight();
                final int w = loadedImage.getWidth();

                // Posting defers the measurement until after layout, so the visible rect has a
                // real size.
                photoView.post(new Runnable() {
                    @Override
                    public void run() {
                        final Rect rect = new Rect();
                        photoView.getGlobalVisibleRect(rect);

                        final int mh = rect.height();
                        final int mw = rect.width();

                        // This is the image height scaled to the view width, divided by the view
                        // height. For example, h=1000, w=500, mw=1000, mh=1500 gives 2000/1500 ≈
                        // 1.33, so the 0.9 branch runs. With h=500 and w=1000 in the same view it
                        // gives 500/1500 ≈ 0.33, which becomes the minimum zoom.
                        final float r1 = (float) (h * mw / w) / mh;

                        // A zero width means the view is not visible, so the levels from
                        // setMinimumScale are kept.
                        if (rect.width() > 0) {
                            // scale the image to the visible area, kept below 1
                            if (r1 >= 1) {
                                // The levels are minimum, medium and maximum, and the starting
                                // zoom is set to the minimum.
                                photoView.setScaleLevels(0.9f, 1, 2);
                                photoView.setScale(0.9f);
                            } else {
                                photoView.setScaleLevels(r1, 1, 2);
                                photoView.setScale(r1);
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoadingCancelled(final String imageUri, final View view) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showPhoto() {
        // Only changes FS masking: the root view is unmasked while the photo itself stays masked.
        FS.unmask(rootView);
        FS.mask(photoView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreenView();
    }

    private void trackScreenView() {
        // Logs a details screen with no extra value, then a photo-view screen tagged with the
        // release method name, which is null when no record was loaded.
        screenTracker.trackScreen(ScreenId.USER_ACTIVITY_ACCESS_DETAILS, getClass(), null);
        String releaseMethodName = doorRelease != null ? doorRelease.getReleaseMethod().name() : null;
        screenTracker.trackScreen(ScreenId.ACTIVITY_PHOTO_VIEW, DoorViewerActivity.class, releaseMethodName);
    }
}
