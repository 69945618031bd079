package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * File store backed by a record store that can also load content over HTTP.
 */
public class HttpFileStore extends PropertyHolder implements Bundle, Dispatcher {

    // constants

    /**
     * Post data id.
     */
    private static final byte postDataId;
    /**
     * File put content id.
     */
    private static final byte filePutContentId;
    /**
     * File get content id.
     */
    private static final byte fileGetContentId;
    /**
     * File get stream id.
     */  
    private static final byte fileGetStreamId;
    /**
     * Close id.
     */
    private static final byte closeId;
    /**
     * File delete id.
     */
    private static final byte fileDeleteId;
    /**
     * File get time id.
     */
    private static final byte fileGetTimeId;
    /**
     * File download id.
     */
    private static final byte fileDownloadId;
    /**
     * File hash name id.
     */
    private static final byte fileHashNameId;
    /**
     * Image load id.
     */
    private static final byte loadImageId;
    /**
     * File exists id.
     */
    private static final byte existsId;
    /**
     * Put id.
     */
    private static final byte putpId;
    /**
     * Get id.
     */
    private static final byte getpId;
    /**
     * List id.
     */
    private static final byte listId;
    /**
     * Socket get id. 
     */
    private static final byte socketGetId;
    /**
     * Socket run id.
     */
    private static final byte socketRunId;
    /**
     * Format id.
     */
    private static final byte formatId;
    /**
     * Id table.
     */
    private static final Hashtable idTable = new Hashtable(16);

    // methods

    /**
     * Constructs a new http file store;
     */
    public HttpFileStore() {
      store = RecordFileStore.getCurrent();
    }

    /**
     * Creates a named http file store.
     *
     * @param aName the store id
     */
    public HttpFileStore(String aName) {
      store = RecordFileStore.getNamed(aName);
    }

    /**
     * Registers the file io class.
     *
     * @param aContext the function holder
     */
    public static void register(FunctionContext aContext) {
      DelegatingFunction fd = new DelegatingFunction(new FileStoreFactory());
      aContext.getRegistry().put("LwaFile", fd);
    }
    /**
     * Delegate core interface.
     *
     * @param aEvent the event type id
     * @param aContext the action context
     * @param aArgCount argument count
     * @return return data presence flag 
     */ 
    public final int handleEvent(int aEvent, ActionContext aContext, int aArgCount) {
      // Event ids are the bytes assigned in the static block, in registration order starting at 1.
      if (aEvent == filePutContentId) {
        if (aArgCount == 2) {
          Object n = aContext.getArg(0);
          Object d = aContext.getArg(1);
          if (n instanceof String && d instanceof String) {
            putString((String)n, (String)d);  
          }
          // Returns 0 even when the arguments are not both strings, in which case nothing is
          // stored.
          return 0;
        }
      } else if (aEvent == fileGetContentId) {
        if (aArgCount == 2) {
          Object id;
          Object nr;
          if ((id = aContext.getArg(0)) instanceof String && (nr = aContext.getArg(1)) instanceof Integer) {
            aContext.push(readString((String)id, ((Integer)nr).intValue()));
            return 1;
          }
        } else {
          Object id;
          if (aArgCount == 1 && (id = aContext.getArg(0)) instanceof String) {
            aContext.push(readString((String)id, -1));
            return 1;
          }
        }
      } else if (aEvent == fileGetStreamId) {
        Object id;
        Object nr;
        if (aArgCount == 2 && (id = aContext.getArg(0)) instanceof String 
            && (nr = aContext.getArg(1)) instanceof Integer) {
          aContext.push(openStream((String)id, ((Integer)nr).intValue(), false));
          return 1;
        }
      } else if (aEvent == closeId) { 
        // stream close for streams used above
        if (aArgCount == 0) {
          closeConnection();          
        }
      } else if (aEvent == fileGetTimeId) {
        Object id;
        if (aArgCount == 1 && (id = aContext.getArg(0)) instanceof String) {
          String sid = (String)id;
          // For http URLs the expiry time is looked up under the hashed name, which is the key
          // openInternal caches under.
          aContext.push(new Integer((sid.startsWith("http://") ? getTime(hashName(sid)) 
              : getTime(sid))));
          return 1;
        }
      } else if (aEvent == fileDownloadId) {
        Object url;
        Object target;
        if (aArgCount == 2 && (url = aContext.getArg(0)) instanceof String 
                           && (target = aContext.getArg(1)) instanceof String) {
          // The default download lifetime is 0x15180 seconds, which is 86400, one day. The value
          // is passed to saveEntry; the download itself is fetched with -1.
          aContext.push(cacheFile((String)url, (String)target, 0x15180)
              ? Boolean.TRUE : Boolean.FALSE);
          return 1;
        }
        Object exp;
        if (aArgCount == 3 && (url = aContext.getArg(0)) instanceof String 
                           && (target = aContext.getArg(1)) instanceof String
                           && (exp = aContext.getArg(2)) instanceof Integer) {
          aContext.push(cacheFile((String)url, (String)target, ((Integer)exp).intValue())
              ? Boolean.TRUE : Boolean.FALSE);
          return 1;
        }
      } else if (aEvent == fileDeleteId) {
        Object id;
        if (aArgCount == 1 && (id = aContext.getArg(0)) instanceof String) {
          String sid = (String)id;
          try {
            store.delete(sid);
            aContext.push(Boolean.TRUE);
          } catch (FormatException fe) {
        	fe.printStackTrace();
            aContext.push(Boolean.FALSE);
          }
          return 1;
        }
      } else if (aEvent == fileHashNameId) {
        Object id;
        if (aArgCount == 1 && (id = aContext.getArg(0)) instanceof String) {
          aContext.push(hashName((String)id));
          return 1;
        } else if (aArgCount == 0) {
          // With no arguments the hash is the signature of the pending post parameters, and
          // nothing is pushed when there are none.
          if (postParams != null) {
            aContext.push(AmpMessage.fromBundle(postParams).signature());
            return 1;
          }
        }
      } else if (aEvent == loadImageId) {
        Object id;
        Object nr;
        if (aArgCount == 1 && (id = aContext.getArg(0)) instanceof String) {
          aContext.push(loadParsed((String)id, -1));
          return 1;
        } else if (aArgCount == 2 && (id = aContext.getArg(0)) instanceof String 
            && (nr = aContext.getArg(1)) instanceof Integer) {
          aContext.push(loadParsed((String)id, ((Integer)nr).intValue()));
          return 1;
        }
      } else if (aEvent == existsId) {
        Object id;     
        if (aArgCount == 1 && (id = aContext.getArg(0)) instanceof String) {
          aContext.push(exists((String)id) ? Boolean.TRUE : Boolean.FALSE);
          return 1;
        } 
      } else if (aEvent == putpId) {
        Object id;
        // store persistence  
        if (aArgCount == 2 && (id = aContext.getArg(0)) instanceof String) {
          try {
            store.saveObject((String)id, aContext.getArg(1));
          } catch (IOException ioe) {
            ioe.printStackTrace();
          }
        }
      } else if (aEvent == getpId) {
        Object id;
        if (aArgCount > 0 && aArgCount <= 2 
            && (id = aContext.getArg(0)) instanceof String) {
          // store persistence  
          try {
            Object ret;
            // The second argument acts as a default only when the stored value is null.
            if ((ret = store.loadObject((String)id)) == null && aArgCount == 2) {
              ret = aContext.getArg(1);
            }
            aContext.push(ret);
            return 1;
          } catch (IOException ioe) {
        	ioe.printStackTrace();
          } 
        }
      } else if (aEvent == listId) {
        Object id;
        if (aArgCount == 1 && (id = aContext.getArg(0)) instanceof String) {
          Enumeration keys = store.list((String)id);
          VectorTable listResult = new VectorTable(8);
          int c = 0;
          // Results are placed from index 1 onward, so the first key goes to slot 1.
          while (keys.hasMoreElements()) {
            c++;
            Object key = keys.nextElement();
            listResult.setAt(c, key);
          }
          aContext.push(listResult);
          return 1;
        }
      } else if (aEvent == socketGetId) {
        Object url;
        Object closure;
        if (aArgCount == 2 && (url = aContext.getArg(0)) instanceof String 
                           && ((closure = aContext.getArg(1)) instanceof Closure
                              || closure == null)) {
          // postParams may be null here and is passed to AmpMessage.fromBundle as it is.
          ImageLoader.getInstance((String)url).send(AmpMessage.fromBundle(postParams), 
                                         new SocketGetCallback(this, this, (Closure)closure));
        }
      } else if (aEvent == socketRunId) {
        Object id;
        Object co;
        if (aArgCount >= 2 && aArgCount <= 4 && (id = aContext.getArg(0)) instanceof String 
            && (co = aContext.getArg(1)) instanceof Closure) {
          String sid = (String)id;
          Closure closure = (Closure)co;
          Object cc = null;
          if (aArgCount >= 3) {
            cc = aContext.getArg(2);
          }
          boolean cs = true;
          Object csa;
          if (aArgCount == 4 && ((csa = aContext.getArg(3)) instanceof Boolean)) {
            cs = ((Boolean)csa).booleanValue();
          }
          ImageLoader loader = ImageLoader.getInstance(sid);
          AmpMessage msg = AmpMessage.fromBundle(postParams);
          Display dform = null;
          // When cs is true, the message is attached to the current form so that form can ask or
          // answer through it. A missing form is only logged.
          if (cs) {
            dform = Engine.getInstance().getTopDisplayable();
            if (dform == null) {
              System.out.println("form is null");
            } else {
              dform.message = msg;
              loader.setAnswer(msg.getOrCreateAsk());
            }
          }
          loader.send(msg, new StreamLoadTask(this, this, cs, closure, cc, dform, msg));
        }
      } else if (aEvent == formatId) {          
        if (aArgCount == 0) {
          flush();
        }
      } 
      return 0;
    }
    /**
     * Sets an object property.
     *
     * @param aKey the key
     * @param aValue new property value
     */ 
    public final void setProperty(Object aKey, Object aValue) {
      Object id;
      byte bid;
      // Only the "postData" key is stored; all other keys are ignored.
      if ((id = idTable.get(aKey)) instanceof Byte) {
        if ((bid = ((Byte)id).byteValue()) == postDataId) {
          if (aValue instanceof Bundle) {
            postParams = (Bundle)aValue;
          }
        }
      }
    }
    /**
     * Retrieves a property value.
     *
     * @param aKey the key
     * @return the property value
     */
    public final Object getProperty(Object aKey) {
      Object id;
      byte bid;
      if ((id = idTable.get(aKey)) == null) {
        return null;
      } else if (id instanceof Byte) {
        if ((bid = ((Byte)id).byteValue()) == postDataId) {
          return postParams;
        } else {
          // Every other registered name yields a LazyValue bound to this store and the event id,
          // so it can be invoked later.
          return new LazyValue(this, bid);
        }
      } else {
        return id;
      }
    }
    /**
     * Closes the connections.
     */
    public final void closeConnection() {
      try {
        // The stream is closed before the connection, and each close failure is ignored so the
        // other close still runs.
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (IOException ioe) {
        // skip
      }
      try {
        if (connection == null) {
          return;
        }
        connection.close();
        connection = null;
      } catch (IOException ioe) {
        // skip
      }
    }

    /**
     * Puts the given string in the cache
     *
     * @param aKey the key to use
     * @param aValue The string value
     */
    public void putString(String aKey, String aValue) {
      try {
        // Entries written as strings get expiry -1.
        putBytes(aKey, aValue.getBytes("utf8"), -1);
      } catch (UnsupportedEncodingException uee) {
        uee.printStackTrace();
      } 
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
    public void putBytes(String aKey, byte[] aValue, int aExpiry) {
      try {
        store.saveEntry(aKey, new ByteArrayCopier(aValue), true, aExpiry);
      } catch (FormatException fe) {
        fe.printStackTrace();
      }
    }

    /**
     * Puts the given stream content to the cache.
     *
     * @param aKey
     *            the key to use
     * @param aStream
     *            the stream to persist
     * @param aExpiry
     *            the lifetime in seconds
     * @param aLength
     *            the input length
     */
    public void putStream(String aKey, InputStream aStream, int aExpiry, 
            int aLength) {
      try {
         int il = 0;
         if (connection != null) {
           // The length comes from the open HTTP connection, not from aLength, and is 0 when no
           // connection is open.
           il = (int)((ContentConnection)connection).getLength();
         }
         store.saveEntry(aKey, new StreamCopier(aStream, il), 
                   true, aExpiry);
       } catch (FormatException fe) {
         fe.printStackTrace();
       }
    }

    /**
     * Reads the content of the given url string and returns the read string.
     *
     * @param aUrl the url to read the web location
     * @param aExpiry the expiration time to use
     * @return the contents 
     */
    private String readString(String aUrl, int aExpiry) {
      if (aUrl.startsWith("http://") || aUrl.startsWith("res://")) {
        return readText(aUrl, aExpiry);
      } else {
        try {
          InputStream is = null;
          if ((is = getStream(aUrl)) == null) {
            return null;
          }
          byte bi[] = new byte[bufferSize];
          ByteArrayOutputStream bs = new ByteArrayOutputStream();
          int bc = 0;
          // Reads until read returns 0 or -1.
          while ((bc = is.read(bi)) > 0) {
            bs.write(bi, 0, bc);
          }
          is.close();
          // Decoded as UTF-8, the charset putString encodes with.
          return new String(bs.toByteArray(), "UTF-8");
        } catch (IOException ioe) {
          ioe.printStackTrace();
          return null;
        }
      }
    }
    /**
     * Opens the given url in stream.
     *
     * @param aUrl the url to open
     * @param aExpiry the caching period
     * @param aUseMemory a flag which determines if must return a memory stream
     * @return the set inputStream
     */
    public final InputStream openStream(String aUrl, int aExpiry, boolean aUseMemory) {
      if (aUrl.startsWith("http://") || aUrl.startsWith("res://")) {
        return openInternal(aUrl, aExpiry, aUseMemory);
      } else {
        return getStream(aUrl);
      }
    }
    /**
     * Return the hashed version of the given name.
     *
     * @param aName the name to be to hashed
     * @return the hashed id
     */
    private static String hashName(String aName) {
      // Different URLs with equal hashCode values map to the same key, for example "/12345".
      return (new StringBuffer()).append("/").append(aName.hashCode()).toString();
    }
    /**
     * Opens an url.
     *
     * @param aUrl the url
     * @param aExpiry the lifetime in seconds
     * @param aUseMemory a flag which determines if must return a memory stream
     * @return the retrieved content
     */
    private InputStream openInternal(String aUrl, int aExpiry, boolean aUseMemory) {
      OutputStream os = null;
      try {
        if (aUrl.startsWith("http://")) {
          String url = hashName(aUrl);
          // The stored expiry time of a hashed entry is compared with the current Unix time in seconds. A
          // value at or after now is treated as fresh, but only for GET requests, since post
          // parameters bypass the cache.
          if (aExpiry != 0) {
            int ts = (int)(Calendar.getInstance().getTime().getTime() / 1000L);
            int time = 0;
            // A cache hit returns the stored stream and opens no connection.
            if ((time = getTime(url)) >= ts && postParams == null) {
              return (inputStream = getStream(url));
            }
          }
          connection = (HttpConnection)Connector.open(aUrl);
          String prms;
          if (postParams != null) {
            connection.setRequestMethod(HttpConnection.POST);
            prms = "";
            Object key = null;
            while ((key = postParams.next(key)) != null) {
              Object obj;
              if ((obj = postParams.getProperty(key)) != null) {
                prms = (new StringBuffer()).append(prms).append("&")
                  .append(key.toString()).append("=")
                  .append(ScriptFunctions.urlEncode(obj.toString())).toString();
              }
            }
            if (!"".equals(prms)) {
              connection.setRequestProperty("Content-Type",
                      "application/x-www-form-urlencoded");
              connection.setRequestProperty("Content-Length", 
                      String.valueOf(prms.length()));
              os = ((OutputConnection)connection).openOutputStream();
              os.write(prms.getBytes());
              os.close();
            }
          } else {
            connection.setRequestMethod(HttpConnection.GET);
          }
          if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
            // Post parameters are cleared only after a successful response, so they are resent on
            // retries.
            postParams = null;
            if (aExpiry < 0) {
              // A negative expiry takes the server's "cache" header value; if that is also
              // missing, the stream is returned directly without caching.
              aExpiry = connection.getHeaderFieldInt("cache", -1);
            }
            inputStream = new SizedInputStream(((InputConnection)connection).openDataInputStream(), 
                                   (int)((ContentConnection)connection).getLength());
            int cl = (int)((ContentConnection)connection).getLength();
            if (aExpiry < 0) {
              return inputStream;
            } else if (!aUseMemory) {
              // The body is stored first and then reopened from the store, so the caller reads the
              // cached copy.
              putStream(url, inputStream, aExpiry, cl);
              inputStream.close();
              return (inputStream = openStream(url, aExpiry, false));
            } else {
              return (inputStream = cacheStream(inputStream, url, aExpiry)); 
            }
          } else if (connection.getResponseCode() == HttpConnection.HTTP_MOVED_PERM 
              || connection.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) {
            String location = connection.getHeaderField("location");
            connection.close();
            System.out.println("redirect to: " + location);
            if (location != null) {
              // Redirects are followed recursively with no limit.
              return openInternal(location, aExpiry, aUseMemory);
            } else {
              return null;
            }
          }
          connection.close();
        } else if (aUrl.startsWith("res://")) {
          return inputStream = HttpFileStore.class.getResourceAsStream(aUrl.substring(6));
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
        closeConnection();
      }
      return null;
    }
    /**
     * Reads the content of the given url string and returns the read string.
     *
     * @param aUrl the url to read the web location
     * @param aExpiry the expiration time to use
     * @return the contents
     */
    private String readText(String aUrl, int aExpiry) {
      System.out.println(aUrl);
      String sv = null;
      if (openInternal(aUrl, aExpiry, false) != null) {
        try {
          ByteArrayOutputStream bs = new ByteArrayOutputStream();
          byte bi[] = new byte[bufferSize];
          int bc = 0;
          while ((bc = inputStream.read(bi)) > 0) {
            bs.write(bi, 0, bc);
          }
          sv = new String(bs.toByteArray(), "UTF-8");
          closeConnection();
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
      return sv;
    }
    /**
     * Checks if the given key exists in the file cache.
     *
     * @param aKey the key
     * @return true if the file exists
     */
    public boolean exists(String aKey) {
      return store.exists(aKey);
    }
    /**
     * Caches the contents of the given url under the given target name.
     *
     * @param aUrl the url to read the web location
     * @param aTarget the target file name
     * @param aExpiry the expiration time to use
     * @return true if the content was stored
     */
    private boolean cacheFile(String aUrl, String aTarget, int aExpiry) {
      // The content is fetched with expiry -1, bypassing the freshness check, and stored under
      // aTarget with the given aExpiry.
      if (openInternal(aUrl, -1, false) != null) {
        try {
          int len = 0;
          if (connection != null) {
            len = (int)((ContentConnection)connection).getLength();
          }
          store.saveEntry(aTarget, new StreamCopier(inputStream, len),
                  true, aExpiry);
          closeConnection();
          return true;
        } catch (IOException ioe) {
          ioe.printStackTrace();
          closeConnection();
        }
      }
      return false;
    }
    /**
     * Opens the given stream and creates a cacheable bitmap from it.
     *
     * @param aUrl the url from where to open
     * @param aExpiry the stream lifetime
     * @return the created bitmap
     */
    private Bitmap loadParsed(String aUrl, int aExpiry) {
      try {
        InputStream is = null;
        if ((is = openStream(aUrl, aExpiry, true)) == null) {
          return null;
        }
        Bitmap bm = null;
        bm = Bitmap.decode(is);
        is.close();
        closeConnection();
        return bm;
      } catch (IOException ioe) {
        ioe.printStackTrace();
        return null;
      }
    }
    /**
     * Caches the given stream.
     *
     * @param aStream the stream to be cached
     * @param aName the name of the saved file
     * @param aExpiry the expiration time to use
     * @return a saved stream
     */
    private ByteArrayInputStream cacheStream(InputStream aStream, String aName,
            final int aExpiry) {
        ByteArrayOutputStream bis = new ByteArrayOutputStream();
        byte[] bi = new byte[bufferSize];
        try {
            int bc = 0;
            // Uses >= 0, unlike the other read loops, so a zero-length read does not stop it
            // early.
            while ((bc = aStream.read(bi)) >= 0) {
                bis.write(bi, 0, bc);
            }
            aStream.close();
            bis.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        final byte[] imdata = bis.toByteArray();
        ByteArrayInputStream cis = new ByteArrayInputStream(imdata); 
        // The caller gets the in-memory copy at once, while the store write runs on its own
        // thread. A read right after may miss the entry.
        if (aName != null) {
          // the data is written to the store in the background
          new Thread(new CacheWriter(this, aName, new ByteArrayInputStream(imdata), 
              aExpiry)).start();
        }
        return cis;
    }
    /**
     * Returns an input stream on the given key, if any
     *
     * @param aKey the key
     * @return an input stream or null if the key is not found
     */
    public InputStream getStream(String aKey) {
      return store.exists(aKey) ? store.openStream(aKey) : null;
    }
    /**
     * Looks up the given file id's expiry time in the store.
     *
     * @param aId the file id
     * @return the expiry time in seconds, or -1 when the id is not stored
     */
    public int getTime(String aId) {
      return store.expiryOf(aId);
    }
    /**
     * Resets the store.
     */
    public void flush() {
      try {
         store.reset();
       } catch (FormatException fe) {
         fe.printStackTrace();
       } 
    }

    // members

    /**
     * Buffer size.
     */
    private static int bufferSize = 256;
    /**
     * Last assigned id.
     */
    private static byte lastId = 0;
    /**
     * Current input stream.
     */
    private InputStream inputStream = null;
    /**
     * Current opened connection.
     */
    private HttpConnection connection = null;
    /**
     * data.
     */
    private Bundle postParams;
    /**
     * Storage instance.
     */
    protected FileStore store;
    
    static {
      // The ids run from 1 to 17 in this order. Inserting a name renumbers all the later ones.
      idTable.put("postData", new Byte(++lastId));
      postDataId = lastId;
      idTable.put("filePutContent", new Byte(++lastId));
      filePutContentId = lastId;
      idTable.put("fileGetContent", new Byte(++lastId));
      fileGetContentId = lastId;
      idTable.put("fileGetStream", new Byte(++lastId));
      fileGetStreamId = lastId;
      idTable.put("fileGetTime", new Byte(++lastId));
      fileGetTimeId = lastId;
      idTable.put("fileDownload", new Byte(++lastId));
      fileDownloadId = lastId;
      idTable.put("fileDelete", new Byte(++lastId));
      fileDeleteId = lastId;
      idTable.put("fileHashName", new Byte(++lastId));
      fileHashNameId = lastId;
      idTable.put("loadImage", new Byte(++lastId));
      loadImageId = lastId;
      idTable.put("close", new Byte(++lastId));
      closeId = lastId;
      idTable.put("exists", new Byte(++lastId));
      existsId = lastId;
      idTable.put("putp", new Byte(++lastId));
      putpId = lastId;
      idTable.put("getp", new Byte(++lastId));
      getpId = lastId;
      idTable.put("list", new Byte(++lastId));   
      listId = lastId;
      idTable.put("socketGet", new Byte(++lastId));      
      socketGetId = lastId;
      idTable.put("socketRun", new Byte(++lastId));
      socketRunId = lastId;
      idTable.put("format", new Byte(++lastId));
      formatId = lastId;
    }

}
