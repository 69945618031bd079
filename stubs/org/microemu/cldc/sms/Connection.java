/*
 * Stand-in for a phone's SMS service: MicroEmulator's Connector.open looks up the class
 * org.microemu.cldc.PROTOCOL.Connection for a URL, so this one answers "sms://NUMBER" with a
 * javax.wireless.messaging.MessageConnection (itself a stand-in). Nothing is sent: each message
 * is printed ("sms to NUMBER: TEXT") and kept in SENT, oldest first. It goes on the emulator's
 * classpath.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	/** The text messages sent so far, as TextMessage. */
	public static final Vector SENT = new Vector();

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		// Unlike JSR 120, which also makes binary messages, any type but text throws here.
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public void send(Message message) throws IOException {
		TextMessage text = (TextMessage) message;
		System.out.println("sms to " + number(text.getAddress()) + ": " + text.getPayloadText());
		SENT.addElement(text);
	}

	public void close() {
	}

	/** The number of an "sms://NUMBER" address. */
	public static String number(String address) {
		return address.startsWith("sms://") ? address.substring(6) : address;
	}

	static final class Text implements TextMessage {
		private String address;

		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
