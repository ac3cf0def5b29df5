/*
 * File-store helpers: one creates an empty file when it is missing by opening and closing a sink,
 * and the other deletes a directory's contents depth-first.
 */
package app.image2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import storage.FilePath;
import storage.FileStore;

public abstract class FileTreeDeleter {
  public static final void createIfMissing(FileStore fileStore, FilePath path) {
    if (!fileStore.exists(path)) {
      ImageUtils.closeQuietly(fileStore.openSink(path));
    }
  }

  /**
   * Deletes the children of file, recursing into each subdirectory first so it is emptied before
   * it is deleted; file itself is not deleted. A directory that cannot be found counts as already
   * gone.
   */
  public static final void deleteRecursively(FileStore fileStore, FilePath file) {
    try {
      List<FilePath> children;
      try {
        children = fileStore.list(file);
      } catch (FileNotFoundException e) {
        return;
      }

      // Keep deleting after a failure and rethrow the first error at the end.
      IOException firstError = null;
      for (FilePath child : children) {
        try {
          if (fileStore.metadata(child).isDirectory()) {
            deleteRecursively(fileStore, child);
          }

          fileStore.delete(child);
        } catch (IOException e) {
          if (firstError == null) {
            firstError = e;
          }
        }
      }

      if (firstError != null) {
        throw firstError;
      }
    } catch (Throwable throwable) {
      // Every throwable, including the first IOException, leaves through sneakyThrow unchanged
      // rather than wrapped.
      throw sneakyThrow(throwable);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
