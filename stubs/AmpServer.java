/*
 * Stand-in for the app server that the AMPConnection script module (ImageLoader) talks to.
 * It listens on a loopback port and speaks the client's framing (AmpMessage.toBytes /
 * PacketParser.feed): each field is 0, key length (1 byte), key, value length (2 bytes,
 * big-endian), value; two zero bytes end a message.
 *
 * Each ask (a message with "_ask") is answered with "_answer" = the ask's id, computed from the
 * ask's own fields:
 *   file=NAME    "_d" = the bytes of NAME in the folder (e.g. a compiled chunk for socketRun);
 *                an "_error" answer when there is no such file
 *   otherwise    "_d" = the ask's fields back as text, key=value pairs sorted by key joined by '&'
 *   cache=SECS   the answer carries the header cache=SECS
 *   delay=MS     the answer is sent MS milliseconds late
 * After the answer, the server pushes a command when the ask says so:
 *   push=NAME    a "_command" NAME with "_d" = the ask's data field (or empty)
 *   scene=NAME   a "serverToClient" command with "_d" = the bytes of NAME in the folder (when it
 *                exists)
 * Every ask received is printed on standard output as "ask k=v&...".
 *
 * Run: java stubs/AmpServer.java PORT FOLDER   (PORT 0 picks a free port; the first line printed
 * is "listening PORT").
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class AmpServer {
  private final File folder;
  private int commandCount = 0;

  AmpServer(File folder) {
    this.folder = folder;
  }

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    AmpServer server = new AmpServer(new File(args.length > 1 ? args[1] : "."));
    ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    System.out.println("listening " + listener.getLocalPort());
    System.out.flush();
    while (true) {
      final Socket socket = listener.accept();
      new Thread(() -> server.serve(socket)).start();
    }
  }

  void serve(Socket socket) {
    try {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      OutputStream out = socket.getOutputStream();
      Map<String, byte[]> message;
      while ((message = read(in)) != null) {
        System.out.println("ask " + text(message));
        answer(message, out);
        System.out.flush();
      }
    } catch (IOException e) {
      System.out.println("closed " + e);
    } finally {
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
  }

  /** One message, or null at the end of the stream. */
  static Map<String, byte[]> read(DataInputStream in) throws IOException {
    Map<String, byte[]> message = new LinkedHashMap<>();
    while (true) {
      int first = in.read();
      if (first < 0) {
        return null;
      }
      int keyLength = in.readUnsignedByte();
      if (first != 0) {
        throw new IOException("protocol: header " + first);
      }
      if (keyLength == 0) {
        return message;
      }
      byte[] key = new byte[keyLength];
      in.readFully(key);
      byte[] value = new byte[in.readUnsignedShort()];
      in.readFully(value);
      message.put(new String(key, "UTF-8"), value);
    }
  }

  static void write(Map<String, byte[]> message, OutputStream out) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (Map.Entry<String, byte[]> field : message.entrySet()) {
      byte[] key = field.getKey().getBytes("UTF-8");
      byte[] value = field.getValue();
      bytes.write(0);
      bytes.write(key.length);
      bytes.write(key);
      bytes.write(value.length >> 8);
      bytes.write(value.length);
      bytes.write(value);
    }
    bytes.write(0);
    bytes.write(0);
    synchronized (out) {
      out.write(bytes.toByteArray());
      out.flush();
    }
  }

  void answer(Map<String, byte[]> ask, OutputStream out) throws IOException {
    String delay = field(ask, "delay");
    if (delay != null) {
      try {
        Thread.sleep(Long.parseLong(delay));
      } catch (InterruptedException ignored) {
      }
    }
    Map<String, byte[]> answer = new LinkedHashMap<>();
    answer.put("_answer", ask.get("_ask"));
    String file = field(ask, "file");
    if (file != null) {
      byte[] data = load(file);
      if (data == null) {
        answer.put("_error", utf8("no such file: " + file));
      } else {
        answer.put("_d", data);
      }
    } else {
      Map<String, byte[]> fields = new LinkedHashMap<>(ask);
      fields.remove("_ask");
      answer.put("_d", utf8(text(fields)));
    }
    String cache = field(ask, "cache");
    if (cache != null) {
      answer.put("cache", utf8(cache));
    }
    write(answer, out);

    String push = field(ask, "push");
    if (push != null) {
      String data = field(ask, "data");
      write(command(push, utf8(data == null ? "" : data)), out);
    }
    String scene = field(ask, "scene");
    byte[] chunk;
    if (scene != null && (chunk = load(scene)) != null) {
      write(command("serverToClient", chunk), out);
    }
  }

  synchronized Map<String, byte[]> command(String name, byte[] data) throws IOException {
    Map<String, byte[]> command = new LinkedHashMap<>();
    command.put("_ask", utf8("s" + (++commandCount)));
    command.put("_command", utf8(name));
    command.put("_d", data);
    return command;
  }

  byte[] load(String name) throws IOException {
    File file = new File(folder, name);
    if (!file.isFile()) {
      return null;
    }
    try (InputStream in = new FileInputStream(file)) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) > 0) {
        bytes.write(buffer, 0, n);
      }
      return bytes.toByteArray();
    }
  }

  static String field(Map<String, byte[]> message, String key) throws IOException {
    byte[] value = message.get(key);
    return value == null ? null : new String(value, "UTF-8");
  }

  /** The fields as key=value pairs sorted by key, joined by '&'. */
  static String text(Map<String, byte[]> message) throws IOException {
    StringBuilder text = new StringBuilder();
    for (Iterator<Map.Entry<String, byte[]>> it = new TreeMap<>(message).entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, byte[]> field = it.next();
      text.append(field.getKey()).append('=').append(new String(field.getValue(), "UTF-8"));
      if (it.hasNext()) {
        text.append('&');
      }
    }
    return text.toString();
  }

  static byte[] utf8(String text) throws IOException {
    return text.getBytes("UTF-8");
  }
}
