/*
 * Wraps a display handle and answers font metrics and string lookups by passing that handle to the
 * engine display. Instances come from three places: createHandle, which asks the display for a new
 * handle; the shared blank instance, whose handle is null; and register, which stores a GlowEffect
 * under a name for lookup. As a Bundle it exposes only a read-only "height" property.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class TextBuffer extends PropertyHolder implements Bundle {

  private static TextBuffer BLANK = new TextBuffer(null);
  private static Hashtable registry = new Hashtable();
  private static boolean enabled = true;

  private Object handle;

  public void setPhase(byte phase) {

  }

  public static boolean isReady() {
    return false;
  }

  public static boolean isPaused() {
    return false;
  }

  public static TextBuffer load(InputStream is) throws IOException {
    throw new IOException("Unsupported operation");
  }

  public static TextBuffer createEmpty(String value) {
    return new TextBuffer(null);
  }

  /**
   * A later register with the same name replaces the earlier entry; lookup returns null for names
   * never registered.
   */
  public static TextBuffer register(String name, Bitmap image, int[] unused, int[] map,
                                    String indexes) {
    TextBuffer buffer = new GlowEffect(image, unused, map, indexes);
    registry.put(name, buffer);
    return buffer;
  }

  public static TextBuffer lookup(String name) {
    return (TextBuffer) registry.get(name);
  }

  /**
   * Each call asks the display for a fresh handle.
   */
  public static TextBuffer createHandle(int face, int flags, int size) {
    return new TextBuffer(face, flags, size);
  }

  TextBuffer() {
  }

  private TextBuffer(Object handle) {
    this.handle = handle;
  }

  private TextBuffer(int face, int flags, int size) {
    handle = Engine.getInstance().getDisplay().newHandle(face, flags, size);
  }

  /**
   * Shared instance with a null handle; ProgressScreen compares fonts against it by identity.
   */
  public static TextBuffer getBlank() {
    return BLANK;
  }

  public int getBaseline() {
    return Engine.getInstance().getDisplay().getBaseline(handle);
  }

  public int getHeight() {
    return Engine.getInstance().getDisplay().getHeight(handle);
  }

  public int getWidth() {
    return Engine.getInstance().getDisplay().getWidth(handle);
  }

  public int getFontStyle() {
    return Engine.getInstance().getDisplay().getFontStyle(handle);
  }

  public int indexOf(String text) {
    return Engine.getInstance().getDisplay().indexOfString(handle, text);
  }

  public int indexOfChar(char c) {
    return Engine.getInstance().getDisplay().indexOfChar(handle, c);
  }

  public int indexOfString(String text, int start, int length) {
    // Searches for the part of text from start to start + length, so those bounds must lie within
    // text.
    return Engine.getInstance().getDisplay().indexOfString(handle, text.substring(start, start + length));
  }

  public int indexOfChars(char[] chars, int start, int size) {
    return Engine.getInstance().getDisplay().indexOfChars(handle, chars, start, size);
  }

  public boolean equals(Object obj) {
    // Equality compares baseline, width and frame count, with no matching hashCode.
    if (obj != null && obj.getClass() == this.getClass()) {
      final TextBuffer other = (TextBuffer) obj;
      if (other.getBaseline() == getBaseline()
         && other.getWidth() == getWidth()
         && other.getFontStyle() == getFontStyle()) {
        return true;
      }
    }
    return false;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  void drawChars(CanvasWrapper g, char[] charBuff, int charCnt, int baseline, int x, int y) {

  }

  final Object getHandle() {
    return handle;
  }

  public final void setProperty(Object key, Object value) {
  }

  /**
   * Only "height" gives a value, as an Integer; every other key gives null, and setProperty
   * ignores all writes.
   */
  public final Object getProperty(Object key) {
    if ("height".equals(key)) {
      return new Integer(getHeight());
    }
    return null;
  }

}
