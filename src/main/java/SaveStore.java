import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Record stores holding one record each. openRead reads a snapshot of the record (an empty stream
 * when the store is missing); openWrite buffers and stores the record only on close().
 */
public final class SaveStore {

	public static DataInputStream openRead(String name) {
		byte[] data = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			try {
				if (rs.getNumRecords() > 0) {
					data = rs.getRecord(1);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
		if (data == null) {
			data = new byte[0];
		}
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	public static DataOutputStream openWrite(final String name) {
		return new DataOutputStream(new ByteArrayOutputStream() {
			public void close() throws IOException {
				byte[] data = toByteArray();
				try {
					RecordStore rs = RecordStore.openRecordStore(name, true);
					if (rs.getNumRecords() == 0) {
						rs.addRecord(data, 0, data.length);
					} else {
						rs.setRecord(1, data, 0, data.length);
					}
					rs.closeRecordStore();
				} catch (Exception e) {
					throw new IOException(e.toString());
				}
			}
		});
	}
}
