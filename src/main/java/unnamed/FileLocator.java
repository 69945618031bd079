package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A file's index entry: where its chunks are (store number and record id per chunk) and its expiry
 * time. Kept in the meta store after the file's path; the name and length it is made with are not
 * kept.
 */
final class FileLocator extends SerializableRecord {
  int[] storeIds;
  int[] recordIds;
  /**
   * Expiry time in seconds since the epoch.
   */
  int expiry;
  /**
   * Bytes the last writeTo wrote.
   */
  int recordSize;

  /**
   * path, extension and fileLength are not kept. recordSize stays 0 until writeTo.
   */
  FileLocator(String path, String extension, int fileLength, int[] storeIds, int[] recordIds, int expiry) {
    this.storeIds = storeIds;
    this.recordIds = recordIds;
    this.expiry = expiry;
  }

  /**
   * Reads an entry as writeTo wrote it.
   */
  FileLocator(DataInputStream in) throws IOException {
    expiry = in.readInt();
    // count pairs follow, so both arrays get the same length.
    int count = in.readInt();
    storeIds = new int[count];
    recordIds = new int[count];
    for (int i = 0; i < count; i++) {
      storeIds[i] = in.readInt();
      recordIds[i] = in.readInt();
    }
  }

  public final void writeTo(DataOutputStream out) throws IOException {
    // size() counts bytes written so far, so the difference is this entry's bytes. Example: 3
    // chunks take 4 + 4 + 3 * 8 = 32 bytes.
    int start = out.size();
    out.writeInt(expiry);
    out.writeInt(storeIds.length);
    // recordIds must be at least as long as storeIds.
    for (int i = 0; i < storeIds.length; i++) {
      out.writeInt(storeIds[i]);
      out.writeInt(recordIds[i]);
    }
    recordSize = out.size() - start;
  }
}
