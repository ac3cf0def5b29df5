package sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.response.ResponseMessage;

import data.MetaEntryData;
import data.MetaValueData;

import files.Callback2;

import java.util.Arrays;

import org.junit.Test;

public class NeonMapperTest {

    @Test
    public void aDeployedFileKeepsItsTaggedAndNamedMetaAndItsEnabledInterfaces() throws Exception {
        Callback2 record = new Callback2(new Callback2.Named("key", 7L, new byte[]{1, 2}), null);
        record.setFileState(Callback2.FileState.deployed);
        record.getMetaEntries().add(MetaEntryData.tagged("displayName", MetaValueData.ofString("Front door")));
        record.getMetaEntries().add(MetaEntryData.tagged("rfInterfaceBleEnabled", MetaValueData.ofLong(1)));
        record.getMetaEntries().add(MetaEntryData.tagged("rfInterfaceHceEnabled", MetaValueData.ofLong(0)));
        record.getMetaEntries().add(MetaEntryData.named("floor", MetaValueData.ofLong(3)));

        sdk.contract.NeonFile file = NeonMapper.toNeonFile(record);

        assertEquals(NeonFileState.DEPLOYED, file.getState());
        assertEquals("Front door", file.getDisplayName());
        assertEquals("", file.getDescription());
        assertEquals(Arrays.asList(RfInterface.BLE_PERIPHERAL, RfInterface.BLE_CENTRAL), file.getTags());
        assertEquals(Long.valueOf(3), file.getMetaData().get("floor").getLongValue());
    }

    @Test
    public void aFileInAnUnknownStateIsRefused() {
        try {
            NeonMapper.toNeonFile(new Callback2(null, new Callback2.Named("def", 1L, null)));
            fail();
        } catch (ResponseMessage expected) {
        }
    }
}
