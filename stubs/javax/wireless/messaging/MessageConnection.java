/*
 * Stand-in for javax.wireless.messaging (JSR 120), see Message. Connector.open("sms://NUMBER")
 * gives one through org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection that makes and sends messages. */
public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	/** A new message of the type, addressed to the connection's address. */
	Message newMessage(String type);

	void send(Message message) throws IOException;
}
