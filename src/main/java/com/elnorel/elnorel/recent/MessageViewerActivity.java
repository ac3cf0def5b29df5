/*
 * Shows one message passed in the intent as JSON: either a text body or a voice recording with
 * play/pause, a seek bar and a countdown, together with an image in a zoomable view. onCreate
 * decodes the message and picks the toolbar title and the image source. For non-text messages it
 * switches the audio manager to communication mode with speakerphone on, then reuses a cached
 * voice.mp3 or starts a VoiceDataDownloader. A finished download calls setPlaybackEnabled, which
 * prepares the MediaPlayer through startPlayer; the play button and seek bar then drive that
 * player while progressUpdater refreshes the UI every 100 ms. onPause releases the player, and
 * onDestroy cancels an unfinished download, deletes its file and restores the speakerphone state
 * and normal audio mode.
 */
package com.elnorel.elnorel.recent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.elnorel.elnorel.BaseActivity;
import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.DimensionUtils;
import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.dto.Message;
import com.elnorel.elnorel.model.dto.MessageType;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.moshi.JsonAdapter;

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

public class MessageViewerActivity extends BaseActivity {

	/**
	 * Month/day/year with a 12-hour clock and an AM/PM marker in the US locale; used only for the
	 * toolbar subtitle built from getLoggedAt.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa", Locale.US);

	private View audioLayout;
	private ImageButton speakerButton;

	private boolean playToggled = false;
	private ImageButton playButton;
	private Handler handler = new Handler();
	private TextView messageText;
	private TextView timeText;
	private PhotoView photoView;
	private SeekBar seekBar;
	private AudioManager audioManager;
	/**
	 * Speakerphone state saved when onCreate takes over audio routing, so onDestroy can put it
	 * back; it is only read when audioManager was set.
	 */
	private boolean originalSpeakerOn = true;
	private Message message;

	/**
	 * True when the image comes from the local logo file instead of the message URL; the image
	 * listener then also applies the computed scale through setScale.
	 */
	private boolean fromCache = false;

	private File messagesDir;
	private File voiceFile;
	/**
	 * The download started in onCreate; it stays non-null until its onPostExecute runs, which lets
	 * onDestroy tell that a download never finished.
	 */
	private VoiceDataDownloader voiceDownloader;

	/**
	 * Re-posts itself every 100 ms only while the player is playing, so pausing, completion or a
	 * released player end the loop on the next tick; each tick also resets the seek bar maximum
	 * from the duration.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				seekBar.setMax(duration);
				seekBar.setProgress(position);
				// Remaining time shown as a negative countdown: for example, duration 95000 and
				// position 10000 leave 85000 ms, which gives 1 minute, 25 seconds and "-01:25".
				long milliseconds = duration - position;
				if (milliseconds != -1) {
					int minutes = (int) (milliseconds / 60000);
					int seconds = (int) ((milliseconds - (minutes * 60000)) / 1000);
					String minutesString = String.format(Locale.getDefault(), "-%02d:%02d", minutes, seconds);
					timeText.setText(minutesString);
				}
				handler.postDelayed(this, 100);
			}
		}
	};

	private MediaPlayer mediaPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the extra there is nothing to show, so the activity closes before any layout is
		// set.
		if (!getIntent().hasExtra("parcel_message")) {
			finish();
			return;
		}

		String messageJson = getIntent().getStringExtra("parcel_message");
		JsonAdapter<Message> adapter = RetrofitSingleton.INSTANCE.generateMoshi().adapter(Message.class);
		try {
			message = adapter.fromJson(messageJson);
			// fromJson can return null for JSON null; throwing an IOException sends that case down
			// the same finish path as malformed JSON.
			if (message == null) {
				throw new IOException("Empty json");
			}
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}

		setContentView(R.layout.activity_message_viewer);
		// Hardware volume keys control the music stream, the same stream the player is set to in
		// startPlayer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		messageText = (TextView) findViewById(R.id.tv_text);
		audioLayout = findViewById(R.id.ll_audio);
		playButton = (ImageButton) audioLayout.findViewById(R.id.bt_play);
		speakerButton = (ImageButton) audioLayout.findViewById(R.id.bt_speaker);
		timeText = (TextView) audioLayout.findViewById(R.id.tv_time);
		seekBar = (SeekBar) audioLayout.findViewById(R.id.seek_bar);
		photoView = (PhotoView) findViewById(R.id.image);
		photoView.setMinimumScale(1);
		messageText.setMovementMethod(new ScrollingMovementMethod());

		speakerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audioManager != null) {
					boolean toggle = !audioManager.isSpeakerphoneOn();
					audioManager.setSpeakerphoneOn(toggle);
					// The button alpha mirrors the new speaker state: fully opaque when on, dimmed
					// to 0.38 when off.
					v.setAlpha((toggle) ? 1f : 0.38f);
				}
			}
		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		boolean buildingMessage = message.isBuildingMessage();

		ActionBar actionBar = getSupportActionBar();
		// Building messages get the package-room title; other messages get the visitor title when
		// an image URL exists, otherwise the building-message title.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			if (buildingMessage) {
				actionBar.setTitle(R.string.message_viewer_activity_package_room);
			} else {
				actionBar.setTitle(message.getImageMediumUrl() != null ?
						R.string.message_viewer_activity_title_visitor : R.string.message_viewer_activity_title_building_message);
			}
			actionBar.setSubtitle(DATE_FORMAT.format(message.getLoggedAt()));
		}

		// Voice files are cached under cacheDir/Messages/<message id>/voice.mp3, so reopening the
		// same message reuses an earlier download.
		messagesDir = new File(getCacheDir(), "Messages");

		// The controls stay disabled until a voice file is present; they are enabled later in this
		// method or by the download's onPostExecute.
		setPlaybackEnabled(false);

		//inits the mediaplayer itself as a side effect
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.debug("MessageViewerActivity/OnClick: ", "fab");

				// Three cases: pause a playing player, resume an existing paused one, or build one
				// through startPlayer after onPause released it. Nothing happens while the voice
				// file does not exist yet.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playButton.setImageResource(R.drawable.ic_play);
					handler.removeCallbacks(progressUpdater);
				} else if (voiceFile != null && voiceFile.exists()) {
					playButton.setImageResource(R.drawable.ic_pause);
					if (mediaPlayer != null) {
						mediaPlayer.start();
						handler.removeCallbacks(progressUpdater);
						handler.postDelayed(progressUpdater, 100);
					} else {
						startPlayer();
						// startPlayer leaves mediaPlayer null after any setup error, so the icon
						// is reset and start is not called.
						if (mediaPlayer == null) {
							playButton.setImageResource(R.drawable.ic_play);
							return;
						}
						mediaPlayer.start();
						handler.removeCallbacks(progressUpdater);
						handler.postDelayed(progressUpdater, 100);
					}
				}
				playToggled = !playToggled;
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
				// Only user drags seek; the setProgress calls from progressUpdater and startPlayer
				// arrive with fromUser false, so they do not loop back into seekTo.
				if (mediaPlayer != null && fromUser) {
					mediaPlayer.seekTo(progressValue);
					int position = mediaPlayer.getCurrentPosition();
					long milliseconds = mediaPlayer.getDuration() - position;
					if (milliseconds != -1) {
						int minutes = (int) (milliseconds / 60000);
						int seconds = (int) ((milliseconds - (minutes * 60000)) / 1000);
						String minutesString = String.format(Locale.getDefault(), "-%02d:%02d", minutes, seconds);
						timeText.setText(minutesString);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		seekBar.getProgressDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);

		// Image source order: the message's medium URL, then the locally stored logo file, then
		// the bundled logo drawable.
		if (!TextUtils.isEmpty(message.getImageMediumUrl())) {
			ImageLoader.getInstance().displayImage(message.getImageMediumUrl(), photoView, imageLoadingListener);
		} else {
			File file = DimensionUtils.getLogoFile(this);
			if (file != null && file.exists()) {
				fromCache = true;
				ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), photoView, imageLoadingListener);
			} else {
				photoView.setImageResource(R.drawable.avatar_logo_big);
			}
		}

		if (message.getType_2() == MessageType.TEXT) {
			String text = message.getMessage();
			// Building messages get a fixed localized prefix in front of the remaining message
			// text.
			if (buildingMessage) {
				int i = 20;
				text = getString(R.string.message_viewer_activity_package_room_text) + (text != null ? text.substring(i) : "");
			}
			messageText.setText(text);
			messageText.setVisibility(View.VISIBLE);
			audioLayout.setVisibility(View.GONE);
		} else {

			// Voice messages take over audio routing, switching to communication mode with
			// speakerphone on after remembering the earlier speaker state for onDestroy.
			if (audioManager == null) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				originalSpeakerOn = audioManager.isSpeakerphoneOn();
				audioManager.setSpeakerphoneOn(true);
			}

			messageText.setVisibility(View.GONE);
			audioLayout.setVisibility(View.VISIBLE);

			File messageDir = new File(messagesDir, message.getId());
			messageDir.mkdirs();
			voiceFile = new File(messageDir, "voice.mp3");

			// A file left from an earlier visit enables playback at once; otherwise a download
			// starts only when the message carries a non-empty voice URL, and without one the
			// controls stay disabled.
			if (voiceFile.exists()) {
				setPlaybackEnabled(true);
			} else if (message.getVoiceUrl() != null && !TextUtils.isEmpty(message.getVoiceUrl().getUrl()) && !voiceFile.exists()) {
				voiceDownloader = new VoiceDataDownloader(message.getVoiceUrl().getUrl(), voiceFile);
				queueDownload(voiceDownloader, true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A non-null downloader has not reached onPostExecute, so its file is deleted here rather
		// than kept as a cached voice.mp3.
		if (voiceDownloader != null) {
			voiceDownloader.cancel(false);
			voiceDownloader = null;
			if (voiceFile != null && voiceFile.exists()) {
				Logger.debug("MessageViewerActivity", "removed voice message file: " + voiceFile.delete());
			}
		}

		// Restores the speaker state saved in onCreate and returns the audio mode to normal.
		if (audioManager != null) {
			audioManager.setSpeakerphoneOn(originalSpeakerOn);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are handled here only for voice messages, since audioManager is created only
		// for them; text messages get the default handling.
		if (audioManager != null && (message == null || message.getType_2() != MessageType.TEXT)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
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

	/**
	 * Creates and prepares a player for voiceFile, sets the seek bar range and shows the full
	 * duration as the countdown; it returns at once if a player already exists. Any setup error is
	 * logged, the half-built player is released and mediaPlayer is left null, which callers check.
	 */
	private void startPlayer() {

		try {
			if (mediaPlayer != null) {
				return;
			}
			mediaPlayer = new MediaPlayer();

			FileInputStream stream = new FileInputStream(voiceFile);
			try {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(stream.getFD());
			} finally {
				// The descriptor is handed to the player before the stream closes;
				// setDataSource(FileDescriptor) allows the caller to close it once the call
				// returns.
				stream.close();
			}
			mediaPlayer.prepare();
			// On completion the icon and seek bar reset and the label returns to the full
			// duration, ready for another start from the beginning.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playButton.setImageResource(R.drawable.ic_play);
					seekBar.setProgress(0);
					handler.removeCallbacks(progressUpdater);
					long milliseconds = mediaPlayer.getDuration();
					if (milliseconds != -1) {
						int minutes = (int) (milliseconds / 60000);
						int seconds = (int) ((milliseconds - (minutes * 60000)) / 1000);
						String minutesString = String.format(Locale.getDefault(), "-%02d:%02d", minutes, seconds);
						timeText.setText(minutesString);
					}
				}
			});

			long milliseconds = mediaPlayer.getDuration();
			seekBar.setMax((int) milliseconds);
			int position = mediaPlayer.getCurrentPosition();
			seekBar.setProgress(position);
			if (milliseconds != -1) {
				int minutes = (int) (milliseconds / 60000);
				int seconds = (int) ((milliseconds - (minutes * 60000)) / 1000);
				String minutesString = String.format(Locale.getDefault(), "-%02d:%02d", minutes, seconds);
				timeText.setText(minutesString);
			}
			handler.removeCallbacks(progressUpdater);
			// The updater posted here stops on its first run unless start is called within 100 ms,
			// because it only continues while playing.
			handler.postDelayed(progressUpdater, 100);

		} catch (NullPointerException | IllegalStateException | IOException | IllegalArgumentException | SecurityException e) {
			Logger.e("MessageViewerActivity/MediaPlayer:", "Exception: " + e.getMessage());
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			return;
		}
		mediaPlayer.setLooping(false);
	}

	/**
	 * Toggles the play button and seek bar together; enabling also prepares the player, so the
	 * seek bar maximum matches the clip duration.
	 */
	private void setPlaybackEnabled(boolean enabled) {
		if (playButton != null) {
			playButton.setEnabled(enabled);
			seekBar.setEnabled(enabled);

			if (enabled) {
				startPlayer();
			}
			if (mediaPlayer != null) {
				seekBar.setMax(mediaPlayer.getDuration());
			}

		}
	}

	@Override
	protected void onPause() {
		// After this release, the next play tap rebuilds the player through startPlayer, and
		// playback starts again from the beginning.
		if (mediaPlayer != null) {

			mediaPlayer.release();
			mediaPlayer = null;
			playButton.setImageResource(R.drawable.ic_play);
		}
		playToggled = false;
		super.onPause();
	}

	/**
	 * Downloads one URL to one file off the main thread and reports the result on the main thread.
	 */
	private class VoiceDataDownloader extends AsyncTask<Void, Void, Boolean> {

		private String url;
		File file;

		VoiceDataDownloader(String url, File file) {
			this.url = url;
			this.file = file;
			Logger.debug("MessageViewerActivity/VoiceDataDownloader: ", "object created");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return download(url, file);
		}

		/**
		 * Returns true only after an HTTP 200 response whose body has been copied into target;
		 * other status codes and I/O errors return false. The streams are closed in finally even
		 * on failure, and onPostExecute deletes the file for a false result.
		 */
		boolean download(String url, File target) {
			InputStream webIs = null;
			FileOutputStream fos = null;
			try {
				URL u = new URL(url);
				// The connection is wrapped by the performance-monitoring library before
				// connecting, so that library records the request.
				HttpURLConnection uc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
				uc.connect();
				int responseCode = uc.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					Logger.e("MessageViewerActivity/VoiceDataDownloader: ", "Wrong status code: " + responseCode);
					return false;
				}

				fos = new FileOutputStream(target);
				webIs = uc.getInputStream();

				byte[] buffer = new byte[1024];
				int numRead;
				while ((numRead = webIs.read(buffer)) > 0) {
					fos.write(buffer, 0, numRead);
				}
			} catch (IOException | IllegalStateException e) {
				Logger.e("MessageViewerActivity/VoiceDataDownloader: ", "I/O error", e);
				return false;
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException ignored) {
					}
				}

				if (webIs != null) {
					try {
						webIs.close();
					} catch (IOException ignored) {
					}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// Clears the reference in whichever slot registered this task, so onDestroy no longer
			// treats it as unfinished.
			if (voiceDownloader == this) {
				voiceDownloader = null;
			} else if (downloaders.contains(this)) {
				downloaders.remove(this);
			}

			// A failed or cancelled download removes its file, so a later visit does not find an
			// incomplete voice.mp3 and enable playback on it.
			if (!isCancelled() && success) {
				setPlaybackEnabled(true);
			} else if (file.exists()) {
				Logger.debug("MessageViewerActivity/VoiceDataDownloader: ", "removed voice message file: " + file.delete());
			}
		}
	}

	/**
	 * Downloads started through queueDownload with enqueue true, searched by target path so that
	 * two tasks do not write the same file.
	 */
	private List<VoiceDataDownloader> downloaders = new ArrayList<>();

	/**
	 * With enqueue true, an earlier task for the same file is cancelled and its file deleted
	 * before the new task is recorded and started. With enqueue false, an existing task for that
	 * path makes the call a no-op; otherwise the task runs without being recorded. AsyncTask
	 * allows one execute per instance.
	 */
	public void queueDownload(final VoiceDataDownloader downloader, boolean enqueue) {

		final String filePath = downloader.file.getAbsolutePath();
		for (VoiceDataDownloader d : downloaders) {
			final String currentFilePath = d.file.getAbsolutePath();
			if (currentFilePath.equals(filePath)) {
				if (!enqueue) {
					return;
				} else {
					d.cancel(false);
					if (d.file != null && d.file.exists()) {
						Logger.debug("MessageViewerActivity", "removed voice message file: " + d.file.delete());
					}
					break;
				}
			}
		}

		if (enqueue) {
			downloaders.add(downloader);
		}
		downloader.execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Message details screen", null);
	}

	/**
	 * Fits the loaded picture to the view's visible width by computing a starting zoom once the
	 * view has been laid out.
	 */
	private final ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
			if (photoView == null) {
				return;
			}
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final int height = loadedImage.getHeight();
			final int width = loadedImage.getWidth();

			// Posted so the measurement runs after layout, when getGlobalVisibleRect reports the
			// view's on-screen size.
			photoView.post(new Runnable() {
				@Override
				public void run() {

					double scale = 1;
					final Rect bounds = new Rect();
					photoView.getGlobalVisibleRect(bounds);

					// Example: an 800x600 bitmap in a visible area of 1080x1920 gives
					// croppedHeight 600*1080/800 = 810 and scale 810/1920, about 0.42; a ratio of
					// 1 or more is replaced by 0.9.
					final int croppedHeight = (int) (height * bounds.width() / width);
					scale = (float) croppedHeight / bounds.height();

					// A zero visible width means the view is not on screen, and the zoom is left
					// as it is.
					if (bounds.width() > 0) {

						if (scale >= 1) {
							scale = 0.9f;
						}
						photoView.b((float) scale, 1.0f, 2.0f);
						if (fromCache) {
							photoView.setScale((float) scale);
						}
					}
				}
			});
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

}
