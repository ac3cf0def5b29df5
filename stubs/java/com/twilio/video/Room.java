// Stand-in for the Twilio Video Android SDK (com.twilio:video-android), which the registry does not
// serve: a video room with its state and participants. Nothing connects to Twilio's servers here;
// the room connects (see Video.connect), and disconnect moves it to DISCONNECTED; each tells its listener.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class Room {
    public enum State { CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED }

    /** Receives the room's connection and participant events. */
    public interface Listener {
        void onConnected(Room room);
        void onConnectFailure(Room room, TwilioException twilioException);
        void onReconnecting(Room room, TwilioException twilioException);
        void onReconnected(Room room);
        void onDisconnected(Room room, TwilioException twilioException);
        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);
        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);
        void onRecordingStarted(Room room);
        void onRecordingStopped(Room room);
    }

    private final String name;
    private final Listener listener;
    private final List<RemoteParticipant> remoteParticipants = new ArrayList<>();
    private State state = State.CONNECTING;

    public Room(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(remoteParticipants);
    }

    void connected() {
        synchronized (this) {
            if (state != State.CONNECTING) return;
            state = State.CONNECTED;
        }
        if (listener != null) listener.onConnected(this);
    }

    public void disconnect() {
        synchronized (this) {
            if (state == State.DISCONNECTED) return;
            state = State.DISCONNECTED;
            remoteParticipants.clear();
        }
        if (listener != null) listener.onDisconnected(this, null);
    }
}
