/*
 * Keeps one socket connection per address to a message server, sends messages on it and reads
 * replies on a background thread. getInstance creates and caches a loader with a CallbackRegistry.
 * send either serves a cached reply, writes at once, or queues the message in pending. The reader
 * thread in run polls the input and feeds bytes to a PacketParser; when idle it writes one queued
 * message at a time and now and then expires old requests. Script code drives it through the
 * Bundle properties, where names in commandCodes map to built-in behaviour and other keys go to a
 * plain table, and through handleEvent for connecting and callback registration.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.midlet.MIDlet;

public final class ImageLoader implements Bundle, Dispatcher, Runnable {
   /**
    * Created once with this loader as its Runnable. A Thread can be started only once, so connect
    * and reconnect check isAlive before starting it.
    */
   private Thread readerThread = new Thread(this);
   /**
    * Ends the reader loop when true; reconnect sets it back to false.
    */
   private boolean stopped = false;
   /**
    * Milliseconds added to the current time to stamp each sent message's deadline; set through the
    * timeOut property.
    */
   private int timeout = 12000;
   private PacketParser parser = new PacketParser(this);
   /**
    * Tracks outstanding requests and command handlers. While its requests table is not empty, new
    * sends are queued instead of written.
    */
   public CallbackRegistry handler = null;
   /**
    * Closure set through onConnected, run on the event bus after each successful connect or
    * reconnect.
    */
   private Closure callback;
   /**
    * Messages waiting to be written, oldest first; run writes the head only when the input is idle
    * and no request is outstanding.
    */
   private Vector pending = new Vector();
   /**
    * Maps the reserved property names to command bytes 0 to 5. It is filled by the static block
    * and shared by every instance.
    */
   private static Hashtable commandCodes = new Hashtable(8);
   /**
    * Holds every property whose key is not a reserved name.
    */
   private Hashtable properties = new Hashtable();
   /**
    * Loaders keyed by the hash of their address, filled by getInstance.
    */
   private static Hashtable instances;
   public boolean autoProgress = true;
   /**
    * Read by the parser: a server side keeps the type of the messages it parses. Always false in this client.
    */
   public boolean isServer = false;
   /**
    * The loader most recently created by getInstance.
    */
   public static ImageLoader current;
   /**
    * True between a successful open and the next reconnect; connect returns early while it is set.
    */
   private boolean connected = false;
   private String url;
   private SocketConnection socket;
   private DataInputStream input;
   private DataOutputStream output;

   /**
    * Called only from getInstance, which also gives the new loader its handler.
    */
   private ImageLoader(String url) {
      this.url = url;
   }

   public ImageLoader() {
   }

   /**
    * Passing null resets the parsed message's type once it has reached 2 and the stored _answer matches the
    * expected key. The new key is stored afterward.
    */
   public final void setAnswer(String answer) {
      // Example: after a reply of type 2 whose _answer bytes decode to the same text as
      // expectedKey, setAnswer(null) drops the type to 0. The bytes are decoded with the platform
      // default charset.
      if (answer == null && this.parser.buffer.type >= 2 && this.parser.expectedKey != null && this.parser.expectedKey.equals(new String((byte[])this.parser.buffer.get("_answer")))) {
         this.parser.buffer.type = 0;
      }

      this.parser.expectedKey = answer;
   }

   /**
    * Returns 1 on success or when already connected, 0 on failure. A SecurityException shows the
    * error dialog and ends the MIDlet; an IOException is handed to reconnect, which tries the open
    * again.
    */
   private int connect(String address) {
      if (this.connected) {
         return 1;
      }
      try {
         SocketConnection connection = (SocketConnection)Connector.open(address);
         // Turns on keep-alive for the long-lived connection.
         connection.setSocketOption(SocketConnection.KEEPALIVE, 1);
         this.socket = connection;
         this.input = new DataInputStream(connection.openInputStream());
         this.output = new DataOutputStream(connection.openOutputStream());
         this.connected = true;
         // The reader thread starts here or in reconnect, once the streams exist, if not running.
         if (!this.readerThread.isAlive()) {
            this.readerThread.start();
         }
         if (this.callback != null) {
            EventBus.getContext().execute(this.callback);
         }

         return 1;
      } catch (SecurityException securityError) {
         this.showError();
         ((MIDlet)LwaMIDlet.getInstance()).notifyDestroyed();
         return 0;
      } catch (IOException ioError) {
         this.reconnect(ioError);
         return 0;
      }
   }

   /**
    * Builds and shows a dialog with a title, a message styled as DialogText and an OK button whose
    * DismissAction holds this loader and the dialog.
    */
   private void showError() {
      ActionAdapter dialog;
      (dialog = new ActionAdapter()).getContentPane().setLayout(new Spacer(2));
      dialog.setTitle("Thông báo");
      TextItem message;
      (message = new TextItem("Lỗi kết nối mạng")).setUiid("DialogText");
      dialog.add(message);
      Button okButton;
      (okButton = new Button("OK")).getStyle().setMargin(10, 10, 30, 30);
      okButton.addHandler(new DismissAction(this, dialog));
      dialog.add(okButton);
      dialog.show();
   }

   /**
    * Stamps the message with its deadline, then tries the cache before touching the network. For a
    * CachingStream responder the message signature becomes the cache key; on a hit the stored
    * stream is handed over, the responder runs at once and nothing is sent. Otherwise the loader
    * connects if needed, registers the responder under the message's ask and writes now or queues.
    */
   public final void send(AmpMessage message, Responder responder) {
      // Example: with the default timeout of 12000 and a send at time T, the message's deadline is
      // T + 12000 ms.
      message.timestamp = System.currentTimeMillis() + (long)this.timeout;
      if (responder instanceof CachingStream) {
         CachingStream cached = (CachingStream)responder;
         cached.cacheKey = message.signature();
         if (cached.cacheStore.exists(cached.cacheKey)) {
            try {
               if (false) {
                  throw new FormatException("cache");
               }

               cached.cachedStream = cached.cacheStore.getStream(cached.cacheKey);
               responder.run();
               return;
            } catch (FormatException formatError) {
               formatError.printStackTrace();
            }
         }
      }

      if (!this.connected) {
         this.connect(this.url);
      }

      if (this.handler != null) {
         this.handler.registerAnswerHandler(message.getOrCreateAsk(), responder);
      }

      try {
         // Writes straight away only when no unread bytes are waiting and no request is recorded
         // as outstanding. Otherwise the message joins pending and run writes it later, once the
         // requests table is empty.
         if ((this.input == null || this.input.available() == 0) && this.handler.requests.size() == 0) {
            this.write(message);
         } else {
            this.pending.addElement(message);
         }

      } catch (IOException ioError) {
         ioError.printStackTrace();
      }
   }

   /**
    * Records the message in the handler's requests under its ask before writing its bytes, so
    * replies and expiry can find it. On any exception it reconnects and writes once more; if that
    * fails too it reconnects again and the message is not retried.
    */
   private void write(AmpMessage message) {
      try {
         System.out.println(message.toString());
         if (!message.isWellFormed()) {
            this.handler.requests.put(message.getOrCreateAsk(), message);
            this.output.write(message.toBytes());
            this.output.flush();
         } else {
            throw new Exception("Error: -1");
         }
      } catch (Exception error) {
         this.reconnect(error);

         try {
            this.output.write(message.toBytes());
            this.output.flush();
         } catch (Exception retryError) {
            this.reconnect(retryError);
         }
      }
   }

   /**
    * Only IOException and InterruptedException lead to a reconnect; anything else is just printed.
    * It closes the old streams and socket, reopens the same url, rebuilds both streams and repeats
    * the start-up steps of connect. A SecurityException ends the MIDlet; an IOException shows the
    * error dialog and leaves connected false.
    */
   private void reconnect(Exception cause) {
      if (!(cause instanceof InterruptedException) && !(cause instanceof InterruptedIOException) && !(cause instanceof IOException)) {
         cause.printStackTrace();
      } else {
         try {
            // Clearing stopped keeps the reader loop going after the reconnect.
            this.stopped = false;
            // The old streams and socket are closed only if the connection was marked live; close
            // errors are ignored, and output is flushed before it is closed.
            if (this.connected) {
               this.connected = false;
               if (this.input != null) {
                  try {
                     this.input.close();
                  } catch (IOException ignored) {
                  }
               }

               if (this.output != null) {
                  try {
                     this.output.flush();
                     this.output.close();
                  } catch (IOException ignored) {
                  }
               }

               if (this.socket != null) {
                  try {
                     this.socket.close();
                  } catch (IOException ignored) {
                  }
               }
            }

            // Reopen the socket, retrying once after a short pause
            try {
               this.socket = (SocketConnection)Connector.open(this.url);
            } catch (IOException openError) {
               openError.printStackTrace();

               try {
                  Thread.sleep(500L);
                  this.socket = (SocketConnection)Connector.open(this.url);
               } catch (InterruptedException interrupted) {
                  interrupted.printStackTrace();
               }
            }

            // Mirrors the setup in connect, so the new streams replace the ones the reader thread
            // was using.
            this.socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            this.input = new DataInputStream(this.socket.openInputStream());
            this.output = new DataOutputStream(this.socket.openOutputStream());
            this.connected = true;
            if (!this.readerThread.isAlive()) {
               this.readerThread.start();
            }
            if (this.callback != null) {
               EventBus.getContext().execute(this.callback);
            }
         } catch (SecurityException securityError) {
            this.showError();
            ((MIDlet)LwaMIDlet.getInstance()).notifyDestroyed();
         } catch (IOException ioError) {
            this.showError();
            ioError.printStackTrace();
         }

      }
   }

   /**
    * Polls the input every 100 ms while idle and every 10 ms while data keeps arriving, feeding
    * whatever is available to the parser. Idle passes write one queued message when no request is
    * outstanding. Any exception inside a pass triggers reconnect and the loop carries on.
    */
   public final void run() {
      try {
         System.out.println("IS read...");
         byte[] buffer = null;
         int delay = 100;
         int idleCount = 0;

         while(!this.stopped) {
            try {
               Thread.sleep((long)delay);
               if (this.input.available() > 0) {
                  int available = this.input.available();
                  idleCount = 0;
                  delay = 10;
                  // The buffer is reused and only grows; example: available counts of 300 then 120
                  // both use the same 300-byte array.
                  if (buffer == null || buffer.length < available) {
                     buffer = new byte[available];
                  }

                  // read may return fewer bytes than asked for, so only the count actually read is
                  // fed to the parser.
                  int read = this.input.read(buffer, 0, available);
                  this.parser.feed(buffer, 0, read);
               } else {
                  delay = 100;
                  ++idleCount;
                  if (this.pending.size() > 0 && this.handler.requests.size() == 0) {
                     AmpMessage next = (AmpMessage)this.pending.elementAt(0);
                     this.pending.removeElementAt(0);
                     this.write(next);
                  }

                  // Expiry runs after eleven idle passes in a row; at about 100 ms a pass that is
                  // roughly every 1.1 s while nothing arrives.
                  if (idleCount > 10) {
                     idleCount = 0;
                     this.handler.expireRequests(this.parser);
                  }
               }
            } catch (Exception error) {
               this.reconnect(error);
            }
         }

      } catch (Exception error) {
         this.reconnect(error);
      }
   }

   /**
    * Returns the cached loader for the address, creating it on first use with a fresh
    * CallbackRegistry that handles serverToClient commands. The key is the address hash, so two
    * addresses with the same hashCode share one loader. No connection is opened here; send or the
    * connect command opens it.
    */
   public static ImageLoader getInstance(String address) {
      Integer key = new Integer(address.hashCode());
      Object existing;
      if ((existing = instances.get(key)) == null) {
         ImageLoader loader;
         (loader = new ImageLoader(address)).handler = new CallbackRegistry();
         loader.handler.registerCommandHandler("serverToClient", new ServerToClientHandler());
         instances.put(key, loader);
         current = loader;
         return loader;
      } else {
         return (ImageLoader)existing;
      }
   }

   /**
    * Exposes the loader to script code as AMPConnection in the context's registry, through a
    * DelegatingFunction around an AmpFunction.
    */
   public static void register(FunctionContext context) {
      DelegatingFunction function = new DelegatingFunction(new AmpFunction());
      context.getRegistry().put("AMPConnection", function);
   }

   /**
    * The Bundle size, next and getAt methods are inert here: 0 or null every time.
    */
   public final int size() {
      return 0;
   }

   public final Object next(Object key) {
      return null;
   }

   /**
    * Reserved names are answered from fields: onConnected gives the callback, timeOut an Integer,
    * autoProgress a Boolean, and connect or regCallback a LazyValue bound to this loader and the
    * command byte. clear gives null. Any other key is looked up in the properties table.
    */
   public final Object getProperty(Object key) {
      Object code;
      if ((code = commandCodes.get(key)) == null) {
         return this.properties.get(key);
      } else {
         byte command;
         switch(command = (Byte)code) {
         case 0:
            return this.callback;
         case 1:
         default:
            return null;
         case 2:
            return new Integer(this.timeout);
         case 3:
            if (this.autoProgress) {
               return Boolean.TRUE;
            }

            return Boolean.FALSE;
         case 4:
         case 5:
            return new LazyValue(this, command);
         }
      }
   }

   public final Object getAt(int index) {
      return null;
   }

   /**
    * Writing onConnected while already connected runs the callback immediately. Key clear takes
    * either a AmpMessage or a Boolean meaning every pending message. A non-Integer timeOut throws
    * ClassCastException. Writes to connect or regCallback are ignored.
    */
   public final void setProperty(Object key, Object value) {
      Object code;
      if ((code = commandCodes.get(key)) == null) {
         // A null value here makes Hashtable.put throw NullPointerException.
         this.properties.put(key, value);
      } else {
         byte command;
         switch(command = (Byte)code) {
         case 0:
            this.callback = (Closure)value;
            if (this.connected && this.callback != null) {
               EventBus.getContext().execute(this.callback);
            }
            break;
         case 1:
            if (!(value instanceof Boolean)) {
               this.removePacket((AmpMessage)value);
            } else {
               this.removePacket(null);
            }
            break;
         case 2:
            this.timeout = (Integer)value;
            break;
         case 3:
            System.out.println("----------------");
            System.out.println(value);
            // Any value but Boolean.TRUE, including null or a string, turns autoProgress off.
            this.autoProgress = Boolean.TRUE.equals(value);
            break;
         default:
            break;
         }
      }
   }

   /**
    * Cancels queued work through the handler. Null hands every pending message to handleAsk and
    * empties the queue; a given message is taken out of the queue if present and handed to
    * handleAsk even when it was not queued.
    */
   public final void removePacket(AmpMessage message) {
      if (message == null) {
         for(int index = 0; index < this.pending.size(); ++index) {
            AmpMessage queued = (AmpMessage)this.pending.elementAt(index);
            this.handler.handleAsk(queued);
         }

         this.pending.removeAllElements();
      } else {
         if (this.pending.contains(message)) {
            this.pending.removeElement(message);
         }

         this.handler.handleAsk(message);
      }

   }

   /**
    * Command 4 connects to argument 0 unless already connected. Command 5 needs exactly two
    * arguments: a null function unregisters the handler and a Closure registers a wrapper, while
    * other values are ignored. Always returns 0.
    */
   public final int handleEvent(int command, ActionContext context, int argCount) {
      switch(command) {
      case 4:
         this.connect((String)context.getArg(0));
         break;
      case 5:
         if (argCount == 2) {
            Object function;
            if ((function = context.getArg(1)) == null) {
               // Argument 0 is the command name; it is passed on as given, with no type check.
               this.handler.registerCommandHandler(context.getArg(0), null);
            } else if (function instanceof Closure) {
               this.handler.registerCommandHandler(context.getArg(0), new CallbackWrapper(this, function));
            }
         }
         break;
      default:
         break;
      }

      return 0;
   }

   /**
    * Reads a serialized tree from the bytes with the context's registry and sets it as the root of
    * the event bus context. System.gc and Runtime.gc afterwards are only requests the VM may
    * ignore.
    */
   static void loadScene(byte[] data) {
      try {
         ByteArrayInputStream stream = new ByteArrayInputStream(data);
         FunctionContext context;
         (context = EventBus.getContext()).setRoot(Deserializer.load(stream, context.getRegistry()));
         stream.close();
         System.gc();
         Runtime.getRuntime().gc();
      } catch (IOException ioError) {
         ioError.printStackTrace();
      }
   }

   static {
      // These byte codes are the case labels in getProperty and setProperty and the command
      // numbers in handleEvent, so changing one means changing them together.
      commandCodes.put("onConnected", new Byte((byte)0));
      commandCodes.put("clear", new Byte((byte)1));
      commandCodes.put("timeOut", new Byte((byte)2));
      commandCodes.put("autoProgress", new Byte((byte)3));
      commandCodes.put("connect", new Byte((byte)4));
      commandCodes.put("regCallback", new Byte((byte)5));
      instances = new Hashtable();
   }
}
