/*
 * Holds a lock's configurable settings and converts them to and from the short values exchanged
 * with the lock, with each setting tracked by a UnityParameterIndex. A settings object is filled
 * from a map of raw values, through the setters, or by mergeFrom. Each setter records its index in
 * activeIndices, and toMap encodes only the requested indices that were recorded. The nested enums
 * and classes implement UnitySettingValue to supply each option's raw value. Their from methods
 * map raw values back and fall back to a default for unknown input.
 */
package com.tallevo.ble2.proto;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class UnitySettings {
    static final Logger LOG = LoggerFactory.getLogger(UnitySettings.class);
    /**
     * Marks an integer setting that has not been set; checkValue does not let it overwrite a value
     * that has been set.
     */
    private static final int UNINITIALIZED = -129;
    /**
     * Records which settings hold a loaded value. toMap and containsIndex consult it, and fields
     * whose index is absent hold only the defaults below.
     */
    private final Set<UnityParameterIndex> activeIndices = EnumSet.noneOf(UnityParameterIndex.class);
    private UnityVolume volume = UnityVolume.SILENT;
    private UnityLanguage language = UnityLanguage.ENGLISH;
    private int shutdownTiming = UNINITIALIZED;
    private int wrongCodeLimit = UNINITIALIZED;
    private UnityOperatingMode operatingMode = UnityOperatingMode.NORMAL;
    /**
     * Null until set; the is...Enabled getters report null as false.
     */
    private Boolean indicatorLight = null;
    private Boolean oneTouchLock = null;

    public UnitySettings() {
    }

    /**
     * Decodes raw values keyed by parameter through the matching setter, so each decoded key is
     * marked loaded, and keys outside the handled cases are skipped. For example VOLUME=2 yields
     * LOW, and INDICATOR_LIGHT=255 enables the light while any other value disables it.
     */
    public UnitySettings(Map<UnityParameterIndex, Short> initialValues) {
        for (Map.Entry<UnityParameterIndex, Short> entry : initialValues.entrySet()) {
            short beValue = entry.getValue();

            switch (entry.getKey()) {
                case VOLUME:
                    setVolume(UnityVolume.from(beValue));
                    break;
                case LANGUAGE:
                    setLanguage(UnityLanguage.from(beValue));
                    break;
                case SHUTDOWN_TIMER:
                    setShutdownTiming(beValue);
                    break;
                case WRONG_CODE:
                    setWrongCodeLimit(beValue);
                    break;
                case OPERATING_MODE:
                    setOperatingMode(UnityOperatingMode.from(beValue));
                    break;
                case INDICATOR_LIGHT:
                    setIndicatorLight(fromLockCommValue(beValue));
                    break;
                case ONE_TOUCH_LOCK:
                    setOneTouchLock(fromLockCommValue(beValue));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the new value unless it is the sentinel and the current value is already set. For
     * example current 30 and new -129 gives 30, current -129 and new 60 gives 60, and current 30
     * and new 60 gives 60.
     */
    private static int checkValue(int currentValue, int newValue) {
        if (currentValue == UNINITIALIZED || newValue != UNINITIALIZED) {
            return newValue;
        }
        return currentValue;
    }

    /**
     * Enum counterpart: a null new value keeps the current one, otherwise the new value wins, and
     * if both are null the result is null.
     */
    private static <T extends Enum<T>> T checkValue(Enum<T> currentValue, Enum<T> newValue) {
        if (currentValue == null || newValue == null) {
            return (T) (currentValue != null ? currentValue : newValue);
        }
        return (T) newValue;
    }

    /**
     * Only 255 counts as enabled; 0, 1 or any other value decodes to false.
     */
    private static boolean fromLockCommValue(short bleValue) {
        return bleValue == 255;
    }

    private static short toLockCommValue(boolean enabled) {
        return enabled ? (short) 255 : (short) 0;
    }

    public @Nullable
    UnityLanguage getLanguage() {
        return this.language;
    }

    /**
     * Returns the tracking set itself rather than a copy, so changes made by the caller affect
     * toMap and containsIndex.
     */
    public Set<UnityParameterIndex> getLoadedIndices() {
        return this.activeIndices;
    }

    public @Nullable
    UnityOperatingMode getOperatingMode() {
        return this.operatingMode;
    }

    /**
     * Holds the sentinel until a value has been set.
     */
    @IntRange(from = 10, to = 180)
    public int getShutdownTiming() {
        return this.shutdownTiming;
    }

    public @Nullable
    UnityVolume getVolume() {
        return this.volume;
    }

    @IntRange(from = 3, to = 10)
    public int getWrongCodeLimit() {
        return this.wrongCodeLimit;
    }

    /**
     * A setting never set reads as false, the same as one explicitly disabled; use containsIndex
     * to tell them apart.
     */
    public boolean isIndicatorLightEnabled() {
        Boolean bool = this.indicatorLight;
        return bool != null && bool;
    }

    public boolean isOneTouchLockEnabled() {
        Boolean bool = this.oneTouchLock;
        return bool != null && bool;
    }

    /**
     * Copies only the settings the other object has loaded, going through the setters so each
     * copied index also becomes loaded here. Settings the other object lacks are left untouched,
     * and null enum values in the source do not overwrite ours because the setters pass through
     * checkValue.
     */
    public void mergeFrom(UnitySettings unitySettings) {
        for (UnityParameterIndex index : unitySettings.activeIndices) {
            switch (index) {
                case VOLUME:
                    setVolume(unitySettings.getVolume());
                    break;
                case LANGUAGE:
                    setLanguage(unitySettings.getLanguage());
                    break;
                case SHUTDOWN_TIMER:
                    setShutdownTiming(unitySettings.getShutdownTiming());
                    break;
                case WRONG_CODE:
                    setWrongCodeLimit(unitySettings.getWrongCodeLimit());
                    break;
                case OPERATING_MODE:
                    setOperatingMode(unitySettings.getOperatingMode());
                    break;
                case INDICATOR_LIGHT:
                    setIndicatorLight(unitySettings.isIndicatorLightEnabled());
                    break;
                case ONE_TOUCH_LOCK:
                    setOneTouchLock(unitySettings.isOneTouchLockEnabled());
                    break;
            }
        }
    }

    public void setIndicatorLight(boolean indicatorLight) {
        this.indicatorLight = indicatorLight;
        this.activeIndices.add(UnityParameterIndex.INDICATOR_LIGHT);
    }

    /**
     * Passing null keeps the current language but still marks it loaded; setOperatingMode and
     * setVolume behave the same way.
     */
    public void setLanguage(UnityLanguage unityLanguage) {
        this.language = (UnityLanguage) checkValue(this.language, unityLanguage);
        this.activeIndices.add(UnityParameterIndex.LANGUAGE);
    }

    public void setOneTouchLock(boolean oneTouchLock) {
        this.oneTouchLock = oneTouchLock;
        this.activeIndices.add(UnityParameterIndex.ONE_TOUCH_LOCK);
    }

    public void setOperatingMode(UnityOperatingMode unityOperatingMode) {
        this.operatingMode = (UnityOperatingMode) checkValue(this.operatingMode, unityOperatingMode);
        this.activeIndices.add(UnityParameterIndex.OPERATING_MODE);
    }

    /**
     * The value is stored as given because the range is only an annotation, and passing the
     * sentinel keeps any earlier value.
     */
    public void setShutdownTiming(@IntRange(from = 10, to = 180) int i) {
        this.shutdownTiming = checkValue(this.shutdownTiming, i);
        this.activeIndices.add(UnityParameterIndex.SHUTDOWN_TIMER);
    }

    public void setVolume(UnityVolume unityVolume) {
        this.volume = (UnityVolume) checkValue(this.volume, unityVolume);
        this.activeIndices.add(UnityParameterIndex.VOLUME);
    }

    public void setWrongCodeLimit(@IntRange(from = 3, to = 10) int i) {
        this.wrongCodeLimit = checkValue(this.wrongCodeLimit, i);
        this.activeIndices.add(UnityParameterIndex.WRONG_CODE);
    }

    /**
     * Encodes the requested settings into raw lock values and skips, with a warning, any index not
     * loaded, so the result may hold fewer keys than requested. For example, with volume LOW and
     * one-touch lock on both loaded, requesting VOLUME, ONE_TOUCH_LOCK and LANGUAGE yields
     * VOLUME=2 and ONE_TOUCH_LOCK=255, and logs a warning for LANGUAGE.
     */
    public Map<UnityParameterIndex, Short> toMap(Set<UnityParameterIndex> set) {
        EnumMap<UnityParameterIndex, Short> enumMap = new EnumMap<>(UnityParameterIndex.class);
        for (UnityParameterIndex unityParameterIndex : set) {
            if (!this.activeIndices.contains(unityParameterIndex)) {
                LOG.warn("Error toMap()- requested key {} but it hasn't been loaded!", unityParameterIndex);
                continue;
            }
            short lockCommValue;
            switch (unityParameterIndex) {
                case VOLUME:
                    lockCommValue = this.volume.getLockCommValue();
                    break;
                case LANGUAGE:
                    lockCommValue = this.language.getLockCommValue();
                    break;
                case SHUTDOWN_TIMER:
                    // Integer settings are narrowed to short; values within the annotated ranges
                    // fit unchanged.
                    lockCommValue = (short) this.shutdownTiming;
                    break;
                case WRONG_CODE:
                    lockCommValue = (short) this.wrongCodeLimit;
                    break;
                case OPERATING_MODE:
                    lockCommValue = this.operatingMode.getLockCommValue();
                    break;
                case INDICATOR_LIGHT:
                    // This unboxing is reached only after the setter has stored a value, since the
                    // loaded check above has passed.
                    lockCommValue = toLockCommValue(this.indicatorLight);
                    break;
                case ONE_TOUCH_LOCK:
                    lockCommValue = toLockCommValue(this.oneTouchLock);
                    break;
                // Indices with no encoding are left out of the map.
                default:
                    continue;
            }
            enumMap.put(unityParameterIndex, Short.valueOf(lockCommValue));
        }
        return enumMap;
    }

    @Override
    @NonNull
    public String toString() {
        return "UnitySettings{activeIndices=" + this.activeIndices + ", volume=" + this.volume + ", language=" + this.language + ", shutdownTiming=" + this.shutdownTiming + ", wrongCodeLimit=" + this.wrongCodeLimit + ", operatingMode=" + this.operatingMode + ", indicatorLight=" + this.indicatorLight + ", oneTouchLock=" + this.oneTouchLock + '}';
    }

    public boolean containsIndex(UnityParameterIndex unityParameterIndex) {
        Set<UnityParameterIndex> set = this.activeIndices;
        return set != null && set.contains(unityParameterIndex);
    }

    /**
     * True only if every requested index is loaded; an empty request gives true.
     */
    public boolean containsIndex(Set<UnityParameterIndex> set) {
        Set<UnityParameterIndex> set2 = this.activeIndices;
        return set2 != null && set2.containsAll(set);
    }

    public enum UnityLanguage implements UnitySettingValue {
        ENGLISH((byte) 1),
        SPANISH((byte) 2),
        FRENCH((byte) 3);

        private final byte lockCommValue;

        private UnityLanguage(byte b) {
            this.lockCommValue = b;
        }

        public static UnityLanguage from(short s) {
            // Unknown codes fall back to ENGLISH, so 0 and 7 both give ENGLISH while 2 gives
            // SPANISH.
            return s != 2 ? s != 3 ? ENGLISH : FRENCH : SPANISH;
        }

        @Override
        public short getLockCommValue() {
            return this.lockCommValue;
        }
    }

    public enum UnityVolume implements UnitySettingValue {
        HIGH((byte) 1),
        LOW((byte) 2),
        SILENT((byte) 3);

        private final byte lockCommValue;

        private UnityVolume(byte b) {
            this.lockCommValue = b;
        }

        public static UnityVolume from(short s) {
            // Anything but 1 or 2 decodes to SILENT, so 3 and out-of-range codes alike give
            // SILENT.
            return s != 1 ? s != 2 ? SILENT : LOW : HIGH;
        }

        @Override
        public short getLockCommValue() {
            return this.lockCommValue;
        }

        @Override
        public String toString() {
            return "{name=" + name() + ", lockCommValue=" + this.lockCommValue + '}';
        }
    }

    /**
     * Wraps a single on/off value, encoded as 255 or 0 in the same way as the one-touch-lock
     * setting.
     */
    public static class OneTouchLock implements UnitySettingValue {
        private final boolean settingValue;

        public OneTouchLock(boolean settingValue) {
            this.settingValue = settingValue;
        }

        @Override
        public short getLockCommValue() {
            return UnitySettings.toLockCommValue(this.settingValue);
        }
    }

    /**
     * Always encodes as enabled, that is 255.
     */
    public static class UnityHandingLock implements UnitySettingValue {
        @Override
        public short getLockCommValue() {
            return UnitySettings.toLockCommValue(true);
        }
    }

    public enum UnityOperatingMode implements UnitySettingValue {
        NORMAL((byte) 0),
        VACATION((byte) 1),
        PRIVACY((byte) 2);

        private final byte lockCommValue;

        private UnityOperatingMode(byte b) {
            this.lockCommValue = b;
        }

        public static UnityOperatingMode from(short s) {
            // Unknown codes fall back to NORMAL, so 0 and 9 both give NORMAL.
            return s != 1 ? s != 2 ? NORMAL : PRIVACY : VACATION;
        }

        @Override
        public final short getLockCommValue() {
            return this.lockCommValue;
        }

        @Override
        @NonNull
        public String toString() {
            int ordinal = ordinal();
            return ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? "Unknown" : "PRIVACY" : "VACATION" : "NORMAL";
        }
    }

    /**
     * Common contract that lets each option report the raw value sent to the lock.
     */
    public interface UnitySettingValue {
        short getLockCommValue();
    }
}
