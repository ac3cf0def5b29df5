/*
 * Keeps app data in the private SharedPreferences file "recent", serialized to JSON with the Moshi
 * instance from RetrofitSingleton: the key chain list under "vk", door event logs, and feedback
 * chat messages. The key chain list also lives in memory in vkList. getVkList refills vkList from
 * the stored JSON when it is empty, and saveVkList writes it back to storage. Every method reaches
 * storage through getPreferences, which opens the file from the application context on first use
 * if initPreferences has not been called. The Async methods run the same work on a new thread each
 * call and return at once.
 */
package app.cache2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnorel.elnorel.ElnoRelApplication;
import com.elnorel.elnorel.model.dto.Door;
import com.elnorel.elnorel.model.dto.KeyChain;
import com.elnorel.elnorel.network.rest.RetrofitSingleton;
import com.squareup.moshi.Types;

import app.support.Logger2;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import moe.banana.jsonapi2.ArrayDocument;

import feedback.FeedbackMessage;

public abstract class CacheManager {
    /**
     * Opened once by initPreferences; stays null until the first call to it or to getPreferences.
     */
    private static SharedPreferences preferences;
    /**
     * Set by setDoorEventLogs, and set to null by clearDoorEventLogs.
     */
    private static List<Door> doorEventLogs;
    /**
     * In-memory key chain cache; when this list is empty, getVkList falls back to the "vk" entry
     * in storage.
     */
    private static ArrayDocument<KeyChain> vkList = new ArrayDocument<>();

    /**
     * Empties the memory list in place, so callers holding the object from getVkList see it empty
     * too, then drops the stored copy.
     */
    public static void clearVkCache() {
        vkList.clear();
        getPreferences().edit().remove("vk").apply();
    }

    static void notifyCacheUpdated(ArrayDocument<KeyChain> arrayDocument) {
        saveVkList(arrayDocument);
    }

    public static void saveVkListAsync(final ArrayDocument<KeyChain> arrayDocument) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                CacheManager.notifyCacheUpdated(arrayDocument);
            }
        }).start();
    }

    /**
     * Uses commit, so the whole file is cleared synchronously before returning; vkList and
     * doorEventLogs in memory are left as they are.
     */
    public static void clearAllPreferences() {
        getPreferences().edit().clear().commit();
    }

    private static void saveVkList(ArrayDocument<KeyChain> arrayDocument) {
        // arrayDocument2 is built from the given document and then gets its items added; its array
        // form is what is written under "vk".
        ArrayDocument arrayDocument2 = new ArrayDocument<>(arrayDocument);
        arrayDocument2.addAll(arrayDocument);
        SharedPreferences.Editor editorEdit = getPreferences().edit();
        editorEdit.putString("vk", RetrofitSingleton.INSTANCE.generateMoshi().adapter(Types.newParameterizedType(ArrayDocument.class, KeyChain.class)).toJson(arrayDocument2.asArrayDocument()));
        editorEdit.apply();
        // The key chains move to the in-memory list with the resources that their relationships name.
        if (arrayDocument != vkList) {
            vkList.getIncluded().addAll(arrayDocument2.getIncluded());
            vkList.addAll(arrayDocument2);
        }
    }

    /**
     * Stores the list as JSON and keeps the same reference in memory; apply writes to disk in the
     * background.
     */
    public static void setDoorEventLogs(List<Door> list) {
        SharedPreferences.Editor editorEdit = getPreferences().edit();
        editorEdit.putString("door_event_logs", RetrofitSingleton.INSTANCE.generateMoshi().adapter(Types.newParameterizedType(List.class, Door.class)).toJson(list));
        editorEdit.apply();
        doorEventLogs = list;
    }

    public static void clearDoorEventLogs() {
        setDoorEventLogs(null);
    }

    public static void addKeyChain(KeyChain keyChain) {
        // getVkList may load the list from storage, or return null when nothing is cached; in that
        // case a fresh document is started.
        ArrayDocument<KeyChain> vkList2 = getVkList();
        if (vkList2 == null) {
            vkList2 = new ArrayDocument<>();
        }
        // contains relies on KeyChain equality; a chain already present leaves storage untouched.
        if (vkList2.contains(keyChain)) {
            return;
        }
        vkList2.add(keyChain);
        // When vkList2 is the in-memory list, saveVkList only writes it; a fresh document from the
        // null case is also appended to vkList.
        saveVkList(vkList2);
    }

    public static void clearVkListAsync() {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Clearing the returned object also empties vkList, because getVkList returns or
                // installs that same object; saving it then writes an empty list.
                ArrayDocument vkList2 = CacheManager.getVkList();
                if (vkList2 != null) {
                    vkList2.clear();
                    CacheManager.notifyCacheUpdated(vkList2);
                }
            }
        }).start();
    }

    /**
     * Returns true only when a matching chain was found and removed, and rewrites storage only in
     * that case; returns false when no list is cached.
     */
    public static boolean removeKeyChain(KeyChain keyChain) {
        ArrayDocument<KeyChain> vkList2 = getVkList();
        if (vkList2 == null) {
            return false;
        }
        boolean zRemove = vkList2.remove(keyChain);
        if (zRemove) {
            saveVkList(vkList2);
        }
        return zRemove;
    }

    public static void removeKeyChainAsync(final KeyChain keyChain) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                CacheManager.removeKeyChain(keyChain);
            }
        }).start();
    }

    /**
     * An unknown id yields null from the lookup, and that null is passed on to removeKeyChain.
     */
    public static void removeKeyChainById(final String id) {
        removeKeyChain((KeyChain) findKeyChainById(id).orElse(null));
    }

    /**
     * Searches only the in-memory vkList without loading from storage, so it finds nothing while
     * vkList is empty even if "vk" holds chains.
     */
    public static Optional<KeyChain> findKeyChainById(final String id) {
        return Optional.ofNullable(vkList).flatMap(arrayDocument -> arrayDocument.stream().filter(keyChain -> keyChain.getId().equals(id)).findFirst());
    }

    /**
     * Overwrites the whole stored chat with the given list.
     */
    public static void setFeedbackChat(List<FeedbackMessage> list) {
        SharedPreferences.Editor editorEdit = getPreferences().edit();
        editorEdit.putString("feedback_chat", RetrofitSingleton.INSTANCE.generateMoshi().adapter(Types.newParameterizedType(List.class, FeedbackMessage.class)).toJson(list));
        editorEdit.apply();
    }

    /**
     * Returns null when nothing is stored or when reading the JSON throws IOException.
     */
    public static List<FeedbackMessage> getFeedbackChat() {
        try {
            String string = getPreferences().getString("feedback_chat", null);
            if (TextUtils.isEmpty(string)) {
                Logger2.info("CacheManager/getFeedbackChat: ", "Cache is empty");
                return null;
            }
            List<FeedbackMessage> list = (List) RetrofitSingleton.INSTANCE.generateMoshi().adapter(Types.newParameterizedType(List.class, FeedbackMessage.class)).fromJson(string);
            Logger2.info("CacheManager/getFeedbackChat: ", "parsed cache");
            return list;
        } catch (IOException unused) {
            Logger2.error("CacheManager/getFeedbackChat: ", "Cannot parse cache");
            return null;
        }
    }

    /**
     * Only the first call opens the file; later calls keep the existing instance, whatever context
     * they pass.
     */
    public static void initPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("recent", Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            initPreferences(ElnoRelApplication.getInstance().getApplicationContext());
        }
        return preferences;
    }

    public static ArrayDocument<KeyChain> getVkList() {
        ArrayDocument<KeyChain> arrayDocument = vkList;
        // A non-empty in-memory list is returned as is, so callers share and may change the cached
        // object.
        if (arrayDocument != null && !arrayDocument.isEmpty()) {
            return arrayDocument;
        }
        // Reached when vkList is null or empty.
        String string = getPreferences().getString("vk", null);
        if (TextUtils.isEmpty(string)) {
            Logger2.info("CacheManager/getVKList: ", "Cache is empty");
            return null;
        }
        try {
            // asArrayDocument turns the parsed result into the document that replaces vkList, so
            // later calls return it from memory while it has items.
            ArrayDocument<KeyChain> arrayDocument2 = ((ArrayDocument) RetrofitSingleton.INSTANCE.generateMoshi().adapter(Types.newParameterizedType(ArrayDocument.class, KeyChain.class)).fromJson(string)).asArrayDocument();
            Logger2.info("CacheManager/getVKList: ", "parsed cache");
            vkList = arrayDocument2;
            return arrayDocument2;
        } catch (IOException | RuntimeException unused) {
            Logger2.error("CacheManager/getVKList: ", "Cannot parse cache");
            return null;
        }
    }

    /**
     * Removes only the "call_history" entry; no other method here reads or writes that key.
     */
    public static void clearCallHistory() {
        SharedPreferences.Editor editorEdit = getPreferences().edit();
        editorEdit.remove("call_history");
        editorEdit.apply();
    }
}
