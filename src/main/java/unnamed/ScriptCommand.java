/*
 * A script-visible command with a name, an optional icon, an id and onClick/onError closures. The
 * properties name, id, onClick and onError are routed through propertyCodes; other names go to
 * AttributeHolder. onStateChanged calls onClick through EventBus, passing the weakly held Button
 * (or the command itself) and the anchor. If onClick throws, it logs the exception and calls
 * onError with the same arguments. register installs the script constructor under "Command".
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class ScriptCommand extends AttributeHolder implements Listener, Bundle, Dispatcher {
   private boolean enabled = true;

   private Bitmap font;

   private String name;

   private int id;

   /**
    * Maps each built-in property name to the byte code switched on in setProperty and getProperty.
    */
   private static Hashtable propertyCodes;

   static {
      (propertyCodes = new Hashtable(4)).put("name", new Byte((byte) 0));
      propertyCodes.put("id", new Byte((byte) 1));
      propertyCodes.put("onClick", new Byte((byte) 2));
      propertyCodes.put("onError", new Byte((byte) 3));
   }

   public ScriptCommand(String name, byte anyArgs) {
      super();
      this.name = name;
   }

   public ScriptCommand(Object props) {
      super();
      name = "";
      dispatch(props);
   }

   public ScriptCommand(String name, Bitmap img) {
      super();
      this.name = name;
      font = img;
   }

   public ScriptCommand(String name, int id) {
      super();
      this.name = name;
      this.id = id;
   }

   public ScriptCommand(String name) {
      super();
      this.name = name;
   }

   public final int getId() {
      return id;
   }

   public final void setId(int nID) {
      id = nID;
   }

   public final String getName() {
      return name;
   }

   public final void setName(String text) {
      name = text;
   }

   public final Bitmap getIcon() {
      return font;
   }

   public String toString() {
      return name;
   }

   /**
    * Equal only when the runtime class matches, the names match (both null or equal strings), the
    * icon is the same reference and the ids match.
    */
   public boolean equals(Object s) {
      if (s instanceof ScriptCommand) {
         if (((ScriptCommand) s).name == null) {
            return s != null && s.getClass() == getClass() && name == null
                  && ((ScriptCommand) s).font == font
                  && ((ScriptCommand) s).id == id;
         } else {
            return s != null && s.getClass() == getClass()
                  && ((ScriptCommand) s).name.equals(name)
                  && ((ScriptCommand) s).font == font
                  && ((ScriptCommand) s).id == id;
         }
      } else {
         return false;
      }
   }

   /**
    * Uses only the class and the id, which equal commands always share, so the hash stays
    * consistent with equals.
    */
   public int hashCode() {
      return getClass().hashCode() + id;
   }

   final void setEnabled(boolean flag) {
      enabled = flag;
   }

   final boolean isEnabled() {
      return enabled;
   }

   Closure onClick = null;

   private Closure onError = null;

   /**
    * Set only by the Closure/Button constructor. If the button has been collected, get() returns
    * null, and the handlers receive null as their first argument.
    */
   private WeakReference target = null;

   public ScriptCommand(Closure _onClick, Button t) {
      super();
      this.onClick = _onClick;
      target = new WeakReference(t);
   }

   public void onStateChanged(Anchor currentAnchor) {
      Anchor e = currentAnchor;
      if (this.onClick == null) {
         return;
      }
      try {
         EventBus.getInstance().invoke(onClick,
               new Object[] { (target == null ? this : target.get()), e });

      } catch (Exception r) {
         // Exceptions thrown by onError itself are not caught here and propagate to the caller.
         System.out.println("command error");
         r.printStackTrace();

         if (onError != null) {
            EventBus.getInstance().invoke(onError,
                  new Object[] { (target == null ? this : target.get()), e });

         }
      }
   }

   public static void register(FunctionContext context) {
      DelegatingFunction fn = new DelegatingFunction(new CommandFunction());
      context.getRegistry().put("Command", fn);
   }

   /**
    * v must be a String for name and a Closure for the handlers, or the cast throws. "id" has a
    * code but no case, so writing it through this method changes nothing.
    */
   public final void setProperty(Object k, Object v) {
      Object key;
      if (!((key = propertyCodes.get(k)) instanceof Byte)) {
         if (key == null) {
            super.setProperty(k, v);
         }

         return;
      }

      switch (((Byte) key).byteValue()) {
      case 0:
         name = (String) v;
         break;
      case 2:
         onClick = (Closure) v;
         break;
      case 3:
         onError = (Closure) v;
         break;
      
      }

   }

   public final Object getProperty(Object attrName) {
      Object key;
      if (!((key = propertyCodes.get(attrName)) instanceof Byte)) {
         return key != null ? key : super.getProperty(attrName);
      } else {
         // id is returned boxed as an Integer. The other built-in properties return the stored
         // fields.
         switch (((Byte) key).intValue()) {
         case 0:
            return this.name;
         case 1:
            return new Integer(id);
         case 2:
            return this.onClick;
         case 3:
            return this.onError;
         default:
            return null;
      
         }
      }
   }
}
