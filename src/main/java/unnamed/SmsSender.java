package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The sms built-in's work: sends a text message to a number, then calls the script's callback with
 * true when it was sent, or with nothing when sending failed.
 */
final class SmsSender implements Runnable {
  private final String number;
  private final String message;
  private final Closure after;

  /** functions: the built-ins that made this (not used). */
  SmsSender(ScriptFunctions functions, String number, String message, Closure after) {
    this.number = number;
    this.message = message;
    this.after = after;
  }

  public final void run() {
    boolean sent = false;
    MessageConnection connection = null;
    try {
      connection = (MessageConnection) Connector.open("sms://" + number);
      TextMessage text = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
      text.setPayloadText(message);
      connection.send(text);
      sent = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Closing is tried whether or not sending worked; a failed close is ignored and does not
    // change the result.
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (Exception e) {
    }
    // The callback runs only after the connection is closed.
    if (sent) {
      EventBus.getContext().complete(after, new Object[] { Boolean.TRUE });
    } else {
      EventBus.getContext().fail(after);
    }
  }
}
