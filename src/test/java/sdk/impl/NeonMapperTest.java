package sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.response.ResponseMessage;

import files.Callback2;

import org.junit.Test;

public class NeonMapperTest {

    @Test
    public void aDeployedFileWithoutMetaHasEmptyNamesAndNoInterfaces() throws Exception {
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
    public void aFileInAnUnknownStateIsRefused() {
        try {
            NeonMapper.toNeonFile(new Callback2(null, new Callback2.Named("def", 1L, null)));
            fail();
        } catch (ResponseMessage expected) {
        }
    }
}
