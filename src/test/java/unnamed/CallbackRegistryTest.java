/*
 * Drives CallbackRegistry directly with hand-built messages and a Responder that logs the _d and
 * _error values it was given, one entry per run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * The registry rules the job test (AmpJobsTest) does not reach: an answer handler runs once, also
 * for an _error answer; a command handler runs for each command until unregistered.
 */
public class CallbackRegistryTest {
  private final CallbackRegistry registry = new CallbackRegistry();
  private final Vector events = new Vector();

  private class Recorder extends Responder {
    public void run() {
      events.addElement(getStoredData("_d") + " " + getStoredData("_error"));
    }
  }

  /**
   * Builds a message with key set to value and dataKey set to data; an _ask message also gets
   * _command news, the name the command handler is registered under.
   */
  private static AmpMessage message(String key, String value, String dataKey, String data) {
    AmpMessage m = new AmpMessage();
    m.put(key, value.getBytes());
    if (key.equals("_ask"))
      m.put("_command", "news".getBytes());
    m.put(dataKey, data.getBytes());
    return m;
  }

  @Test
  public void anAnswerHandlerRunsOnceEvenForAnError() {
    registry.registerAnswerHandler("7", new Recorder());
    registry.handleAnswer(message("_answer", "7", "_error", "no"));
    registry.handleAnswer(message("_answer", "7", "_d", "y"));
    registry.handleAnswer(message("_error", "no name", "_d", "z")); // matches no handler
    assertEquals(1, events.size());
    assertEquals("null no", events.elementAt(0));
  }

  @Test
  public void aCommandHandlerRunsForEachCommandUntilUnregistered() {
    registry.registerCommandHandler("news", new Recorder());
    registry.handleAnswer(message("_ask", "s1", "_d", "1"));
    registry.handleAnswer(message("_ask", "s2", "_d", "2"));
    // Registering null under the same command name removes the handler, so the s3 ask adds nothing
    // to the log.
    registry.registerCommandHandler("news", null);
    registry.handleAnswer(message("_ask", "s3", "_d", "3"));
    assertEquals(2, events.size());
    assertEquals("2 null", events.elementAt(1));
  }
}
