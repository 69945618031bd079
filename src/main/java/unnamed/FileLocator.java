package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A file's index entry: where its chunks are (store number and record id per chunk), its length
 * and its expiry time. Kept in the meta store.
 */
final class FileLocator extends SerializableRecord {
  String path;
  String extension;
  int fileLength;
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

  FileLocator(String path, String extension, int fileLength, int[] storeIds, int[] recordIds, int expiry) {
    this.path = path;
    this.extension = extension;
    this.fileLength = fileLength;
    this.storeIds = storeIds;
    this.recordIds = recordIds;
    this.expiry = expiry;
  }

  /**
   * Reads an entry as writeTo wrote it.
   */
  FileLocator(DataInputStream in) throws IOException {
    path = in.readUTF();
    extension = in.readUTF();
    fileLength = in.readInt();
    expiry = in.readInt();
    int count = in.readInt();
    storeIds = new int[count];
    recordIds = new int[count];
    for (int i = 0; i < count; i++) {
      storeIds[i] = in.readInt();
      recordIds[i] = in.readInt();
    }
  }

  public final void writeTo(DataOutputStream out) throws IOException {
    int start = out.size();
    out.writeUTF(path);
    out.writeUTF(extension);
    out.writeInt(fileLength);
    out.writeInt(expiry);
    out.writeInt(storeIds.length);
    for (int i = 0; i < storeIds.length; i++) {
      out.writeInt(storeIds[i]);
      out.writeInt(recordIds[i]);
    }
    recordSize = out.size() - start;
  }
}
