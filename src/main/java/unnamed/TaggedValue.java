package unnamed;

/**
 * An upvalue: open while frame is set, it stands for register of that frame; closed (frame null)
 * it holds value.
 */
public final class TaggedValue {
  /**
   * Frame whose register this upvalue stands for while it is open.
   */
  public Descriptor frame;
  
  public int register;
  
  public Object value;
}
