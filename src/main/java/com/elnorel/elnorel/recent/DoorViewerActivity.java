/*
 * Shows one door entry passed in as JSON under the parcel_door extra. It parses the JSON into a
 * Door and closes at once if the extra is missing or cannot be parsed. Otherwise it fills a
 * toolbar, two labels and a zoomable photo. The toolbar title depends on the visitor type and the
 * subtitle on the logged time, while the release label's text and color depend on the release
 * method. The photo loads asynchronously, and once both bitmap and view sizes are known, a
 * starting scale is set from the image's aspect ratio.
 */
package com.elnorel.elnorel.recent;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elnorel.elnorel.BaseActivity;
import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.api.Door;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DoorViewerActivity extends BaseActivity {

    private View rootView;
    private TextView titleView;
    private TextView releaseTypeView;
    private PhotoView photoView;

    private Door door;

    /**
     * Shared formatter with a fixed US locale: month/day/year, a 12-hour clock and an AM/PM
     * marker. In this file it is only used from onCreate.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa", Locale.US);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing can be shown without a door, so the screen closes before any layout is set.
        if(!this.getIntent().hasExtra("parcel_door")) {
            this.finish();
            return;
        }

        final String doorJson = this.getIntent().getStringExtra("parcel_door");
        try {
            door = RetrofitSingleton.INSTANCE.generateMoshi().a(Door.class).c(doorJson);
            // A null result is treated like a parse error, so both cases log and close the screen.
            if(door == null) {
                throw new IOException("Empty json");
            }
        } catch(final IOException e) {
            Logger.error("DoorViewerActivity", "Cannot parse door: ", e);
            this.finish();
            return;
        }

        setContentView(R.layout.activity_door_viewer);

        rootView = findViewById(R.id.rootView);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        releaseTypeView = (TextView) rootView.findViewById(R.id.tv_release_type);
        photoView = (PhotoView) findViewById(R.id.image);
        photoView.setMinimumScale(1f);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Only DELIVERY gets its own title. Every other visitor type uses the generic visitor
            // title.
            switch(door.getVisitorType()) {
                case DELIVERY:
                    actionBar.setTitle(R.string.door_viewer_activity_delivery_cap);
                    break;
                default:
                    actionBar.setTitle(R.string.door_viewer_activity_visitor_cap);
                    break;
            }

            // If reading the logged time throws a NullPointerException, the subtitle stays unset
            // and the panel name is logged instead of the screen failing.
            try {
                actionBar.setSubtitle(dateFormat.format(door.getLoggedAt()));
            } catch(NullPointerException e) {
                Logger.info("getlloggedat npe. " + door.getPanelName());
            }
        }

        // A null or empty panel name falls back to the front-door label.
        titleView.setText(TextUtils.isEmpty(door.getPanelName()) ? getString(R.string.door_viewer_activity_front_door) : door.getPanelName());
        releaseTypeView.setText(door.getMethod().getDisplayName(this));

        //noinspection ConstantConditions
        @ColorRes final int textColor;
        // Maps each listed release method to a color resource. Any other method uses
        // release_type_default.
        switch(door.getMethod()) {
            case BLUETOOTH:
                textColor = R.color.release_type_bluetooth;
                break;
            case VOIP:
                textColor = R.color._58b697;
                break;
            case PANEL:
                textColor = R.color.release_type_panel;
                break;
            case APP:
                textColor = R.color.blue;
                break;
            case VIRTUAL_KEY:
                textColor = R.color._de5687;
                break;
            case FRONT_DOOR_VIEW:
                textColor = R.color.green;
                break;
            default:
                textColor = R.color.release_type_default;
                break;
        }
        releaseTypeView.setTextColor(ContextCompat.getColor(this, textColor));

        ImageLoader.getInstance().displayImage(door.getImageMediumUrl(), photoView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(final String imageUri, final View view) {
                // Unused.
            }

            @Override
            public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                // Unused.
            }

            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                final int width = loadedImage.getWidth();
                final int height = loadedImage.getHeight();

                // Posting defers the measurement until the view has been laid out, so its visible
                // rectangle has a real size.
                photoView.post(new Runnable() {
                    @Override
                    public void run() {
                        Rect visibleRect = new Rect();
                        photoView.getGlobalVisibleRect(visibleRect);
                        // Ratio of the image height, scaled to the visible width, over the visible
                        // height. For example, an 800x600 bitmap in a 1080x1200 visible area gives
                        // 600*1080/800 = 810 (integer division), and 810/1200 = 0.675.
                        float b = (float) (height * visibleRect.width() / width) / (float) visibleRect.height();
                        // Nothing is applied while the view has no visible width.
                        if(visibleRect.width() > 0) {
                            // A ratio of 1 or more, meaning the scaled image is at least as tall
                            // as the view, is replaced by 0.9. The result is passed to photoView.b
                            // with 1.0f and 2.0f.
                            b = b >= 1 ? 0.9f : b;
                            photoView.b(b, 1.0f, 2.0f);
                        }
                    }
                });
            }

            @Override
            public void onLoadingCancelled(final String imageUri, final View view) {
                // Unused.
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen name to analytics each time the activity resumes.
        ElnoRelApplication.getAnalytics().setCurrentScreen(this,"Activity details screen", null);
    }
}
