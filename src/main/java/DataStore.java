import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Text values under text keys, kept in the RMS record store of a name: each record holds one key
 * and its value.
 */
public class DataStore {

    private String name;
    private RecordStore store;

    public DataStore(String name) {
        this.name = name;
    }

    /**
     * Each call opens the record store afresh, so it holds what other stores of the same name
     * wrote; create makes it when it does not exist yet.
     */
    public void open(boolean create) throws RecordStoreException {
        store = RecordStore.openRecordStore(name, create);
    }

    public void close() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    /** The key and the value of record id. */
    private String[] entry(int id) throws RecordStoreException {
        try {
            // A record is two writeUTF strings, key then value, as write makes them.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            return new String[] { in.readUTF(), in.readUTF() };
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
    }

    /** The id of the record that holds key, or 0. */
    private int find(String key) throws RecordStoreException {
        // Opening here lets read and write work with no earlier call to open.
        open(true);
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            int id = records.nextRecordId();
            // The first match wins; write keeps one record per key, so there is no second.
            if (entry(id)[0].equals(key)) return id;
        }
        return 0;
    }

    /** The value of key, or null when there is none. */
    public String read(String key) throws RecordStoreException {
        int id = find(key);
        // The record is read once by find and again here for the value.
        return id == 0 ? null : entry(id)[1];
    }

    /** Adds key with its value, or replaces the value it has. */
    public void write(String key, String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeUTF(value);
            byte[] record = bytes.toByteArray();
            // find also opens store, which addRecord and setRecord below then use.
            int id = find(key);
            if (id == 0) store.addRecord(record, 0, record.length);
            else store.setRecord(id, record, 0, record.length);
        } catch (Exception e) {
            // Store and encoding errors come out unchecked, so callers need not declare them.
            throw new RuntimeException(e.toString());
        }
    }

    /** How many keys there are. */
    public int count() {
        try {
            open(true);
            // Records equal keys, since write keeps one record per key.
            return store.getNumRecords();
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** The highest of the numbered keys 1..n, 0 when there are none. */
    public int lastId() throws RecordStoreException {
        open(true);
        int last = 0;
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            // Every key must be a decimal number; any other key makes parseInt throw.
            last = Math.max(last, Integer.parseInt(entry(records.nextRecordId())[0]));
        }
        return last;
    }

    /** Removes every key. */
    public void clear() throws RecordStoreException {
        open(true);
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            // Records are deleted but the record store itself stays, so count gives 0 afterwards.
            store.deleteRecord(records.nextRecordId());
        }
    }
}
