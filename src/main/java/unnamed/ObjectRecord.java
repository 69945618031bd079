/*
 * Wraps one value as a record that serializes itself by passing the value to a new DataWriter on
 * the given stream; the store argument is not kept.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

final class ObjectRecord extends SerializableRecord {
   private final Object value;

   ObjectRecord(RecordFileStore store, Object value) {
      this.value = value;
   }

   public final void writeTo(DataOutputStream stream) throws IOException {
      DataWriter writer;
      (writer = new DataWriter(stream)).writeItem(this.value);
   }
}
