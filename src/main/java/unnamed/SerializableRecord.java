package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Something that writes itself to a data stream, to be kept in a store.
 */
public abstract class SerializableRecord {
  public abstract void writeTo(DataOutputStream out) throws IOException;

  /**
   * The clock in whole seconds since the epoch.
   */
  public static int currentTimeSeconds() {
    // The sub-second part is dropped; for example, 1500 ms gives 1.
    return (int) (System.currentTimeMillis() / 1000L);
  }
}
