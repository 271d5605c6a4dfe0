/*
 * Keeps settings, scores and names in one RMS store: flags as a byte each (1 or 0), and scores as
 * four bytes each, high byte first. Every call opens the store, creating it when absent, and
 * closes it before returning. A store error is printed, which leaves zeros on a read.
 */
package telsavo;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's record store: record 1 the settings, 2 the highest level reached, 3 the five
 * scores, 4 to 8 the five names. A record not yet written reads as zeros; writing creates it.
 */
final class Storage {

    private static final String STORE = "telsavo";

    static final boolean[] readFlags(int id, int count) {
        byte[] data = readBytes(id, count);
        boolean[] flags = new boolean[count];
        for (int i = 0; i < count; ++i) {
            flags[i] = data[i] != 0;
        }
        return flags;
    }

    static final int[] readScores(int id, int count) {
        byte[] data = readBytes(id, count * 4);
        int[] scores = new int[count];
        for (int i = 0; i < count; ++i) {
            for (int b = 0; b < 4; ++b) {
                // Shifts in four bytes high first: bytes 0, 0, 1, -12 give 1, then 1 << 8 | 244 =
                // 500.
                scores[i] = scores[i] << 8 | data[i * 4 + b] & 255;
            }
        }
        return scores;
    }

    static final byte[] readBytes(int id, int count) {
        byte[] data = new byte[count];
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Ids at or past the next id were never added, so they read as zeros without a lookup.
            if (id < store.getNextRecordID()) {
                byte[] stored = store.getRecord(id);
                if (stored != null) {
                    // A longer record is cut to count bytes; a shorter one leaves the tail zero.
                    System.arraycopy(stored, 0, data, 0, Math.min(count, stored.length));
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    static final void writeFlags(int id, boolean[] flags) {
        byte[] data = new byte[flags.length];
        for (int i = 0; i < flags.length; ++i) {
            data[i] = flags[i] ? (byte) 1 : (byte) 0;
        }
        writeBytes(id, data);
    }

    static final void writeScores(int id, int[] scores) {
        byte[] data = new byte[scores.length * 4];
        for (int i = 0; i < data.length; ++i) {
            // The shift is 24, 16, 8 and 0 for i % 4 of 0 to 3, so 500 gives bytes 0, 0, 1, -12.
            data[i] = (byte) (scores[i / 4] >> 24 - i % 4 * 8);
        }
        writeBytes(id, data);
    }

    static final void writeBytes(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Records get their ids in order, so the ones before id are made empty first.
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
}
