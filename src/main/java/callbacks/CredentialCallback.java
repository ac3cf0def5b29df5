package callbacks;

import evvirex.FileDataSet;
import evvirex.FileDetails;

import core.SdkClient;

import store.FileStore;

import java.util.List;

/**
 * The backend client's neon file store (its ninth constructor argument): the SDK core's metadata
 * version, its files' migration infos, and the files that the backend sends.
 */
public class CredentialCallback implements FileStore {
    private final SdkClient provider;

    public CredentialCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public long getMetadataVersion() {
        return provider.getTimestamp();
    }

    @Override
    public void updateMetadataVersion(long metadataVersion) throws Exception {
        provider.syncGates(metadataVersion);
    }

    @Override
    public List<FileDetails> loadFiles() throws Exception {
        return provider.getAll();
    }

    @Override
    public void storeFile(FileDataSet file) throws Exception {
        provider.setFilter2(file);
    }
}
