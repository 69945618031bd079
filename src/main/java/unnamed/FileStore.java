package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * A store of named files: whole entries saved from a record, read back as streams, listed by
 * prefix, each with an expiry time.
 */
public interface FileStore {
  void saveEntry(String path, SerializableRecord record, boolean overwrite, int lifetime) throws FormatException;

  /**
   * A stream over the saved entry's bytes.
   */
  InputStream openStream(String path);

  /**
   * The paths that start with path.
   */
  Enumeration list(String path);

  boolean exists(String path);

  /**
   * The entry's expiry time in seconds since the epoch, or -1 when there is no such entry.
   */
  int expiryOf(String path);

  void delete(String path) throws FormatException;

  int reset() throws FormatException;

  void saveObject(String path, Object o) throws IOException;

  Object loadObject(String path) throws IOException;

  /**
   * The number of entries.
   */
  int size();
}
