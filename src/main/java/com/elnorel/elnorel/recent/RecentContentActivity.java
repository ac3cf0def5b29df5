/*
 * Shows one entry of a recent-activity list, chosen by a type name and a list position passed in
 * the launching intent and looked up in shared list adapters. onCreate binds the views, reads the
 * intent and calls setPosition, which fills the toolbar title, the labelled rows and the image for
 * that entry. For a voice message it shows the play button when a cached mp3 exists; otherwise,
 * when a voice URL is present, it starts a background download into the cache. VoiceDataDownloader
 * tasks are tracked in static fields shared by every instance, so a newer forced download of the
 * same file replaces an older one. The play button drives a MediaPlayer over the cached file, and
 * stopPlayback, onPause and onDestroy release it.
 */
package com.elnorel.elnorel.recent;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.elnorel.elnorel.BaseActivity;
import com.elnorel.elnorel.DimensionUtils;
import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.api.Call;
import com.elnorel.elnorel.api.Door;
import com.elnorel.elnorel.model.dto.Message;
import com.elnorel.elnorel.model.dto.MessageType;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RecentContentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by every instance and built once with the locale in effect when the class loads. It
     * gives an abbreviated month, the day, and a 12-hour time with an AM/PM marker. It is only
     * used from setPosition, on the UI thread, which matters because SimpleDateFormat is not
     * thread-safe.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, hh:mm a", Locale.getDefault());
    /**
     * Static and never shut down, so its single worker thread lives for the whole process, not for
     * one activity.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Only forced downloads are added here. Entries leave in onPostExecute or onCancelled, and
     * both run on the main thread, like startDownload, so the unsynchronized list is touched from
     * one thread.
     */
    private static List<VoiceDataDownloader> pendingDownloads = new ArrayList<>();
    /**
     * Holds the download started for the voice message currently shown. It is cleared by that
     * task's own completion or cancellation, or by stopPlayback, which also cancels it.
     */
    static VoiceDataDownloader currentDownload;

    private TextView panelText;
    private TextView typeText;
    private TextView timeText;
    private TextView messageText;
    private TextView releaseTypeText;
    private FloatingActionButton fab;
    private ImageView image;
    private View messageRow;
    private View typeRow;
    private View panelRow;
    private View releaseTypeRow;

    private CollapsingToolbarLayout collapsingToolbar;

    private File messagesDir;
    /**
     * Index into the adapter chosen by contentType. It stays -1 until onCreate reads the intent
     * extra and setPosition accepts it.
     */
    int position = -1;
    private ContentType contentType;
    private MediaPlayer player = null;
    private boolean playing = false;
    /**
     * Points at the cached mp3 of the current voice message. It is set before the file exists, so
     * callers must check exists() before playing or deleting.
     */
    File voiceFile;

    /**
     * Parsed from the "item_type_name" extra with valueOf, so the extra must match a constant name
     * exactly or onCreate throws IllegalArgumentException.
     */
    public enum ContentType {
        MESSAGE,
        DOOR,
        CALL
    }

    // A forced download cancels a pending one for the same file and runs on the platform thread pool
    public static void startDownload(VoiceDataDownloader recentContentActivity, boolean force) {
        // Duplicates are matched by absolute file path, not by URL, so two downloaders writing to
        // the same voice.mp3 count as the same download.
        String path = recentContentActivity.file.getAbsolutePath();
        for (VoiceDataDownloader item : pendingDownloads) {
            if (item.file.getAbsolutePath().equals(path)) {
                // The older task is cancelled without interrupting its thread, and its partial
                // file is deleted. The loop breaks at once, so the list is not changed while being
                // iterated. The cancelled entry is removed later by its own onCancelled.
                if (force) {
                    item.cancel(false);
                    if (item.file != null && item.file.exists()) {
                        Logger.info("RecentViewer", "removed voice message file: " + item.file.delete());
                    }
                    break;
                } else {
                    // A non-forced request leaves an existing pending download for the same file
                    // in place and starts nothing.
                    return;
                }
            }
        }
        // Non-forced downloads are never recorded, so later calls cannot find or cancel them here.
        if (force) {
            pendingDownloads.add(recentContentActivity);
        }
        // A forced download runs on the platform thread pool, so it is not queued behind the
        // shared one. Non-forced downloads run one at a time across all instances.
        recentContentActivity.executeOnExecutor((force) ? AsyncTask.THREAD_POOL_EXECUTOR : executor);
    }

    /**
     * A non-static inner class, so onPostExecute can reveal the play button of the activity that
     * created it. The task result is true only when the server answered 200 and the whole body was
     * copied without an exception.
     */
    private class VoiceDataDownloader extends AsyncTask<Void, Void, Boolean> {
        File file;
        private String url;

        @Override
        protected Boolean doInBackground(Void... voids) {
            return download(url, file);
        }

        public VoiceDataDownloader(String url, File file) {
            this.url = url;
            this.file = file;
            Logger.info("RecentViewer/VoiceDataDownloader: ", "object created");
        }

        /**
         * Opens the connection through Firebase Performance instrumentation and streams the body
         * into the file in 1 KB chunks. Any status other than 200, even another 2xx such as 206,
         * returns false before the file is created. An I/O failure during the copy also returns
         * false but leaves a partial file behind, which onPostExecute then deletes.
         */
        public boolean download(String requestUrl, File file) {
            int bytesRead;
            byte[] buff = new byte[1024];
            FileOutputStream fout = null;
            InputStream in = null;
            try {
                URL url = new URL(requestUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.connect();
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.error("RecentViewer/VoiceDataDownloader: ", "Wrong status code: " + urlConnection.getResponseCode());
                    return false;
                }
                fout = new FileOutputStream(file);
                in = urlConnection.getInputStream();
                // read returns -1 at end of stream, so the loop stops there. An exception from the
                // stream ends it through the catch instead.
                while ((bytesRead = in.read(buff)) > 0) {
                    fout.write(buff, 0, bytesRead);
                }
            } catch (IOException | IllegalStateException e) {
                Logger.error("RecentViewer/VoiceDataDownloader: ", "I/O error", e);
                return false;
            } finally {
                // Failures while flushing or closing are swallowed, so a copy that finished still
                // reports true.
                if (fout != null) {
                    try {
                        fout.flush();
                        fout.close();
                    } catch (IOException ignored) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean voiceDownloaded) {
            super.onPostExecute(voiceDownloaded);
            if (currentDownload == this) {
                currentDownload = null;
            }
            pendingDownloads.remove(this);
            if (!isCancelled() && voiceDownloaded) {
                setFabVisible(true);
            } else if (file.exists()) {
                Logger.info("RecentViewer/VoiceDataDownloader: ", "removed voice message file: " + file.delete());
            }
        }

        @Override
        protected void onCancelled(Boolean voiceDownloaded) {
            super.onCancelled(voiceDownloaded);
            if (currentDownload == this) {
                currentDownload = null;
            }
            pendingDownloads.remove(this);
        }
    }

    /**
     * Rejects a bad index before changing anything. A negative position is ignored; a null or
     * empty adapter finishes the activity; a position at or past the count is ignored. For
     * example, with 3 items a position of 3 leaves the current entry displayed.
     */
    private void setPosition(int position) {
        Logger.info("RecentViewersetPosition: ", "position:" + position);
        if (position < 0) {
            Logger.error("RecentViewersetPosition: ", "ignore action, wrong position");
            return;
        }
        ArrayAdapter adapterLocal = null;
        // Any other type leaves adapterLocal null, which the check below treats like an empty
        // list.
        switch (contentType) {
            case MESSAGE:
                adapterLocal = MessageAdapters.getAdapter();
                break;
            case DOOR:
                adapterLocal = DoorAdapters.getAdapter();
                break;
        }
        if (adapterLocal == null || adapterLocal.getCount() <= 0) {
            Logger.info("RecentViewersetPosition: ", "Content adapter is empty, finish activity");
            finish();
            return;
        }
        if (position >= adapterLocal.getCount()) {
            Logger.error("RecentViewersetPosition: ", "ignore action, wrong position, more then elements");
            return;
        }
        // Done only after validation, so a rejected position leaves the current playback alone. It
        // cancels the previous message's download, deletes that partial file and releases the
        // player, so the old audio cannot continue under the new entry.
        stopPlayback();
        this.position = position;
        File imageFile;
        switch (contentType) {
            case MESSAGE:
                Message message = (Message) adapterLocal.getItem(position);
                // A building message gets the package-room label. Otherwise the entry counts as a
                // visitor when it has a medium image URL and as a building message when it does
                // not.
                if (message.isBuildingMessage()) {
                    collapsingToolbar.setTitle(getString(R.string.recent_content_activity_package_room));
                    panelText.setText(R.string.recent_content_activity_package_room);
                } else {
                    collapsingToolbar.setTitle(getString((message.getImageMediumUrl() != null) ? R.string.recent_content_activity_toolbar_title_visitor : R.string.recent_content_activity_toolbar_title_building_message));
                    panelText.setText((message.getImageMediumUrl() != null) ? R.string.recent_content_activity_panel_text_visitor : R.string.recent_content_activity_panel_text_building_message);
                }
                typeText.setText(message.getMessageType().toString());
                timeText.setText(dateFormat.format(message.getLoggedAt()));
                // Message entries hide these three rows. The message text row is shown below only
                // for non-voice messages.
                releaseTypeRow.setVisibility(View.GONE);
                typeRow.setVisibility(View.GONE);
                panelRow.setVisibility(View.GONE);
                // The image falls back in three steps: the remote URL, then a local fallback file
                // loaded through a file URI, then the bundled drawable. The call and door branches
                // repeat the same chain.
                if (!TextUtils.isEmpty(message.getImageMediumUrl())) {
                    ImageLoader.getInstance().displayImage(message.getImageMediumUrl(), image, ImageOptions.getDisplayOptions());
                } else {
                    imageFile = DimensionUtils.getFallbackImageFile(this);
                    if (imageFile != null && imageFile.exists()) {
                        ImageLoader.getInstance().displayImage(Uri.fromFile(imageFile).toString(), image, ImageOptions.getDisplayOptions());
                    } else {
                        image.setImageResource(R.drawable.avatar_logo_big);
                    }
                }
                if (message.getMessageType() == MessageType.VOICE) {
                    messageRow.setVisibility(View.GONE);
                    // Each message gets its own folder, named by its id, under the cache
                    // "Messages" folder. Because the file name is fixed, the existence test below
                    // works as the cache check. The result of mkdirs is not checked.
                    File messageDir = new File(messagesDir, message.getId());
                    messageDir.mkdirs();
                    voiceFile = new File(messageDir, "voice.mp3");
                    if (voiceFile.exists()) {
                        setFabVisible(true);
                    } else if (message.getVoiceUrl() != null
                            && !TextUtils.isEmpty(message.getVoiceUrl().getUrl())
                            && !voiceFile.exists()) {
                        // Forced, so a pending download of the same path is cancelled and its file
                        // deleted before this one starts on the thread pool.
                        currentDownload = new VoiceDataDownloader(message.getVoiceUrl().getUrl(), voiceFile);
                        startDownload(currentDownload, true);
                    }
                } else {
                    messageText.setText(message.getMessage());
                    messageRow.setVisibility(View.VISIBLE);
                }
                break;
            case CALL: {
                Call call = (Call) adapterLocal.getItem(position);
                if (call != null) {
                    collapsingToolbar.setTitle(getString((call.getCallType() == Call.Type.APP)
                            ? R.string.recent_content_activity_mobile_call
                            : R.string.recent_content_activity_voip_call));
                }
                panelText.setText((call != null && call.getPanelName() != null)
                        ? call.getPanelName()
                        : getString(R.string.recent_content_activity_call_front_door));
                // A null call counts as a visitor. Only a DELIVERY notification type selects the
                // delivery label.
                String typeString = getString((call == null || call.getNotificationType() != Call.NotificationType.DELIVERY)
                        ? R.string.recent_content_activity_visitor
                        : R.string.recent_content_activity_delivery);
                // Upper-cases the first character, so a label such as "visitor" becomes "Visitor".
                // An empty string resource would throw here.
                typeString = typeString.substring(0, 1).toUpperCase() + typeString.substring(1);
                typeText.setText(typeString);
                timeText.setText(dateFormat.format(call.getLoggedAt()));
                releaseTypeRow.setVisibility(View.GONE);
                messageRow.setVisibility(View.GONE);
                typeRow.setVisibility(View.VISIBLE);
                panelRow.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(call.getImageMediumUrl())) {
                    ImageLoader.getInstance().displayImage(call.getImageMediumUrl(), image, ImageOptions.getDisplayOptions());
                } else {
                    imageFile = DimensionUtils.getFallbackImageFile(this);
                    if (imageFile != null && imageFile.exists()) {
                        ImageLoader.getInstance().displayImage(Uri.fromFile(imageFile).toString(), image, ImageOptions.getDisplayOptions());
                    } else {
                        image.setImageResource(R.drawable.avatar_logo_big);
                    }
                }
                break;
            }
            case DOOR:
            default: {
                // Reads DoorAdapters directly rather than adapterLocal. For DOOR that is the same
                // adapter already checked for size above.
                Door door = DoorAdapters.getAdapter().getItem(position);
                String typeString = getString((door.getVisitorType() != Door.VisitorType.DELIVERY)
                        ? R.string.recent_content_activity_visitor
                        : R.string.recent_content_activity_delivery);
                typeString = typeString.substring(0, 1).toUpperCase() + typeString.substring(1);
                collapsingToolbar.setTitle(getString(R.string.recent_content_activity_door_release));
                panelText.setText(R.string.recent_content_activity_default_front_door);
                typeText.setText(typeString);
                timeText.setText(dateFormat.format(door.getLoggedAt()));
                releaseTypeRow.setVisibility(View.VISIBLE);
                // The release-method row is only made visible for door entries, and its text comes
                // from the method's display name.
                releaseTypeText.setText(door.getMethod().getDisplayName(this));
                messageRow.setVisibility(View.GONE);
                typeRow.setVisibility(View.VISIBLE);
                panelRow.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(door.getImageMediumUrl())) {
                    ImageLoader.getInstance().displayImage(door.getImageMediumUrl(), image, ImageOptions.getDisplayOptions());
                } else {
                    imageFile = DimensionUtils.getFallbackImageFile(this);
                    if (imageFile != null && imageFile.exists()) {
                        ImageLoader.getInstance().displayImage(Uri.fromFile(imageFile).toString(), image, ImageOptions.getDisplayOptions());
                    } else {
                        image.setImageResource(R.drawable.avatar_logo_big);
                    }
                }
                break;
            }
        }
    }

    private void setFabVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the button keeps its place in the layout while hidden.
        fab.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Cancels only the download tracked in currentDownload, then deletes voiceFile. At that point
     * voiceFile still belongs to the entry being left, so a half-written mp3 is never kept as
     * cached. The icon is reset only when a player existed.
     */
    void stopPlayback() {
        if (currentDownload != null) {
            currentDownload.cancel(false);
            currentDownload = null;

            if (voiceFile != null && voiceFile.exists()) {
                Logger.info("RecentViewer", "removed voice message file: " + voiceFile.delete());
            }
        }

        playing = false;

        if (player != null) {
            player.release();
            player = null;
            fab.setImageResource(R.drawable.fab_play);
        }
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView.getId() == R.id.fab) {
            Logger.info("RecentViewer/OnClick: ", "fab");
            if (player != null && player.isPlaying()) {
                player.pause();
                fab.setImageResource(R.drawable.fab_play);
            } else if (voiceFile != null && voiceFile.exists()) {
                fab.setImageResource(R.drawable.fab_pause);
                if (player != null) {
                    player.start();
                } else {
                    if (player != null) {
                        player.release();
                    }
                    FileInputStream fis = null;
                    try {
                        // The player reads from the stream's file descriptor. Closing the stream
                        // right after setDataSource is allowed because the player keeps its own
                        // reference to the descriptor.
                        player = new MediaPlayer();
                        fis = new FileInputStream(voiceFile);
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(fis.getFD());
                        fis.close();
                        // prepare is synchronous, so the file is decoded on the UI thread before
                        // playback starts.
                        player.prepare();
                        // On completion only the icon is reset. The player is kept, so the next
                        // click calls start on it again instead of rebuilding it.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                fab.setImageResource(R.drawable.fab_play);
                            }
                        });
                    } catch (NullPointerException | IllegalStateException
                            | IOException | IllegalArgumentException
                            | SecurityException e) {
                        // Any setup failure releases and nulls the player, so the next click
                        // retries from scratch instead of reusing a half-configured player.
                        Logger.error("MediaPlayer", "Exception: " + e.getMessage());
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                        fab.setImageResource(R.drawable.fab_play);
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    // Starts only if the setup above succeeded and the player survived.
                    if (player != null) {
                        player.setLooping(false);
                        player.start();
                    }
                }
            }
            // Flips on every fab click, including clicks made before any voice file exists.
            playing = !playing;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is added before super.onCreate and before the content view
        // is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_content_viewer);
        Logger.info("RecentViewer/onCreate:", "");

        image = (ImageView) findViewById(R.id.image);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        panelText = (TextView) findViewById(R.id.tv_panel);
        typeText = (TextView) findViewById(R.id.tv_type);
        timeText = (TextView) findViewById(R.id.tv_time);
        releaseTypeText = (TextView) findViewById(R.id.tv_release_type);
        messageText = (TextView) findViewById(R.id.tv_message_text);
        messageRow = findViewById(R.id.row_message);
        releaseTypeRow = findViewById(R.id.row_release_type);
        typeRow = findViewById(R.id.row_type);
        panelRow = findViewById(R.id.row_panel);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        setFabVisible(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Both extras are required. Without them the activity finishes before any adapter is read.
        if (intent == null || !intent.hasExtra("item_position") || !intent.hasExtra("item_type_name")) {
            Logger.error("RecentViewer/onCreate: ", "some parcel param is missed");
            finish();
            return;
        }
        // Throws IllegalArgumentException if the name matches no ContentType constant. The default
        // of 0 for the position is never used, since hasExtra was checked.
        contentType = ContentType.valueOf(intent.getStringExtra("item_type_name"));
        position = intent.getIntExtra("item_position", 0);

        // messagesDir is set only for MESSAGE, which is the only type whose setPosition branch
        // builds paths under it.
        switch (contentType) {
            case MESSAGE:
                messagesDir = new File(getCacheDir(), "Messages");
                break;
            case DOOR:
                // no additional data folder is needed
                break;
        }

        setPosition(position);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the in-flight download here also deletes its partial file, so leaving the
        // screen mid-download does not leave a broken mp3 cached.
        stopPlayback();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (player != null) {
            player.release();
            player = null;
            fab.setImageResource(R.drawable.fab_play);
        }
        playing = false;

        super.onPause();
    }


}
