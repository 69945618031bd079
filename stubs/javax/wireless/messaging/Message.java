/*
 * Stand-in for javax.wireless.messaging (JSR 120, Wireless Messaging API), which MicroEmulator
 * does not have: only the members the MIDlet uses. Messages sent through it are recorded by
 * org.microemu.cldc.sms.Connection, not sent. It goes on the emulator's classpath (the host
 * loads javax.* classes itself, never from a MIDlet's jar).
 */
package javax.wireless.messaging;

/** A message with the address it goes to. */
public interface Message {
	String getAddress();

	void setAddress(String address);
}
