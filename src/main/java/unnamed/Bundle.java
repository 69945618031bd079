package unnamed;

/**
 * Keyed property store that also supports positional reads and a count.
 */
public interface Bundle {
   void setProperty(Object key, Object value);

   Object getProperty(Object key);

   Object getAt(int index);

   Object remove(Object key);

   int size();
}
