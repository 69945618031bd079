package unnamed;

import java.io.InputStream;

/**
 * File cache that spreads its entries over several stores and moves on to
 * the next store when the current one reaches the size limit.
 */
public final class RotatingFileCache extends HttpFileStore implements Bundle, Dispatcher {

  // methods

  /**
   * RotatingFileCache constructor.
   *
   * @param aName the name of the cache
   * @param aStoreCount the store count
   * @param aSizeLimit the store size limit
   */
  public RotatingFileCache(String aName, int aStoreCount, int aSizeLimit) {
    // The inherited store field is replaced by selectStore below; the no-argument super
    // constructor runs first and sets it to the current record store.
    storeCount = aStoreCount;
    sizeLimit = aSizeLimit;
    stores = new HttpFileStore[aStoreCount];
    for (int i = 0; i < aStoreCount; i++) {
      stores[i] = new HttpFileStore(aName + i);
    }
    // Picks the first store below the limit. If every store is full, currentIndex stays 0 and
    // store is stores[0], which the rotation after the first write moves past.
    selectStore();
  }
  /**
   * Select a store index.
   */
  private void selectStore() {
    // Scans in index order, so with stores of sizes 10, 3, 0 and limit 5 the cache starts writing
    // to index 1.
    for (int i = 0; i < storeCount; i++) {
      if (stores[i].store.size() < sizeLimit) {
        currentIndex = i;
        store = stores[i].store;
        return;
      }
    }
    store = stores[currentIndex].store;
  }
  /**
   * Advance the store index.
   */
  private void advanceStore() {
    // Rotation is checked after each write, so a single entry may push a store past the limit
    // before the cache moves on.
    if (stores[currentIndex].store.size() >= sizeLimit) {
      // Wraps around, e.g. with 3 stores index 2 moves to 0. A store count of 0 throws
      // ArithmeticException here.
      int newIndex = (currentIndex + 1) % storeCount;
      try {
        // The next store is emptied only when it is itself full, so entries in it are lost on
        // rotation.
        if (stores[newIndex].store.size() >= sizeLimit) {
          stores[newIndex].store.reset();
        }
      } catch (FormatException fe) {
        fe.printStackTrace();
      }
      // The index still moves when the reset fails, so writes go to a store that may stay over the
      // limit.
      currentIndex = newIndex;
      store = stores[currentIndex].store;
    }
  }
  /**
   * Puts the given string in the cache
   *
   * @param aKey
   *            the key to use
   * @param aValue
   *            The string value
   */
  public final void putString(String aKey, String aValue) {
    // The write goes to the current store through the inherited field, then rotation is checked.
    super.putString(aKey, aValue);
    advanceStore();
  }
  /**
   * Puts the given byte array to the cache.
   *
   * @param aKey
   *            the key to use
   * @param aValue
   *            the bytes to cache
   * @param aExpiry
   *            the lifetime in seconds
   */
  public final void putBytes(String aKey, byte[] aValue, int aExpiry) {
    super.putBytes(aKey, aValue, aExpiry);
    advanceStore();
  }
  /**
   * Writes the given stream content to the cache.
   *
   * @param aKey the key to use
   * @param aStream the stream to persist
   * @param aExpiry the lifetime in seconds
   * @param aLength the input length
   */
  public final void putStream(String aKey, InputStream aStream, int aExpiry, int aLength) {
    super.putStream(aKey, aStream, aExpiry, aLength);
    advanceStore();  
  }  
  /**
   * Opens a stream from the given key, if any
   *
   * @param aKey
   *            the key
   * @return an input stream or null if the key is not found
   */
  public final InputStream getStream(String aKey) {
    // Stores are searched in index order, not newest first, so a key present in several stores
    // resolves to the lowest index.
    for (int i = 0; i < storeCount; i++) {
      if (stores[i].exists(aKey)) {
        return stores[i].getStream(aKey);
      }
    }
    return null;
  }
  /**
   * Looks up the given id's expiry time in the stores. returns -1 if not found
   *
   * @param aId the file id
   * @return the expiry time, or -1 
   */
  public final int getTime(String aId) {
    // Returns the value from the first store holding the id; -1 means no store has it.
    for (int i = 0; i < storeCount; i++) {
      if (stores[i].exists(aId)) {
        return stores[i].getTime(aId);
      }
    }
    return -1;
  }
  /**
   * Checks if the given key exists in the file cache.
   *
   * @param aKey the key
   * @return true if the file exists
   */
  public final boolean exists(String aKey) {
    for (int i = 0; i < storeCount; i++) {
      if (stores[i].exists(aKey)) {
        return true;
      }
    }
    return false;
  }
  /**
   * Flushes the cache.
   */
  public final void flush() {
    // Resets every store, which empties the whole cache. The current index is left unchanged.
    for (int i = 0; i < storeCount; i++) {
      stores[i].flush();
    }
  }
/**
   * Current index.
  */
  private int currentIndex;
  /**
   * Store count.
  */
  private int storeCount;
  /**
   * Size limit.
  */
  private int sizeLimit;
  /**
   * Stores. 
  */
  private HttpFileStore[] stores;
}
