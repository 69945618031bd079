package unnamed;

/**
 * Holds a descriptor key together with a count and a value.
 */
public final class TaggedValue {
  /**
   * Descriptor this count and value belong to.
   */
  public Descriptor key;
  
  public int count;
  
  public Object value;
}
