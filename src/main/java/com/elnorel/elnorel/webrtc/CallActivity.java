/*
 * Full-screen activity that shows a panel's live video over a WebRTC peer connection, with a
 * signalling client carrying the negotiation. onCreate reads a token and panel JSON from the
 * intent, takes the peer client and its settings from a shared call session, parses the panel id
 * to build the signalling client, and then calls startCall to connect it. Most signalling and peer
 * callbacks are posted to the UI thread before they touch callState, peerClient or the views.
 * onStart and onStop resume and pause the stream and attach and detach the controls fragment.
 * finishCall is the single teardown path, and it sets the activity result from isConnected and
 * isErrored.
 */
package com.elnorel.elnorel.webrtc;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.dto.Panel;
import com.elnorel.elnorel.api.RetrofitSingleton;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoRenderer;

/**
 * Activity for peer connection call setup, call waiting and call view.
 */
public class CallActivity extends Activity
        implements SocketIoClient.Observer, PeerConnectionClient.Events, CallFragment.Listener {
    private static final String TAG = CallActivity.class.getSimpleName();

    // Permissions
    private static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET
    };

    /**
     * When true, onStart and onStop leave the peer stream alone; nothing in this class sets it to
     * true.
     */
    private boolean skipPeerCalls = false;

    /**
     * True between onStart and onStop; reportCriticalError tears the call down only while this is
     * false.
     */
    private boolean isForeground;
    private VideoFileRenderer fileRenderer;
    private CallFragment callFragment;
    private SurfaceViewRenderer videoView;
    /**
     * Each assignment is followed by stateChanged() on the new value.
     */
    private CallState callState;
    private CallSession callSession;

    // EGL and video renderers
    private EglBase eglBase;
    /**
     * Feeds frames to videoView once setSwappedFeeds sets its target; it is the only entry in
     * renderCallbacks, which is handed to createPeerConnection.
     */
    private final FrameProxy localRenderer = new FrameProxy();
    /**
     * Passed to createPeerConnection as the remote renderer; in this class its target is only ever
     * set to null, so each frame it gets is handed back through renderFrameDone.
     */
    private final FrameProxy remoteRenderer = new FrameProxy();
    private final List<VideoRenderer.Callbacks> renderCallbacks = new ArrayList<>();

    private PeerConnectionClient peerClient = null;
    private PeerConnectionClient.Parameters peerConfig = null;
    private SocketIoClient socketClient = null;
    private SessionParams sessionParams = null;
    private AudioRouter audioManager = null;

    /**
     * Set by onCallStarted and cleared by onCallEnded; it gates toggleFragmentVisibility and
     * decides RESULT_OK in finishCall.
     */
    private boolean isConnected;
    /**
     * Set once by reportError's posted runnable, so later errors are dropped; it also forces
     * RESULT_CANCELED.
     */
    private boolean isErrored;
    /**
     * Tracks whether the controls fragment is shown; it starts true because onStart adds the
     * fragment visible.
     */
    private boolean isSwapped = true;
    /**
     * Wall-clock milliseconds taken in startCall; for example, a start at 1000 and a connection at
     * 3500 logs delay=2500ms.
     */
    private long callStartTime = 0;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Set window styles for fullscreen-window size.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the call window appear over the lock screen, turn the screen on and keep it on, and
        // hide the status bar.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiFlags());
        // Must come after requestWindowFeature, which the platform rejects once content has been
        // set.
        setContentView(R.layout.activity_live_stream);

        final Intent intent = getIntent();

        // Extract the access token and panel JSON from the intent.
        final String token = intent.getStringExtra("com.elnorel.elnorel.webrtc.TOKEN");
        final String panelJson = intent.getStringExtra("com.elnorel.elnorel.webrtc.PANEL");

        videoView = (SurfaceViewRenderer) findViewById(R.id.fullscreen_video_view);
        // Created here but attached only in onStart.
        callFragment = CallFragment.newInstance(panelJson);

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFragmentVisibility();
            }
        };

        // Show/hide call control fragment on view click.
        videoView.setOnClickListener(listener);

        renderCallbacks.add(localRenderer);

        // Create video renderers.
        eglBase = EglBase.create();
        // Shares the EGL context that is later handed to createPeerConnection; null registers no
        // renderer event callbacks.
        videoView.init(eglBase.getEglBaseContext(), null);
        videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        videoView.setEnableHardwareScaler(true);

        // Points the local proxy at videoView with mirroring on; onCallConnected later calls this
        // with false.
        setSwappedFeeds(true /* isSwappedFeeds */);

        // A missing permission ends the activity with RESULT_CANCELED before the session and the
        // signalling client exist; onDestroy's finishCall still copes, because it skips the null
        // fields.
        boolean permissionsGranted = true;
        for (String permission : PERMISSIONS) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false;
                break;
            }
        }
        if (!permissionsGranted) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Set up the call session.
        callSession = CallSession.getInstance();
        // The peer client, its parameters and the session params are read from the shared session
        // after initialize, which receives this activity as its listener argument.
        callSession.initialize(getApplicationContext(), this);
        peerClient = callSession.peerClient;
        peerConfig = callSession.peerConfig;
        sessionParams = callSession.getSessionParams();
        isConnected = false;
        String panelId;
        // The panel is parsed only for its id. On an IOException finish() is requested but
        // execution goes on, and startCall then finds socketClient null and finishes again.
        try {
            Moshi moshi = RetrofitSingleton.INSTANCE.generateMoshi();
            JsonAdapter<Panel> adapter = moshi.adapter(Panel.class);
            Panel panel = adapter.fromJson(panelJson);
            panelId = panel.getId();
            socketClient = new SocketIoClient(this, this, token, panelId);
        }
        catch (IOException e) {
            e.printStackTrace();
            finish();
        }

        // Signalling responses later move this to CONNECTED, VIEWER, WAITING_FOR_PRESENTER or
        // STOPPED.
        callState = CallState.INITIAL;
        startCall();
    }

    // Activity interfaces
    @Override
    protected void onDestroy() {

        // Releases videoView and the peer connection before the EGL base that they were set up
        // with.
        finishCall();
        isForeground = false;
        eglBase.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the exit animation only when the activity is really closing, not on an
        // ordinary pause.
        if (this.isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Live view screen", null);
    }

    @Override
    public void onStart() {
        super.onStart();

        isForeground = true;

        // Resume the video stream.
        if (peerClient != null && !skipPeerCalls) {
            peerClient.startStream();
        }
        // Added on every start and removed in onStop, so the fragment is not attached twice.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.call_fragment_container, callFragment);
        ft.commit();
        // Registered on every start, as the fragment is, and unregistered in onStop.
        CallState.addListener(callFragment);
    }

    @Override
    public void onStop() {
        super.onStop();

        isForeground = false;

        // Pause the video stream.
        if (peerClient != null && !skipPeerCalls) {
            peerClient.stopStream();
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(callFragment);
        // Allows state loss because onStop can run after the state has been saved, when commit()
        // would throw.
        ft.commitAllowingStateLoss();
        CallState.removeListener(callFragment);
    }

    /**
     * Hides the navigation and status bars; on KitKat and later, sticky immersive mode hides them
     * again after a swipe reveals them.
     */
    @TargetApi(19)
    private static int getSystemUiFlags() {
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        return flags;
    }

    /**
     * Always false, so createVideoCapturer always takes the Camera1 path.
     */
    private boolean useCamera2() {
        return false;
    }

    private boolean isCaptureEnabled() {
        return callSession.isCaptureEnabled();
    }

    /**
     * Tries front-facing cameras first and then the rest, returning the first capturer that is
     * created; null passes no camera event handler, and null is returned when no device yields a
     * capturer.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logger.debug(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logger.debug(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logger.debug(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logger.debug(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * On the Camera2 path a disabled capture returns null before any camera is opened; on the
     * Camera1 path the flag is instead passed to the enumerator's constructor.
     */
    private VideoCapturer createVideoCapturer() {
        final VideoCapturer videoCapturer;
        if (useCamera2()) {
            if (!isCaptureEnabled()) {
                return null;
            }

            Logger.debug(TAG, "Creating capturer using camera2 API.");
            videoCapturer = createCameraCapturer(new Camera2Enumerator(this));
        }
        else {
            Logger.debug(TAG, "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(isCaptureEnabled()));
        }
        // reportError posts the failure, and the caller, onEvent2, passes the null capturer on to
        // createPeerConnection.
        if (videoCapturer == null) {
            reportError("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    // Should be called from UI thread
    private void setSwappedFeeds(boolean isSwappedFeeds) {
        // The target is always videoView; the flag controls only mirroring.
        Logger.debug(TAG, "setSwappedFeeds: " + isSwappedFeeds);
        localRenderer.setTarget(videoView);
        videoView.setMirror(isSwappedFeeds);
    }

    /**
     * Needs the socketClient built in onCreate; connect() starts signalling, and its
     * onSocketConnected callback sends the join. The audio router created afterwards only logs
     * device changes here.
     */
    private void startCall() {
        if (socketClient == null) {
            Logger.error(TAG, "socketIoClient client is not allocated for a call.");
            finish();
            return;
        }
        callStartTime = System.currentTimeMillis();

        // Start room connection.
        socketClient.connect();

        // Create the audio manager.
        audioManager = AudioRouter.create(getApplicationContext());
        Logger.debug(TAG, "Starting the audio manager...");
        audioManager.setListener(new AudioRouter.AudioRouterListener() {
            // This method will be called each time the audio state (number and
            // type of devices) has been changed.
            @Override
            public void onAudioDevicesChanged(
                    final AudioRouter.AudioDevice audioDevice, final Set<AudioRouter.AudioDevice> availableAudioDevices) {
                CallActivity.this.onAudioDevicesChanged(audioDevice, availableAudioDevices);
            }
        });
    }

    // Helper functions.
    private void toggleFragmentVisibility() {
        // Does nothing until the call is connected, or while the fragment is detached between
        // onStop and onStart.
        if (!isConnected || !callFragment.isAdded()) {
            return;
        }

        // Show/hide call control fragment
        isSwapped = !isSwapped;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (isSwapped) {
            ft.show(callFragment);
        }
        else {
            ft.hide(callFragment);
        }

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    /**
     * Each resource is released only if it is set, and then nulled, so a second call, such as
     * onDestroy after finish(), does not release anything twice.
     */
    private void finishCall() {
        isForeground = false;
        // Targets are cleared first so that frames arriving during teardown are dropped instead of
        // drawn into a released view.
        localRenderer.setTarget(null);
        remoteRenderer.setTarget(null);
        if (socketClient != null) {
            socketClient.disconnect();
            socketClient = null;
        }
        if (peerClient != null) {
            peerClient.close();
            peerClient = null;
        }
        if (fileRenderer != null) {
            fileRenderer.release();
            fileRenderer = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (audioManager != null) {
            audioManager.close();
            audioManager = null;
        }
        // OK only when isConnected is true and isErrored is false; onCallEnded clears isConnected
        // before calling here, so a call ended that way returns CANCELED.
        if (isConnected && !isErrored) {
            setResult(RESULT_OK);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void onCallConnected() {
        final long delta = System.currentTimeMillis() - callStartTime;
        Logger.info(TAG, "Call connected: delay=" + delta + "ms");
        // Ignores a connection that arrives after teardown, when peerClient is null, or after an
        // error; otherwise mirroring is switched off.
        if (peerClient == null || isErrored) {
            Logger.warning(TAG, "Call is connected in closed or error state");
            return;
        }

        setSwappedFeeds(false /* isSwappedFeeds */);
    }

    /**
     * Safe to call from any thread because the work is posted; only the first error gets through,
     * since isErrored is set before the critical handler runs.
     */
    private void reportError(final String description) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isErrored) {
                    isErrored = true;
                    reportCriticalError(description);
                }
            }
        });
    }

    /**
     * Ends the call only while the activity is not in the foreground; while it is visible the
     * error is only recorded in isErrored.
     */
    private void reportCriticalError(String description) {
        if (!isForeground) {
            Logger.error(TAG, "Critical error: " + description);
            finishCall();
        }
    }

    /**
     * Called when audio devices have been added or removed.
     */
    private void onAudioDevicesChanged(
            AudioRouter.AudioDevice currentAudioDevice, Set<AudioRouter.AudioDevice> availableAudioDevices) {
        Logger.debug(TAG, "onAudioManagerDevicesChanged: " + availableAudioDevices
                + ", "
                + "selected: " + currentAudioDevice);
    }

    /**
     * Any response other than "accepted" leaves the state unchanged; on acceptance the state
     * becomes CONNECTED, the stream starts and this side becomes the initiator.
     */
    @Override
    public void onConnectResponse2(final String response) {
        Logger.info(TAG, "onConnectResponse(), received response: " + response);
        runOnUiThread(new Runnable() {@Override
        public void run() {
            if (response.equals("accepted")) {
                callState = CallState.CONNECTED;
                callState.stateChanged();
                peerClient.startStream();
                peerClient.setInitiator(true);
            }
        }
        });
    }

    @Override
    public void onViewerResponse2(final String response, final String sdpAnswer) {
        Logger.info(TAG, "onViewerResponse()");
        Logger.info(TAG, "onViewerResponse, received response: " + response);
        Logger.info(TAG, "onViewerResponse, received sdpAnswer: " + sdpAnswer);
        runOnUiThread(new Runnable() {@Override
        public void run() {
            if (response.equals("accepted")) {
                callState = CallState.VIEWER;
                callState.stateChanged();
                final SessionDescription sdp = new SessionDescription(
                        SessionDescription.Type.ANSWER, sdpAnswer);
                // Without a peer client the activity finishes and the answer is discarded.
                if (peerClient == null) {
                    Logger.error(TAG, "Received remote SDP for non-initilized peer connection.");
                    finish();
                    return;
                }
                peerClient.setRemoteDescription(sdp);
                peerClient.stopStream();
                peerClient.setInitiator(false);
            }
            else {
                callState = CallState.STOPPED;
                callState.stateChanged();
            }
        }
        });
    }

    /**
     * The STOPPED state is published before teardown so that listeners see it.
     */
    @Override
    public void onStopCommunication2() {
        Logger.info(TAG, "onStopCommunication()");
        runOnUiThread(new Runnable() {@Override
        public void run() {
            callState = CallState.STOPPED;
            callState.stateChanged();
            finishCall();
        }
        });
    }

    /**
     * presenterReady builds the peer connection and sends an offer; any other event marks
     * WAITING_FOR_PRESENTER unless the state is already CONNECTED.
     */
    @Override
    public void onEvent2(final String eventName) {
        Logger.info(TAG, "onEvent(), event name: " + eventName);
        runOnUiThread(new Runnable() {@Override
        public void run() {
            if (eventName.equals("presenterReady")) {
                // Start sending audio and video from portable device.
                final VideoCapturer videoCapturer = peerConfig.videoEnabled ? createVideoCapturer() : null;
                // Remote frames go to remoteRenderer and local frames to renderCallbacks; the
                // offer is created on the same connection straight afterwards.
                peerClient.createPeerConnection(eglBase.getEglBaseContext(), remoteRenderer,
                        renderCallbacks, videoCapturer, sessionParams);
                peerClient.createOffer();
            }
            else if (callState != CallState.CONNECTED) {
                callState = CallState.WAITING_FOR_PRESENTER;
                callState.stateChanged();
            }
        }
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // Local candidates reach the server only while the signalling client exists; after
        // finishCall they are dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (socketClient != null) {
                    socketClient.sendIceCandidate(candidate);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removed candidates are not forwarded to the signalling server.
                if (socketClient != null) {
                }
            }
        });
    }

    /**
     * Empty, so a peer hangup by itself does not end the call.
     */
    @Override
    public void onPeerHangup() {
    }

    @Override
    public void onCallEnded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isConnected = false;
                finishCall();
            }
        });
    }

    @Override
    public void onCallStarted() {
        // Marks the call connected, which enables the control toggle and an OK result, before
        // reporting the connection.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isConnected = true;
                onCallConnected();
            }
        });
    }

    @Override
    public void onSocketConnected() {
        Logger.info(TAG, "onConnect()");
        // Sends the join once the socket is up, which leads to the connect and viewer responses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                socketClient.sendJoin();
            }
        });
    }

    @Override
    public void onSocketError(final String message) {
        // Not posted here, because reportError posts its own work.
        reportError(message);
    }

    @Override
    public void onStopRequested() {
        // Unlike most callbacks here, this calls finishCall directly instead of posting it.
        finishCall();
    }

    @Override
    public void onRemoteDescription(final SessionDescription sessionDescription) {
        // The description is sent to the server as the answer; the bitrate cap is applied only
        // when maxBitrate is positive, so 0 leaves the bitrate untouched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (socketClient != null) {
                    socketClient.sendAnswer(sessionDescription.description);
                }
                if (peerConfig.maxBitrate > 0) {
                    Logger.debug(TAG, "Set video maximum bitrate: " + peerConfig.maxBitrate);
                    peerClient.setMaxVideoBitrate(peerConfig.maxBitrate);
                }
            }
        });
    }

    @Override
    public void onIceCandidateReceived(final JSONObject jsonCandidate) {
        Logger.info(TAG, "SocketIoClient.Observer onIceCandidate()");
        Logger.info(TAG, "Candidate received: " + jsonCandidate);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String sdpMid = jsonCandidate.getString("sdpMid");
                    final int sdpMLineIndex = jsonCandidate.getInt("sdpMLineIndex");
                    final String candidateSdp = jsonCandidate.getString("candidate");
                    final IceCandidate candidate = new IceCandidate(
                            sdpMid, sdpMLineIndex, candidateSdp);
                    // Checked after parsing; without a peer client the activity finishes.
                    if (peerClient == null) {
                        Logger.error(TAG, "Received ICE candidate for a non-initialized peer connection.");
                        finish();
                        return;
                    }
                    peerClient.addRemoteIceCandidate(candidate);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDisconnected() {
        Logger.info(TAG, "onDisconnect()");
        runOnUiThread(new Runnable() {@Override
        public void run() {
            callState = CallState.STOPPED;
            callState.stateChanged();
            finishCall();
        }
        });
    }

    @Override
    public void onErrorReceived(final String description) {
        Logger.error(TAG, "onError()");
        // reportError posts again, so the error handling runs on a later pass of the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reportError(description);
            }
        });
    }

    @Override
    public void setScalingType(final RendererCommon.ScalingType scalingType) {
        // requestLayout makes the view lay out again using the new scaling type.
        videoView.setScalingType(scalingType);
        videoView.requestLayout();
    }

    /**
     * Forwards frames to a replaceable target renderer and drops them while no
     * target is set.
     */
    private class FrameProxy implements VideoRenderer.Callbacks {

        /**
         * Both setTarget and renderFrame hold the instance lock, so once setTarget(null) returns,
         * no frame is still being passed to the old target.
         */
        private VideoRenderer.Callbacks target;

        synchronized public void setTarget(VideoRenderer.Callbacks target) {
            this.target = target;
        }

        @Override
        synchronized public void renderFrame(VideoRenderer.I420Frame frame) {
            // A dropped frame is still handed back through renderFrameDone so the library can
            // release it.
            if (target == null) {
                Logger.debug(TAG, "Dropping frame in proxy because target is null.");
                VideoRenderer.renderFrameDone(frame);
                return;
            }

            target.renderFrame(frame);
        }
    }
}
