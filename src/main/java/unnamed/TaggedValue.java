package unnamed;

/**
 * Holds a descriptor key together with a count and a value.
 * As an upvalue: open while key is the frame and count its register, closed (key null) it holds value.
 */
public final class TaggedValue {
  /**
   * Descriptor this count and value belong to.
   */
  public Descriptor key;
  
  public int count;
  
  public Object value;
}
