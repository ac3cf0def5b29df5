package store;

import evvirex.FileDataSet;
import evvirex.FileDetails;

import java.util.List;

/**
 * Stand-in for the Telmerex mobile SDK's neon file store (an internal type of its core):
 * where the neon file synchronization keeps the files that the backend
 * sends and its metadata version; the SDK core implements it.
 */
public interface FileStore {
    long getMetadataVersion();

    void updateMetadataVersion(long metadataVersion) throws Exception;

    List<FileDetails> loadFiles() throws Exception;

    void storeFile(FileDataSet file) throws Exception;
}
