package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The AMP framing: Message2.toBytes on one side, PacketParser.feed on the other.
 */
public class PacketParserTest {
  private ImageLoader loader;
  private PacketParser parser;
  private Vector received;

  /** Keeps each command message it is run with. */
  private class Recorder extends Responder {
    public void run() {
      received.addElement(message);
    }
  }

  @Before
  public void setUp() {
    loader = new ImageLoader();
    loader.handler = new CallbackRegistry();
    parser = new PacketParser(loader);
    received = new Vector();
    loader.handler.registerCommandHandler("news", new Recorder());
  }

  private static Message2 command(String data) {
    Message2 m = new Message2();
    m.put("_ask", "s1");
    m.put("_command", "news");
    m.put("_d", data);
    return m;
  }

  @Test
  public void aWrittenMessageIsReadBackWithItsFields() throws Exception {
    byte[] bytes = command("hello").toBytes();
    parser.feed(bytes, 0, bytes.length);
    assertEquals(1, received.size());
    Message2 m = (Message2)received.elementAt(0);
    assertArrayEquals("hello".getBytes(), (byte[])m.get("_d"));
    assertArrayEquals("news".getBytes(), (byte[])m.get("_command"));
    assertArrayEquals("s1".getBytes(), (byte[])m.get("_ask"));
  }

  @Test
  public void byteArrayValuesGetATwoByteLength() throws Exception {
    Message2 m = command("x");
    byte[] big = new byte[300];
    big[299] = 7;
    m.put("_d", big);
    byte[] bytes = m.toBytes();
    parser.feed(bytes, 0, bytes.length);
    assertArrayEquals(big, (byte[])((Message2)received.elementAt(0)).get("_d"));
  }

  @Test
  public void inputSplitAtEveryByteGivesTheSameMessages() throws Exception {
    byte[] one = command("first").toBytes();
    byte[] two = command("second").toBytes();
    byte[] both = new byte[one.length + two.length];
    System.arraycopy(one, 0, both, 0, one.length);
    System.arraycopy(two, 0, both, one.length, two.length);
    for (int i = 0; i < both.length; i++) {
      parser.feed(new byte[] { both[i] }, 0, 1);
    }
    assertEquals(2, received.size());
    assertArrayEquals("second".getBytes(), (byte[])((Message2)received.elementAt(1)).get("_d"));
  }

  @Test
  public void partsOfOddSizesAreJoined() throws Exception {
    byte[] bytes = command("a longer value to split").toBytes();
    int cut = 0;
    while (cut < bytes.length) {
      int n = Math.min(3, bytes.length - cut);
      byte[] part = new byte[n];
      System.arraycopy(bytes, cut, part, 0, n);
      parser.feed(part, 0, n);
      assertEquals(cut + n == bytes.length ? 1 : 0, received.size());
      cut += n;
    }
  }

  @Test
  public void anAnswerRemovesItsRequestAndReachesItsHandler() throws Exception {
    Message2 ask = new Message2();
    String id = ask.getOrCreateAsk();
    loader.handler.requests.put(id, ask);
    final Message2[] got = new Message2[1];
    loader.handler.registerAnswerHandler(id, new Responder() {
      public void run() {
        got[0] = message;
      }
    });
    Message2 answer = new Message2();
    answer.put("_answer", id);
    answer.put("_d", "data");
    byte[] bytes = answer.toBytes();
    parser.feed(bytes, 0, bytes.length);
    assertEquals(0, loader.handler.requests.size());
    assertNotNull(got[0]);
    assertEquals("data", new String((byte[])got[0].get("_d")));
  }

  private void assertProtocolError(byte[] bytes, String text) {
    try {
      parser.feed(bytes, 0, bytes.length);
      fail("no protocol error");
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().indexOf(text) >= 0);
    }
  }

  @Test
  public void aHeaderNotStartingWithZeroIsAProtocolError() {
    assertProtocolError(new byte[] { 1, 2 }, "-1");
  }

  @Test
  public void anEmptyMessageIsAProtocolError() {
    assertProtocolError(new byte[] { 0, 0 }, "-2");
  }

  @Test
  public void aNameLongerThan127BytesIsAProtocolError() {
    assertProtocolError(new byte[] { 0, (byte)0x80, 65 }, "-3");
  }

  @Test
  public void aCommandWithNoHandlerIsDropped() throws Exception {
    Message2 m = command("x");
    m.put("_command", "other");
    byte[] bytes = m.toBytes();
    parser.feed(bytes, 0, bytes.length);
    assertEquals(0, received.size());
    assertNull(loader.handler.requests.get("s1"));
  }
}
