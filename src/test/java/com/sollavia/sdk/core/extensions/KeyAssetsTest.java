/*
 * Builds NeonFile objects from a first content byte and a state, and checks what toMainKey turns
 * them into: which asset class, which key fields and which key state. Every file has content of
 * that byte followed by 0x02, the display name Main entrance, size 42 and only the NFC HCE tag, so
 * each assert isolates one input.
 */
package com.sollavia.sdk.core.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollavia.sdk.domain.assets.AuditLogsFile;
import com.sollavia.sdk.domain.assets.ConfigurationFile;
import com.sollavia.sdk.domain.assets.MultiVirtualKey;
import com.sollavia.sdk.domain.assets.ProjectMarker;
import com.sollavia.sdk.domain.assets.UnsupportedAsset;
import com.sollavia.sdk.domain.assets.base.KeyState;
import com.sollavia.sdk.domain.assets.base.MainKey;
import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.api.types.RfInterface;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import sdk.contract.NeonFile;
import sdk.contract.NeonFileMetaValue;

/**
 * How a neon file becomes a key asset: its first byte picks the kind, its state the key state.
 */
public class KeyAssetsTest {

    /**
     * Only the first byte and the state vary; every other member returns the same fixed value.
     */
    private static NeonFile file(int firstByte, NeonFileState state) {
        return new NeonFile() {
            // Two bytes, so file(32, ...) has content 0x20 0x02.
            public byte[] getContent() { return new byte[]{(byte) firstByte, 0x02}; }
            public boolean isShared() { return true; }
            public String getPath() { return "key"; }
            public String getAttribute(String key) { return ""; }
            public boolean isLocked() { return true; }
            public boolean isReadOnly() { return true; }
            public NeonFileState getState() { return state; }
            // The description and display name differ, so the test can tell which one the key name
            // comes from.
            public String getDescription() { return "Front door"; }
            public String getDisplayName() { return "Main entrance"; }
            public Map<String, NeonFileMetaValue> getMetaData() { return Collections.emptyMap(); }
            // 42 is returned only here, so the project id asserted below comes from the size.
            public long getSize() { return 42L; }
            // The only tag is NFC HCE, and the key built from it supports NFC HCE and not BLE.
            public List<RfInterface> getTags() { return Collections.singletonList(RfInterface.NFC_HCE); }
        };
    }

    @Test
    public void firstByteChoosesTheAsset() {
        // 1 gives MultiVirtualKey, 32 (0x20) gives ProjectMarker, 0x44 ConfigurationFile and 0x51
        // AuditLogsFile; 0x61 matches none of these and gives UnsupportedAsset.
        assertTrue(MapperExtensionsKt.toMainKey(file(1, NeonFileState.DEPLOYED)) instanceof MultiVirtualKey);
        assertTrue(MapperExtensionsKt.toMainKey(file(32, NeonFileState.DEPLOYED)) instanceof ProjectMarker);
        assertTrue(MapperExtensionsKt.toMainKey(file(0x44, NeonFileState.DEPLOYED)) instanceof ConfigurationFile);
        assertTrue(MapperExtensionsKt.toMainKey(file(0x51, NeonFileState.DEPLOYED)) instanceof AuditLogsFile);
        assertTrue(MapperExtensionsKt.toMainKey(file(0x61, NeonFileState.DEPLOYED)) instanceof UnsupportedAsset);
    }

    @Test
    public void keyReadsItsFile() {
        MainKey key = MapperExtensionsKt.toMainKey(file(32, NeonFileState.DEPLOYED));
        // The key id is the content in hex: bytes 0x20 and 0x02 give 2002.
        assertEquals("2002", key.getKeyId());
        // The name is the display name, not the description Front door.
        assertEquals("Main entrance", key.getName());
        assertEquals(42L, key.getProjectId());
        assertTrue(key.getSupportsNfcHce());
        assertEquals(false, key.getSupportsBle());
    }

    @Test
    public void fileStatesBecomeKeyStates() {
        // Each of the four file states maps to the key state of the same name.
        assertEquals(KeyState.DEPLOYED, MapperExtensionsKt.toMainKey(file(32, NeonFileState.DEPLOYED)).getState());
        assertEquals(KeyState.DEPLOY_IN_PROGRESS,
                MapperExtensionsKt.toMainKey(file(32, NeonFileState.DEPLOY_IN_PROGRESS)).getState());
        assertEquals(KeyState.REQUEST_REMOVE, MapperExtensionsKt.toMainKey(file(32, NeonFileState.REQUEST_REMOVE)).getState());
        assertEquals(KeyState.AVAILABLE, MapperExtensionsKt.toMainKey(file(32, NeonFileState.AVAILABLE)).getState());
    }
}
