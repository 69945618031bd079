/*
 * Exposes named built-ins to scripts as properties of a single object. functionCodes maps each
 * name to a byte tag. Reading a tag below 9 computes a value on the spot. Reading tag 9 or above
 * returns a LazyValue made from this object and that tag, which is stored back in the table so
 * later reads return the same LazyValue. handleEvent runs the built-in for such a tag as its slot,
 * reading arguments from the ActionContext. Writing "progress" or "mprogress" drives
 * ProgressScreen; writes to other listed names are ignored, and unlisted names go to the
 * superclass.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.media.Manager;

public final class ScriptFunctions extends PropertyHolder implements Bundle, Dispatcher {

  /**
   * Static, so a LazyValue stored by one instance's getProperty is what every instance later reads
   * for that name.
   */
  private static Hashtable functionCodes;

  static {
    functionCodes = new Hashtable(32);
    functionCodes.put("date", new Byte((byte) 0));
    functionCodes.put("time", new Byte((byte) 1));
    functionCodes.put("stime", new Byte((byte) 2));
    functionCodes.put("msec", new Byte((byte) 3));
    functionCodes.put("totalMemory", new Byte((byte) 4));
    functionCodes.put("supportedTypes", new Byte((byte) 5));
    functionCodes.put("freeMemory", new Byte((byte) 6));
    functionCodes.put("progress", new Byte((byte) 7));
    functionCodes.put("mprogress", new Byte((byte) 8));
    functionCodes.put("openResources", new Byte((byte) 9));
    functionCodes.put("thread", new Byte((byte) 10));
    functionCodes.put("sync", new Byte((byte) 11));
    functionCodes.put("gc", new Byte((byte) 12));
    functionCodes.put("exit", new Byte((byte) 13));
    functionCodes.put("use", new Byte((byte) 14));
    functionCodes.put("sms", new Byte((byte) 15));
    functionCodes.put("sleep", new Byte((byte) 16));
    functionCodes.put("urlencode", new Byte((byte) 17));
    functionCodes.put("md5", new Byte((byte) 18));
    functionCodes.put("getSystemProperty", new Byte((byte) 19));
    functionCodes.put("platformRequest", new Byte((byte) 20));
    functionCodes.put("restart", new Byte((byte) 21));
  }

 

  public final int handleEvent(int slot, ActionContext tx, int argCount) {
    int result = 0;
    switch (slot) {
      case 9:
        // Expects an HttpFileStore and a String. An IOException is printed and nothing is pushed.
        if (argCount != 2) {
          break;
        }
        try {
          tx.push(StreamUtil.open((HttpFileStore) tx.getArg(0), (String) tx.getArg(1)));
          result = 1;
        } catch (IOException err) {
          err.printStackTrace();
        }
        break;
      case 10:
        if (argCount <= 0) {
          break;
        }
        Closure closure = (Closure) tx.getArg(0);
        boolean queued = true;
        // The closure is queued on the engine by default; a second argument other than
        // Boolean.TRUE starts it on a new thread instead.
        if (argCount == 2) {
          queued = Boolean.TRUE.equals(tx.getArg(1));
        }
        Runnable task = new ResultRunnable(this, closure);
        if (queued) {
          Engine.getInstance().invokeLater(task);
        } else {
          new Thread(task).start();
        }
        result = 0;
        break;
      case 11:
        if (argCount != 1) {
          break;
        }
        Object lock = tx.getArg(0);
        // The lock's monitor is held while EventBus awaits the queue, then one thread waiting on
        // the lock is woken.
        synchronized (lock) {
          EventBus.getInstance().awaitQueue(lock);
          lock.notify();
        }
        break;
      case 12:
        Runtime runtime = Runtime.getRuntime();
        runtime.gc();
        runtime.gc();
        break;
      case 13:
        // Exceptions from destroyApp are ignored, so notifyDestroyed is still reached.
        try {
          LwaMIDlet.getInstance().destroyApp(true);
        } catch (Exception ignored) {
        }
        LwaMIDlet.getInstance().notifyDestroyed();
        break;
      case 14:
        if (argCount != 1) {
          break;
        }
        Object lib = tx.getArg(0);
        // Only "simpleString" and "math" register a library in the EventBus context; other names
        // do nothing.
        if ("simpleString".equals(lib)) {
          TextFunction.register(EventBus.getContext());
        } else if ("math".equals(lib)) {
          MathLib.register(EventBus.getContext());
        }
        break;
      case 15:
        if (argCount != 3) {
          break;
        }
        String number = (String) tx.getArg(0);
        String message = (String) tx.getArg(1);
        Closure after = (Closure) tx.getArg(2);
        // Sending is queued on the engine, and the closure is passed along with the number and
        // text.
        Engine.getInstance().invokeLater(new SmsSender(this, number, message, after));
        break;
      case 16:
        try {
          // Needs the sleep time in milliseconds as an Integer first argument.
          Thread.sleep(((Integer) tx.getArg(0)).intValue());
        } catch (InterruptedException ex) {
        }
        break;
      case 17:
        if (argCount != 1) {
          break;
        }
        tx.push(urlEncode((String) tx.getArg(0)));
        result = 1;
        break;
      case 18:
        if (argCount != 1) {
          break;
        }
        tx.push(String.valueOf(Md5.hash(tx.getArg(0).toString())).toString());
        result = 1;
        break;
      case 19:
        if (argCount != 1) {
          break;
        }
        String propName = (String) tx.getArg(0);
        // For "touch", pushes the engine's touch support as a Boolean. Any other name goes to
        // System.getProperty, and a null result is pushed as it is.
        tx.push(propName.equals("touch") ? Engine.getInstance().isTouchSupported() ? Boolean.TRUE : Boolean.FALSE : System.getProperty(propName));
        result = 1;
        break;
      case 20:
        if (argCount != 1) {
          break;
        }
        // Pushes the string "1" when platformRequest returns and "0" when it throws.
        tx.push(openUrl((String) tx.getArg(0)));
        result = 1;
        break;
      case 21:
        LwaMIDlet.getInstance().restart();
        result = 1;
        break;
      default:
        result = 0;
    }
    return result;
  }



  /**
   * Left-pads with zeros to at least two characters; longer numbers stay unchanged, so 7 gives
   * "07" and a four-digit year stays four digits.
   */
  public static String padTwoDigits(int value, int d) {
    String raw;
    for (raw = String.valueOf(value); raw.length() < 2;) {
      raw = new StringBuffer("0").append(raw).toString();
    }
    return raw;
  }

  public final void setProperty(Object key, Object value) {
    Object desc = functionCodes.get(key);
    // A LazyValue already stored for this name is neither a Byte nor null, so the write is
    // ignored.
    if (!(desc instanceof Byte)) {
      if (desc == null) {
        super.setProperty(key, value);
      }
      return;
    }
    int tag = ((Byte) desc).intValue();
    switch (tag) {
      case 7:
        // The Integer is cut to a byte: 50 stays 50, while 200 becomes -56 and so removes the
        // progress.
        ProgressScreen.updateProgress(((Integer) value).byteValue(), false);
        break;
      case 8:
        ProgressScreen.updateProgress(((Integer) value).byteValue(), true);
        break;
    }
  }

  public final Object getProperty(Object key) {
    Object desc = functionCodes.get(key);
    if (desc instanceof Byte) {
      byte tag = ((Byte) desc).byteValue();
      // Replaces the tag in the static table, so only the first read creates a LazyValue.
      if (tag >= 9) {
        LazyValue lazy = new LazyValue(this, tag);
        functionCodes.put(key, lazy);
        return lazy;
      }
      String time;
      switch (tag) {
        case 0:
          // MONTH is zero-based, hence the +1. Output looks like "2024-03-05 14:07:09".
          Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
          cal.setTime(new Date(System.currentTimeMillis()));
          time = new StringBuffer(String.valueOf(padTwoDigits(cal.get(Calendar.YEAR), 2))).append("-").append(padTwoDigits(cal.get(Calendar.MONTH) + 1, 2)).append("-").append(padTwoDigits(cal
                  .get(Calendar.DAY_OF_MONTH), 2)).append(" ").append(padTwoDigits(cal.get(Calendar.HOUR_OF_DAY), 2)).append(":").append(padTwoDigits(cal.get(Calendar.MINUTE), 2)).append(":").append(padTwoDigits(
                  cal.get(Calendar.SECOND), 2)).toString();
          return time;
        case 1:
          // Whole seconds since the epoch, truncated to int.
          return new Integer((int) (System.currentTimeMillis() / 1000L));
        case 2:
          Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
          cal2.setTime(new Date(System.currentTimeMillis()));
          time = new StringBuffer(String.valueOf(padTwoDigits(cal2.get(Calendar.HOUR_OF_DAY), 2))).append(":").append(padTwoDigits(cal2.get(Calendar.MINUTE), 2)).toString();
          return time;
        case 3:
          // Keeps only the low 32 bits of the millisecond clock, so the number wraps and can be
          // negative.
          return new Integer((int) System.currentTimeMillis());
        case 4:
          Runtime runtime = Runtime.getRuntime();
          return new Integer((int) runtime.totalMemory());
        case 5:
          // The table is filled from index 1 to length, one content type per index.
          String[] types = Manager.getSupportedContentTypes("http");
          int length = types.length;
          VectorTable table = new VectorTable(length);
          for (int i = 0; i < length; i++) {
            table.setAt(i+1, types[i]);
          }
          return table;
        case 6:
          Runtime runtime2 = Runtime.getRuntime();
          return new Integer((int) runtime2.freeMemory());
        default:
          return null;
      }
    }
    // Either the LazyValue stored by an earlier read, or null for unlisted names.
    return desc;
  }

  private static String openUrl(String url) {
    try {
      LwaMIDlet.getInstance().platformRequest(url);
      return "1";
    } catch (Exception ex) {
      return "0";
    }
  }

  /**
   * Keeps ASCII letters and digits and writes every other UTF-8 byte as % plus lowercase hex. Null
   * input, or a failed UTF-8 conversion, gives null.
   */
  public static String urlEncode(String in) {
    if (in == null)
      return null;

    byte[] bytes = null;
    try {
      bytes = in.getBytes("UTF-8");
    } catch (UnsupportedEncodingException ex) {

    }

    if (bytes == null) {
      return null;
    }

    StringBuffer encoded = new StringBuffer();
    int index = 0;

    // The loop ends when the index runs past the end of the array.
    try {
      while (true) {
        int i;

        if ( (i = bytes[index++]) >= 48 && i <= 57
           || i >= 65 && i <= 90
           || i >= 97 && i <= 122)
        {
          encoded.append((char) i);
        } else {
          encoded.append("%");
          // Bytes are signed: -61 becomes 195 and is written as "c3". A byte of 10 gets a leading
          // zero, giving "%0a".
          if (i < 0) {
            i += 256;
          } else {
            if (i <= 0x0F) {
              encoded.append("0");
            }
          }
          encoded.append(Integer.toHexString(i));
        }
      }
    } catch (Exception e) {

    }
    return encoded.toString();
  }

  /**
   * Writes a value as JSON-like text. null becomes null, and a String is put in double quotes with
   * its text copied unchanged. A VectorTable becomes an array of its items, another Bundle becomes
   * an object in next() order, and anything else is written by toString.
   */
  public static void appendJson(StringBuffer buf, Object value) {
    if (value == null) {
      buf.append("null");
      return;
    }

    if (value instanceof String) {
      buf.append('"');
      buf.append((String) value);
      buf.append('"');
      return;
    }

    // Tested before Bundle, so a value of both kinds is written as an array.
    if (value instanceof VectorTable) {
      buf.append('[');
      Vector t = ((VectorTable) value).getItems();
      int cnt = t.size();
      int last = cnt - 1;

      for (int i = 0; i <= last; i++) {
        appendJson(buf, t.elementAt(i));
        if (i < last) {
          buf.append(',');
        }
      }
      buf.append(']');
      return;
    }

    if (value instanceof Bundle) {
      Bundle map = (Bundle) value;
      buf.append('{');
      Object k = null;
      boolean first = true;
      // Iteration starts with next(null) and stops when next returns null. Keys go through
      // appendJson too, so String keys are quoted.
      while ( (k = map.next(k)) != null) {
        if (first) {
          first = false;
        } else {
          buf.append(',');
        }
        appendJson(buf, k);
        buf.append(':');
        appendJson(buf, map.getProperty(k));
      }
      buf.append('}');
      return;
    }

    buf.append(value.toString());

  }

  public ScriptFunctions() {
  }


}
