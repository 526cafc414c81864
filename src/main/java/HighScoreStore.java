import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The high-score table, kept in one record store: record n holds an int written by DataOutputStream.
final class HighScoreStore {

    RecordStore recordStore;

    HighScoreStore() {
	try {
	    // Creating the store if it is absent lets a first run work; a failed open is rethrown
	    // unchecked, so every instance holds an open store.
	    recordStore = RecordStore.openRecordStore("ZombieFarmScores", true);
	} catch (RecordStoreException e) {
	    throw new RuntimeException("Cannot open the high scores: " + e);
	}
    }

    final int size() {
	try {
	    return recordStore.getNumRecords();
	} catch (RecordStoreException e) {
	    // An unreadable store counts as empty.
	    return 0;
	}
    }

    final void append(String value) {
	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	try {
	    // Each record is the 4-byte big-endian int of the parsed value, as scoreAt reads it back.
	    new DataOutputStream(byteStream).writeInt(Integer.parseInt(value));
	    recordStore.addRecord(byteStream.toByteArray(), 0, byteStream.size());
	} catch (IOException e) {
	} catch (RecordStoreException e) {
	}
    }

    // The int in record n, 0 where record n holds none.
    final int scoreAt(int n) {
	try {
	    return new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(n))).readInt();
	} catch (Exception e) {
	    return 0;
	}
    }
}
