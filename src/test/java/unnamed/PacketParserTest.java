/*
 * Feeds AMP frames into a PacketParser built over an ImageLoader whose handler registry has one
 * "news" responder, which appends every message it gets to received. setUp runs before each test
 * and is called again inside the error test, so every case starts from a new parser and an empty
 * list.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The AMP framing rules the job test (AmpJobsTest) does not reach: input cut anywhere, and the
 * protocol errors.
 */
public class PacketParserTest {
  private PacketParser parser;
  private Vector received;

  @Before
  public void setUp() {
    // The handler is set before the parser is built over this loader.
    ImageLoader loader = new ImageLoader();
    loader.handler = new CallbackRegistry();
    parser = new PacketParser(loader);
    received = new Vector();
    // Messages are appended in the order the parser completes them.
    loader.handler.registerCommandHandler("news", new Responder() {
      public void run() {
        received.addElement(message);
      }
    });
  }

  /**
   * A command frame: the ask id, the "news" command and the data under _d, as the bytes toBytes
   * writes.
   */
  private static byte[] command(String data) throws Exception {
    AmpMessage m = new AmpMessage();
    m.put("_ask", "s1");
    m.put("_command", "news");
    m.put("_d", data);
    return m.toBytes();
  }

  @Test
  public void inputSplitAtEveryByteGivesTheSameMessages() throws Exception {
    byte[] one = command("first");
    byte[] two = command("second");
    byte[] both = new byte[one.length + two.length];
    System.arraycopy(one, 0, both, 0, one.length);
    System.arraycopy(two, 0, both, one.length, two.length);
    // One byte per feed: the count stays 0 until the last byte of the first message, index
    // one.length - 1, stays 1 until the last byte of both, then becomes 2.
    for (int i = 0; i < both.length; i++) {
      parser.feed(new byte[] { both[i] }, 0, 1);
      assertEquals(i < one.length - 1 ? 0 : i < both.length - 1 ? 1 : 2, received.size());
    }
    // The _d value comes back as bytes, not as a String.
    assertArrayEquals("second".getBytes(), (byte[])((AmpMessage)received.elementAt(1)).get("_d"));
  }

  private void assertProtocolError(byte[] bytes, String text) {
    try {
      parser.feed(bytes, 0, bytes.length);
      fail("no protocol error");
    } catch (Exception e) {
      // The error message must contain the expected code text.
      assertTrue(e.getMessage(), e.getMessage().indexOf(text) >= 0);
    }
  }

  @Test
  public void badHeadersEmptyMessagesAndLongNamesAreProtocolErrors() {
    assertProtocolError(new byte[] { 1, 2 }, "-1");
    // A new parser and list for each case, so bytes left by one failed feed do not reach the next.
    setUp();
    assertProtocolError(new byte[] { 0, 0 }, "-2");
    setUp();
    assertProtocolError(new byte[] { 0, (byte)0x80, 65 }, "-3");
  }

  @Test
  public void anAnswerParsesForALoaderWithNoHandlers() throws Exception {
    AmpMessage m = new AmpMessage();
    m.put("_answer", "7");
    byte[] bytes = m.toBytes();
    // The loader has no handler set; the test passes if the answer parses without throwing.
    new PacketParser(new ImageLoader()).feed(bytes, 0, bytes.length);
  }
}
