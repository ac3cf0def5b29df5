/*
 * Checks NeonMapper.toNeonFile on Callback2 records. The file state maps to the SDK state,
 * ConfigParam meta entries supply the display name, RF interface tags and custom metadata, and a
 * record whose state was never set must be refused with a thrown ResponseMessage. Each of the two
 * constructor arguments takes a Callback2.Named or null, and the tests cover a record with only
 * the first and one with only the second.
 */
package sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.response.ResponseMessage;

import evvirex.ConfigParam;

import files.Callback2;

import java.util.List;

import org.json.JSONObject;

import org.junit.Test;

public class NeonMapperTest {

    @Test
    public void aDeployedFileWithoutMetaHasEmptyNamesAndNoInterfaces() throws Exception {
        // Only the first Named is given and no meta entries are added, so each name field is
        // expected empty and both collections empty.
        Callback2 record = new Callback2(new Callback2.Named("key", 7L, new byte[]{1, 2}), null);
        record.setFileState(Callback2.FileState.deployed);

        sdk.contract.NeonFile file = NeonMapper.toNeonFile(record);

        assertEquals(NeonFileState.DEPLOYED, file.getState());
        assertEquals("", file.getDisplayName());
        assertEquals("", file.getDescription());
        assertTrue(file.getTags().isEmpty());
        assertTrue(file.getMetaData().isEmpty());
    }

    @Test
    public void metaEntriesGiveTheNamesInterfacesAndCustomDataByTheirRules() throws Exception {
        Callback2 record = new Callback2(null, new Callback2.Named("def", 3L, null));
        record.setFileState(Callback2.FileState.available);
        // Entries are parsed from lenient JSON: system parameters set the display name and
        // interface flags, and a custom parameter lands in the metadata under its own name.
        for (String entry : new String[]{
                "{systemParamName:displayName,stringValue:'Front door'}", "{systemParamName:rfInterfaceBleEnabled,longValue:1}",
                "{systemParamName:rfInterfaceHceEnabled,longValue:0}", "{customParamName:floor,longValue:4}"}) {
            record.getMetaEntries().add(ConfigParam.fromJson(new JSONObject(entry)));
        }

        sdk.contract.NeonFile file = NeonMapper.toNeonFile(record);

        assertEquals("Front door", file.getDisplayName());
        // The BLE flag at 1 yields two tags, peripheral then central, and the HCE flag at 0 adds
        // none.
        assertEquals(List.of(RfInterface.BLE_PERIPHERAL, RfInterface.BLE_CENTRAL), file.getTags());
        assertEquals(Long.valueOf(4), file.getMetaData().get("floor").getLongValue());
    }

    @Test
    public void aFileInAnUnknownStateIsRefused() {
        try {
            // setFileState is never called, leaving the record's default state, so the mapping
            // must throw; reaching fail() means it returned instead.
            NeonMapper.toNeonFile(new Callback2(null, new Callback2.Named("def", 1L, null)));
            fail();
        } catch (ResponseMessage expected) {
        }
    }
}
