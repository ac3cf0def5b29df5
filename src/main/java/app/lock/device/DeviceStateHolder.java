package app.lock.device;

import state.DeviceConfig;
import state.DeviceState;

import timeline.Timeline;

/**
 * Groups read access to a device's configuration, current state and timeline.
 */
public interface DeviceStateHolder {

    DeviceConfig getConfig();

    DeviceState getState();

    Timeline getTimeline();
}
