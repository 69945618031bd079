package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamCopier extends SerializableRecord {
    private InputStream input;
    /**
     * Fixed at 2048 bytes; the constructor's bufferSize argument is not used.
     */
    private byte[] buffer = new byte[2048];

    public StreamCopier(InputStream inputStream, int bufferSize) {
        input = inputStream;
    }

    public StreamCopier() {
    }

    public final void writeTo(DataOutputStream output) throws IOException {
        try {
            boolean moreData = true;
            while (moreData) {
                // A read of 0 or -1 ends the copy; an IOException is printed and passed on to the
                // caller, so a broken copy is not saved.
                int count = input.read(buffer);
                if (count > 0) {
                    output.write(buffer, 0, count);
                } else {
                    moreData = false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
