package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * RecordFileStore provides an implementation of FileStore based
 * on the RMS RecordStore functionality.  Each file is split into
 * records spread over a series of numbered record stores, and an
 * index of all files is kept in a separate meta store.
 */

public final class RecordFileStore implements FileStore {

  /**
   * Shared store returned by every push; it is created once, so only the first name pushed chooses
   * its prefixes.
   */
  private static FileStore instance;
  private String metaStorePrefix = "fsd";
  private String fileStorePrefix = "fsf";
  private Hashtable fileIndex;
  private int currentStoreIndex;

  /**
   * A saved file is split into chunks of at most maxRecordBytes, one RMS record per chunk.
   */
  private int maxRecordBytes = 150000; // Max bytes per record
  private int maxRecordsPerStore = 150000; // Max records per store
  /**
   * Data stores are numbered from 1 to maxStoreCount; going past that makes saveFile fail.
   */
  private int maxStoreCount = 4; // Max number of stores

  /**
   * The overwrite flag is not forwarded; saveFile always receives true.
   */
  public final void saveEntry(String path, SerializableRecord record, boolean overwrite, int lifetime) {
    saveFile(path, "", record, true, lifetime);
  }

  /**
   * Writes the file's chunks to the data stores first, then records their locations in the index.
   * If the index write fails, the chunks just added are deleted again.
   */
  private synchronized void saveFile(String path,
      String extension, SerializableRecord record, boolean overwrite,
      int lifetime) {
    try {
      if (fileIndex.containsKey(path)) {
        if (overwrite) {
          delete(path);
        } else {
          throw new FormatException(
              "file_already_exists" + path); //$NON-NLS-1$
        }
      }

      // A zero or negative lifetime means 100 days: 100 * 24 * 60 * 60 = 8,640,000 seconds.
      if (lifetime <= 0) {
        lifetime = 100 * 24 * 60 * 60;
      }

      System.out.println("Files: " + fileIndex.size());

      // Serialize the record to a byte[] so it can be split into records
      ByteArrayOutputStream swap = new ByteArrayOutputStream();
      DataOutputStream output2 = new DataOutputStream(swap);
      byte[] swapData = null;
      try {
        record.writeTo(output2);
        swapData = swap.toByteArray();
        output2.close();
        swap.close();
      } catch (IOException e) {
        throw new FormatException("file_serializing: " + e.getMessage());
      }

      // A file with no bytes would need no records and would get an empty locator, so it is
      // rejected.
      if (swapData.length == 0) {
        throw new FormatException("zero len file");
      }

      // Ceiling division, for example 300001 bytes gives 2 + 1 = 3 records.
      int recCount = swapData.length / maxRecordBytes
          + (swapData.length % maxRecordBytes == 0 ? 0 : 1);

      try {
        // Write the record
        int offset = 0;
        int[] stores = new int[recCount];
        int[] recordIds = new int[recCount];
        int swapSize;

        RecordStore store = null;
        try {
          store = RecordStore
              .openRecordStore(this.fileStorePrefix
                  + this.currentStoreIndex, true);
          for (int ii = 0; ii < recCount; ii++) {
            // When the current store holds maxRecordsPerStore records, the next chunks go to the
            // next numbered store. The index is kept on the instance, so later saves go on in that
            // store.
            if (store.getNumRecords() >= maxRecordsPerStore) {
              store.closeRecordStore();
              this.currentStoreIndex++;
              if (this.currentStoreIndex > this.maxStoreCount) {
                // we've reached the capacity of the file store; later saves stay on the last store
                this.currentStoreIndex--;
                throw new FormatException("Out of record number " + path);
              }
              // open a new store
              store = RecordStore.openRecordStore(this.fileStorePrefix
                  + this.currentStoreIndex, true);
            }
            // Store number and record id are kept side by side per chunk, so readBytes and
            // removeRecords can find each chunk again in order.
            stores[ii] = this.currentStoreIndex;
            // All chunks but the last are full. For 300001 bytes the sizes are 150000, 150000 and
            // 1. For an exact multiple every chunk is full, because recCount then equals the
            // quotient.
            swapSize = (ii < (swapData.length / maxRecordBytes) ? maxRecordBytes
                : swapData.length % maxRecordBytes);
            recordIds[ii] = store.addRecord(swapData, offset, swapSize);
            offset += swapSize;
          }

        } catch (FormatException fe) {
          throw fe;
        } catch (Exception e) {
          throw new FormatException("saveFile error: " + e.getMessage());
        } finally {
          // The store is closed even on failure, since RMS keeps stores open until each open is
          // matched by a close. A close failure is swallowed so it cannot hide the exception
          // already in flight.
          try {
            store.closeRecordStore();
          } catch (Exception e) {
          }
        }

        FileLocator fl = new FileLocator(path, extension, swapData.length,
            stores, recordIds, SerializableRecord.currentTimeSeconds()
                + lifetime);

        // Now, modify and store the file index
        try {
          fl = new FileLocator(path, extension, swapData.length, stores,
              recordIds, SerializableRecord.currentTimeSeconds()
                  + lifetime);
          fileIndex.put(path, fl);
          writeIndex();
        } catch (Exception e) {
          // couldn't store the index entry - remove the records added
          // above and the index entry
          fileIndex.remove(path);
          // Undoes the record writes so that no records are left without an index entry.
          removeRecords(fl);
          throw new FormatException(
              "saveFile error adding FileLocator: " + e.getMessage());
        }
      } catch (FormatException fe) {
        throw fe;
      } catch (Exception e) {
        throw new FormatException("saveFile error: " + e.getMessage());
      }
    } catch (Throwable t) {
      // Rethrows the checked FormatException without declaring it on the method.
      throw sneakyThrow(t);
    }
  }

  // Open a stream for reading data from the branch file.
  public final DataInputStream openStream(String path) {
    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(
        readBytes(path)));
    return stream;
  }

  /**
   * Joins the file's chunks in locator order. A store is reopened only when the store number
   * changes between chunks.
   */
  private byte[] readBytes(String path) {
    try {
      if (!fileIndex.containsKey(path)) {
        throw new FormatException("file_not_exist" + path); //$NON-NLS-1$
      }

      byte[] data = null;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      RecordStore store = null;

      try {
        FileLocator fl = (FileLocator) fileIndex.get(path);
        int storeId = fl.storeIds[0];

        store = RecordStore.openRecordStore(this.fileStorePrefix + storeId, false);

        for (int ii = 0; ii < fl.storeIds.length; ii++) {
          if( storeId != fl.storeIds[ii]) {
            storeId = fl.storeIds[ii];
            store.closeRecordStore();
            store = RecordStore.openRecordStore(this.fileStorePrefix + storeId, false);         
          }
          data = store.getRecord(fl.recordIds[ii]);
          out.write(data);
        }

        data = out.toByteArray();
        out.close();
        return data;
      } catch (RecordStoreException rse) {
        throw new FormatException("fs_recordstoreexception: "
            + rse.getMessage());
      } catch (IOException ioe) {
        throw new FormatException("fs_fileioexception: "
            + ioe.getMessage());
      } finally {
        // A close failure is swallowed so it cannot hide the exception already in flight.
        try {
          store.closeRecordStore();
        } catch (Exception e) {
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns every indexed path that starts with the given prefix. A path with a further "/" after
   * the prefix is reduced to its directory part, including that slash. For example, with prefix
   * "a/", both "a/b/c" and "a/b/d" give the single entry "a/b/".
   */
  public final Enumeration list(String path) {
    Enumeration e = fileIndex.keys();
    String element;
    int i;
    
    // Collect a unique set of file names and directory prefixes
    Hashtable matches = new Hashtable(); 

    while (e.hasMoreElements()) {
      element = (String) e.nextElement();
      if (element.startsWith(path)) {
        // Do some directory checking
        i = element.indexOf("/", path.length());
        if (-1 != i) {
          // found a "/"
          String d = element.substring(0, i + 1);
          matches.put(d, d);
        } else {
          matches.put(element, element);
        }
      }
    }

    return matches.keys();
  }

  public final boolean exists(String path) {
    // fileIndex is set by the constructor, empty when the meta store is missing or unreadable.
    if (null != fileIndex) {
      return fileIndex.containsKey(path);
    }

    return false;
  }

  public final int expiryOf(String path) {
    if ((null == fileIndex) || (!fileIndex.containsKey(path))) {
      return -1;
    }

    FileLocator fl = (FileLocator) fileIndex.get(path);
    return fl.expiry;
  }

  public final void delete(String path) throws FormatException {
    if (!fileIndex.containsKey(path)) {
      throw new FormatException("file_not_exist " + path); //$NON-NLS-1$
    } else {
      try {
        // Records are removed before the index entry, and the index is then written back to the
        // meta store.
        removeRecords((FileLocator) fileIndex.get(path));
        fileIndex.remove(path);
        writeIndex();
      } catch (Exception e) {
        throw new FormatException(e.getMessage());
      }
    }
  }

  public final int reset() throws FormatException {
    try {
      // Data stores are numbered from 1, so this deletes every store this instance has used.
      for (int i = 1; i <= this.currentStoreIndex; i++) {
        deleteStore(this.fileStorePrefix + i, null);
      }
      
      fileIndex = new Hashtable();
      this.currentStoreIndex = 1;
      return writeIndex();
    } catch (Exception e) {
      throw new FormatException(e.getMessage());
    }
  }

  /**
   * Both names must be non-null to replace the default prefixes. The index lives in the first
   * record of meta store prefix + 1.
   */
  private RecordFileStore(String firstName, String secondName) {
    RecordStore store = null;
    try {
      // Load the file index from the meta store if it exists
   
      if( null != firstName && null != secondName ) {
        this.metaStorePrefix = "d" + firstName;
        this.fileStorePrefix = "f" + secondName;
      }
      store = RecordStore.openRecordStore(this.metaStorePrefix + 1, false);
     
      RecordEnumeration re = store.enumerateRecords(null, null, false);
      if (re.hasNextElement()) {
        DataInputStream dis;
        byte[] record = re.nextRecord();
        dis = new DataInputStream(new ByteArrayInputStream(record));
        int size = dis.readInt();
        this.currentStoreIndex = dis.readInt();
        // Reconstruct the index
        fileIndex = new Hashtable(size);
        for (int i = 0; i < size; i++) {
          String filePath = dis.readUTF();
          FileLocator fl = new FileLocator(dis);
          fileIndex.put(filePath, fl);
        }
        dis.close();
      }
    } catch( RecordStoreNotFoundException rse ) {
      // No meta store yet means an empty file system that starts at data store 1.
      this.currentStoreIndex = 1;
      fileIndex = new Hashtable();
    }
    catch( RecordStoreException rse ) {
      rse.printStackTrace();
    } catch( Exception e ) {
      e.printStackTrace();
    } finally {
      // The meta store is closed however the index read ends, and a meta store that holds no
      // index, or one that cannot be read, leaves an empty file system too.
      try {
        store.closeRecordStore();
      } catch (Exception e) {
      }
      if (fileIndex == null) {
        this.currentStoreIndex = 1;
        fileIndex = new Hashtable();
      }
    }
  }

  /**
   * RMS refuses to delete a store that is still open. Closing up to 100 times releases nested
   * opens, and the loop stops early once the store is no longer open.
   */
  private static void deleteStore(String storeName, RecordStore openStore) {
    try {
      RecordStore.deleteRecordStore(storeName);
    } catch (Exception e) {
      // the store may be opened - try to close it
      try {
        RecordStore rms = openStore;
        if( null == rms ) {
          rms = RecordStore.openRecordStore(storeName, false); 
        }
        for (int i = 0; i < 100; i++) {
          rms.closeRecordStore();
        }
      } catch (RecordStoreNotOpenException rseno) {
        // ignore we are done here
      } catch (Exception e1) {
        return;
      }
      
      try {
        RecordStore.deleteRecordStore(storeName);
      } catch (Exception e2) {
        // ignore
      }      
    }
  }

  /**
   * Replaces the meta store's contents with one record: the file count, the current store index,
   * each path with its locator, and then the summed locator record sizes. Returns 1 when the meta
   * store had to be created, otherwise 0.
   */
  private int writeIndex() {
    try {
      RecordStore store = null;
      int storeRecCount = 0;
      try {
        try {
          store = RecordStore.openRecordStore(
              this.metaStorePrefix + 1, false);
          RecordEnumeration isre = store.enumerateRecords(null, null, false);
          // Wipe out all entries
          while (isre.hasNextElement()) {
            store.deleteRecord(isre.nextRecordId());
          }
        } catch( RecordStoreNotFoundException rse ) {
          store = RecordStore.openRecordStore(
              this.metaStorePrefix + 1, true);
          storeRecCount++;        
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // Write the current number of files in the filesystem
        dos.writeInt(fileIndex.size());
        dos.writeInt(this.currentStoreIndex);
        
        /*
         * Write each file (which consists of <File Name, File Locator
         * Record>)
         */
        String filePath;
        FileLocator fl;
        int recSize = 0;
        Enumeration fe = fileIndex.keys();

        // The loop is bounded by size(), so the key enumeration must yield exactly that many keys.
        for (int i = 0; i < fileIndex.size(); i++) {
          filePath = (String) fe.nextElement();
          dos.writeUTF(filePath);
          fl = (FileLocator) fileIndex.get(filePath);
          fl.writeTo(dos);
          recSize += fl.recordSize;
        }

        dos.writeInt(recSize); // append the summed locator sizes

        dos.flush();
        byte[] record = baos.toByteArray();

        // Save completed index
        store.addRecord(record, 0, record.length);

        dos.close();
        baos.close();
      } catch (RecordStoreException kse) {
        throw new FormatException("file_system_error_rms");
      } catch (IOException e) {
        throw new FormatException("file_system_error_rms");
      } finally {
        if (null != store) {
          try {
            store.closeRecordStore();
          } catch (RecordStoreException e) {
          }
        }
      }
      return storeRecCount;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private void removeRecords(FileLocator l) throws RecordStoreException {
    RecordStore store = null;

    if (l.storeIds.length > 0) {
      int storeId = l.storeIds[0];

      try {
        store = RecordStore.openRecordStore(this.fileStorePrefix + storeId,
            false);

        for (int ii = 0; ii < l.storeIds.length; ii++) {
          if( storeId != l.storeIds[ii]) {
            storeId = l.storeIds[ii];
            store.closeRecordStore();
            store = RecordStore.openRecordStore(this.fileStorePrefix + storeId, false);         
          }
          store.deleteRecord(l.recordIds[ii]);
        }
        // Only the last store touched is checked for being empty and deleted.
        if( store.getSize() == 0 ) {
          deleteStore(this.fileStorePrefix + storeId, store);
          store = null;
        }
      } finally {
        if (null != store) {
          store.closeRecordStore();
        }
      }
    }
  }

  public final void saveObject(String path, Object o) {
    saveFile(path, "", new ObjectRecord(this, o), true, -1);
  }

  /**
   * Any read or decode failure, including a missing path, returns null.
   */
  public final Object loadObject(String path) {
    try {
      DataInputStream in = openStream(path);
      ObjectReader reader = new ObjectReader(in);
      Object o = reader.readItem();
      in.close();
      return o;
    } catch (Exception e) {
    }
    return null;
  }
  
  private static Vector instanceStack = new Vector();
  private static Vector nameStack = new Vector();
  private static FileStore current;
  private static String currentName = "";
  private static Hashtable instances = new Hashtable();

  public static FileStore getCurrent() {
    return current;
  }

  /**
   * Makes the shared instance current and stacks it under the given name.
   */
  public static void push(String secondName) {

    if (null == instance) {
      instance = new RecordFileStore(secondName, secondName);
    }

    current = instance;
    currentName = secondName;
    instanceStack.addElement(current);
    nameStack.addElement(currentName);
  }

  public static FileStore getNamed(String name) {
    // Named stores are cached per name, so the same name under different pushes gives the one
    // instance that owns its record stores.
    if (instances.containsKey(name)) {
      return (FileStore) instances.get(name);
    }
    FileStore fs = new RecordFileStore(name, name);
    instances.put(name, fs);
    return fs;
  }

  public static void pop() {
    int sz = instanceStack.size();
    // With a single entry on the stack, current and currentName are left as they are while the
    // entry is removed.
    if (sz > 1) {
      current = (FileStore) instanceStack.elementAt(sz - 2);
      currentName = (String) nameStack.elementAt(sz - 2);
    }
    if (sz > 0) {
      instanceStack.removeElementAt(sz - 1);
      nameStack.removeElementAt(sz - 1);
    }
  }

  public final int size() {
    return fileIndex.size();
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
