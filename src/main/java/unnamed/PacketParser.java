/*
 * Decodes a byte stream of messages made of name/value pairs, incrementally. Each pair is a
 * two-byte header whose first byte is zero and whose second byte is the name length, followed by
 * the name, a two-byte value length and the value. feed accepts any split of the stream, because
 * state and the position counters keep partial headers, names, lengths and values between calls.
 * Pairs collect in buffer. A header of two zero bytes ends the message and hands it to the session
 * handler's handleAnswer. Values over 512 bytes drive ProgressScreen, and malformed input raises
 * an exception out of feed.
 */
package unnamed;

public class PacketParser {
  /**
   * The state should be as following
   * 0 == waiting for 0 || 0
   * 1 == waiting for name
   * 2 == waiting for length
   * 3 == waiting for value
   * 4 == message complete, reset
   */
  private int state;
  /**
   * Compared with the value of an "_answer" pair to decide the message type.
   */
  public Object expectedKey;
  /**
   * Pairs of the message being decoded; replaced by a fresh AmpMessage when a message ends.
   */
  AmpMessage buffer;

  private ImageLoader session;

  private int payloadLength;
  private int payloadOffset;
  private byte[] header;
  private int headerPos;
  private byte[] nameBytes;
  private int namePos;
  private byte[] lengthBytes;
  private int lengthPos;
  private byte[] payload;
  private int remaining;
  private int chunkSize;

  public PacketParser(final ImageLoader session) {
    buffer = new AmpMessage();
    payloadLength = 0;
    payloadOffset = 0;
    header = new byte[2];
    headerPos = 0;
    nameBytes = null;
    namePos = 0;
    lengthBytes = new byte[2];
    lengthPos = 0;
    payload = null;
    remaining = 0;
    chunkSize = 0;
    state = 0;
    this.session = session;
  }


  /**
   * Copies the first len bytes of b and decodes them. Each pass of the loop acts on the current
   * state and consumes the bytes it needs.
   */
  public final void feed(byte[] b, int offset, final int len) {
    try {
      byte[] bs = new byte[len];
      System.arraycopy(b, 0, bs, 0, len);
      b = bs;
      final int oldLen = b.length;
      int i = 0;
      final PacketParser wr = this;
      while (true) {
        if (i < oldLen) {
          // Bytes left in this call; decides whether a name or value finishes here or continues in
          // the next feed.
          wr.remaining = oldLen - i;
          if (wr.state == 0) {
            if (wr.headerPos == 0) {
              if (b[i] != 0) {
                throw new Exception("Protocol exception: -1");
              }
            }
            wr.header[wr.headerPos] = b[i];
            wr.headerPos++;
            i++;
            if (wr.headerPos == 2) {
              // Two zero bytes end the message. An end marker with no pairs before it is rejected,
              // and with no handler the finished message is dropped.
              if (wr.header[0] == 0 && wr.header[1] == 0) {
                if (wr.buffer.size() == 0) {
                  throw new Exception("Protocol exception: -2");
                }
                wr.headerPos = 0;
                final AmpMessage msg = wr.buffer;
                wr.buffer = new AmpMessage();
                if (wr.session.handler != null) {
                  wr.session.handler.handleAnswer(msg);
                }
                // State 4 consumes no byte: the next pass resets the counters and reads the same
                // byte again in state 0.
                wr.state = 4;
              } else {
                wr.state = 1;
              }
            }
          } else if (wr.state == 1) {
            byte nbytes = wr.header[1];
            // header[1] is a signed byte, so a name can be at most 127 bytes long.
            if (nbytes < 0) {
              throw new Exception("Protocol exception: -3");
            }
            if (wr.nameBytes == null) {
              wr.nameBytes = new byte[nbytes];
            }
            // Example: for a 10-byte name with 4 bytes already read, 3 bytes left in this call are
            // all copied and the state stays 1; with 6 or more left, 6 are copied and the state
            // moves to 2.
            wr.chunkSize = nbytes - wr.namePos;
            if (wr.remaining < wr.chunkSize) {
              System.arraycopy(b, i, wr.nameBytes, wr.namePos, wr.remaining);
              i += wr.remaining;
              wr.namePos += wr.remaining;
            } else if (wr.remaining >= wr.chunkSize) {
              System.arraycopy(b, i, wr.nameBytes, wr.namePos, wr.chunkSize);
              i += wr.chunkSize;
              wr.namePos += wr.chunkSize;
              wr.state = 2;
            }
          } else if (wr.state == 2) {
            wr.lengthBytes[wr.lengthPos] = b[i];
            wr.lengthPos++;
            i++;
            if (wr.lengthPos == 2) {
              wr.payloadLength = AmpMessage.bytesToShort(wr.lengthBytes);
              if (wr.payloadLength < 0) {
                throw new Exception("Protocol exception: -4");
              }
              wr.state = 3;
              wr.payload = new byte[wr.payloadLength];
            }
          } else if (wr.state == 3) {
            wr.chunkSize = wr.payloadLength - wr.payloadOffset;
            // Progress goes to the dialog when the message type is 2 or more. Example: a 2000-byte
            // value with none read yet and 500 bytes available gives 500 × 100 / 2000 = 25
            // percent.
            if (wr.payloadLength > 512) {
              boolean secondary;
              secondary = wr.buffer != null ? wr.buffer.type >= 2 : false;
              int progress;
              if (wr.remaining < wr.chunkSize) {
                progress = (wr.payloadOffset + wr.remaining) * 100 / wr.payloadLength;
                ProgressScreen.updateProgress((byte) progress, secondary);
              } else {
                // When this call completes the value, progress is dismissed only for message types
                // 0 and 2.
                if (wr.buffer.type == 0 || wr.buffer.type == 2) {
                  ProgressScreen.dismiss(secondary);
                }
              }
            }
            if (wr.remaining < wr.chunkSize) {
              System.arraycopy(b, i, wr.payload, wr.payloadOffset, wr.remaining);
              i += wr.remaining;
              wr.payloadOffset += wr.remaining;
              continue;
            } else if (wr.remaining >= wr.chunkSize) {
              System.arraycopy(b, i, wr.payload, wr.payloadOffset, wr.chunkSize);
              i += wr.chunkSize;
              wr.payloadOffset += wr.chunkSize;
              wr.state = 0;
              final String name = new String(wr.nameBytes);
              wr.buffer.with(name, wr.payload);
              // For an "_answer" pair on a client (session.isServer false), a type 0 message whose
              // answer equals expectedKey becomes type 1, and any other becomes type 0. On client
              // or server, the answer is removed from the handler's pending requests.
              if (name.equals("_answer")) {
                final String answer = new String(wr.payload);
                if (wr.buffer.type == 0 && answer.equals(wr.expectedKey)) {
                  if (!wr.session.isServer) {
                    wr.buffer.type = 1;
                  }
                } else {
                  if (!wr.session.isServer) {
                    wr.buffer.type = 0;
                  }
                }
                if (wr.session.handler != null) {
                  wr.session.handler.requests.remove(answer);
                }

              }
              wr.nameBytes =null;
              wr.payload = null;
              wr.headerPos = 0;
              wr.namePos = 0;
              wr.lengthPos = 0;
              wr.payloadOffset = 0;
              wr.payloadLength = 0;
            }
          } else if (wr.state == 4) {
            wr.headerPos = 0;
            wr.namePos = 0;
            wr.lengthPos = 0;
            wr.payloadOffset = 0;
            wr.payloadLength = 0;
            wr.state = 0;
            wr.buffer.clear();
          }
          continue;
        } else {
          return;
        }
      }
    } catch (Throwable thrown) {
      // Rethrows whatever was caught, checked or not, without wrapping it.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Leaves every field at its default; the arrays, buffer and session that feed uses are set only
   * by the other constructor.
   */
  public PacketParser() {
  }

  /**
   * Copies each entry of source into target by index. An entry whose setProperty fails is printed
   * and skipped, and the rest are still copied.
   */
  public static void putAll(Bundle target, Map source) {
    int count = source.size();
    for (int index = 0; index < count; ++index) {
      try {
        target.setProperty(source.keyAt(index), source.valueAt(index));
      } catch (Exception ex) {
        ex.printStackTrace();
        System.out.println(source.keyAt(index));
        System.out.println(source.valueAt(index));
      }
    }
  }

  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
