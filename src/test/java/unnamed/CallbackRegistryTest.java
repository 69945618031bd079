package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the registry of answer and command handlers.
 */
public class CallbackRegistryTest {
  private CallbackRegistry registry;
  private Vector events;

  private class Recorder extends Responder {
    private final String name;

    Recorder(String name) {
      this.name = name;
    }

    public void prepare() {
      events.addElement(name + " prepare");
    }

    public void run() {
      events.addElement(name + " run " + getStoredData("_d"));
    }
  }

  @Before
  public void setUp() {
    registry = new CallbackRegistry();
    events = new Vector();
  }

  private static Message2 answer(String id, String data) {
    Message2 m = new Message2();
    m.put("_answer", id.getBytes());
    m.put("_d", data.getBytes());
    return m;
  }

  private static Message2 command(String name, String data) {
    Message2 m = new Message2();
    m.put("_ask", "s1".getBytes());
    m.put("_command", name.getBytes());
    m.put("_d", data.getBytes());
    return m;
  }

  @Test
  public void anAnswerHandlerIsPreparedThenRunOnce() {
    registry.registerAnswerHandler("7", new Recorder("a"));
    registry.handleAnswer(answer("7", "x"));
    registry.handleAnswer(answer("7", "y"));
    assertEquals(2, events.size());
    assertEquals("a prepare", events.elementAt(0));
    assertEquals("a run x", events.elementAt(1));
  }

  @Test
  public void aCommandHandlerRunsForEachCommandUntilUnregistered() {
    registry.registerCommandHandler("news", new Recorder("c"));
    registry.handleAnswer(command("news", "1"));
    registry.handleAnswer(command("news", "2"));
    registry.registerCommandHandler("news", null);
    registry.handleAnswer(command("news", "3"));
    assertEquals(4, events.size());
    assertEquals("c run 2", events.elementAt(3));
  }

  @Test
  public void anErrorAnswerReachesTheAnswerHandler() {
    registry.registerAnswerHandler("7", new Recorder("a"));
    Message2 m = new Message2();
    m.put("_answer", "7".getBytes());
    m.put("_error", "no".getBytes());
    registry.handleAnswer(m);
    assertEquals("a run null", events.elementAt(1));
  }

  @Test
  public void handleAskDropsTheHandlerOfAnAskNotAnswered() {
    Message2 ask = new Message2();
    String id = ask.getOrCreateAsk();
    registry.registerAnswerHandler(id, new Recorder("a"));
    registry.handleAsk(ask);
    registry.handleAnswer(answer(id, "x"));
    assertEquals(0, events.size());
  }

  @Test
  public void expiredRequestsAreDroppedWithTheirHandlers() {
    Message2 late = new Message2();
    late.timestamp = System.currentTimeMillis() - 1;
    Message2 early = new Message2();
    early.timestamp = System.currentTimeMillis() + 60000;
    registry.requests.put("1", late);
    registry.requests.put("2", early);
    registry.registerAnswerHandler("1", new Recorder("late"));
    registry.registerAnswerHandler("2", new Recorder("early"));
    registry.expireRequests(new PacketParser(new ImageLoader()));
    assertEquals(1, registry.requests.size());
    assertSame(early, registry.requests.get("2"));
    registry.handleAnswer(answer("1", "x"));
    registry.handleAnswer(answer("2", "y"));
    assertEquals(2, events.size());
    assertTrue(((String)events.elementAt(1)).startsWith("early run"));
  }
}
