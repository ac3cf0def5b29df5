package com.tallevo.ble2.proto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A legacy lock's answer to the OTA status query, which comes in several "OTA_QueryStatus"
 * packets. Each packet's payload names its part ("part" of "parts") and carries the asset's CRC,
 * the cluster the lock expects next, and for some slices their CRC and the slivers (64 a slice,
 * numbered across the image) still missing. The answer is complete once every part has come.
 */
public class OtaStatusResponse {
    private final Set<Integer> partsReceived = new HashSet<>();
    private final Map<Integer, Long> sliceCrcs = new HashMap<>();
    private final Map<Integer, ArrayList<Integer>> missingSlivers = new HashMap<>();
    private int partCount = -1;
    private long assetCrc;
    private int currentCluster;

    public synchronized void addResponse(JSONObject packet) throws JSONException {
        final JSONObject payload = packet.getJSONObject("payload");
        partCount = payload.optInt("parts", 1);
        partsReceived.add(payload.optInt("part", 0));
        if (payload.has("assetCrc")) {
            assetCrc = payload.getLong("assetCrc");
        }
        if (payload.has("currentCluster")) {
            currentCluster = payload.getInt("currentCluster");
        }
        final JSONArray slices = payload.optJSONArray("slices");
        for (int i = 0; slices != null && i < slices.length(); i++) {
            final JSONObject slice = slices.getJSONObject(i);
            final int index = slice.getInt("index");
            sliceCrcs.put(index, slice.getLong("crc"));
            final ArrayList<Integer> missing = new ArrayList<>();
            final JSONArray slivers = slice.optJSONArray("missingSlivers");
            for (int j = 0; slivers != null && j < slivers.length(); j++) {
                missing.add(slivers.getInt(j));
            }
            missingSlivers.put(index, missing);
        }
    }

    public synchronized boolean isComplete() {
        return partCount >= 0 && partsReceived.size() >= partCount;
    }

    public long getAssetCrc() {
        return assetCrc;
    }

    public int getCurrentCluster() {
        return currentCluster;
    }

    /** A slice that the lock did not report has CRC 0. */
    public long getCrcForSlice(int slice) {
        final Long crc = sliceCrcs.get(slice);
        return crc == null ? 0 : crc;
    }

    /** A slice that the lock did not report misses all its 64 slivers. */
    public ArrayList<Integer> getMissingSlivers(int slice) {
        final ArrayList<Integer> missing = missingSlivers.get(slice);
        if (missing != null) {
            return new ArrayList<>(missing);
        }
        final ArrayList<Integer> all = new ArrayList<>();
        for (int sliver = slice * 64; sliver < (slice + 1) * 64; sliver++) {
            all.add(sliver);
        }
        return all;
    }
}
