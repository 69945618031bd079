package unnamed;

/**
 * Keyed property store that also supports positional reads and a count.
 */
public interface Bundle {
   void setProperty(Object key, Object value);

   Object getProperty(Object key);

   Object getAt(int index);

   /**
    * Walks the keys: null gives the first key, a key gives the one after it, and null ends the walk.
    */
   Object next(Object key);

   int size();
}
