/*
 * Stand-in for javax.wireless.messaging (JSR 120), see Message.
 */
package javax.wireless.messaging;

/** A message carrying text. */
public interface TextMessage extends Message {
	String getPayloadText();

	void setPayloadText(String data);
}
