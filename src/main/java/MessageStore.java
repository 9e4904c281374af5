import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The messages kept in the RMS record store of a name. Each record is what Message.serialize
 * makes, followed by one byte: 1 while the message is in the list, 0 once it is deleted.
 * <p>
 * Callers number messages from 1, in one of two ways. With scheduled false it is the list's
 * numbering: the n-th message not deleted, in the order they were added. With scheduled true it is
 * the schedule's: the n-th message still to be sent (not deleted, switched on, not sent and not
 * missed by more than the 59 seconds that AutoMsgMidlet.startApp allows), soonest first.
 */
public class MessageStore {

    /** How late a message may be and still be sent; AutoMsgMidlet.startApp allows the same. */
    static final long LATE = 59000;

    private String name;
    private boolean create;
    /** The record id of the message that read returned last. */
    private int readId;

    public MessageStore(String name) {
        this(name, true);
    }

    /** create: the record store is made when it does not exist yet. */
    public MessageStore(String name, boolean create) {
        this.name = name;
        this.create = create;
    }

    /** Opened afresh for each call, so it holds what other stores of the same name wrote. */
    private RecordStore open() throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    /** The record ids of the messages in the given numbering, message 1 first. */
    private Vector ids(RecordStore store, boolean scheduled) throws RecordStoreException, IOException {
        Vector ids = new Vector();
        // Indexed by record id; ids run from 1 to getNextRecordID - 1, so this size covers them
        // all.
        long[] times = new long[store.getNextRecordID()];
        // Taken once, so every message in one pass is judged against the same moment: at 12:00:00
        // one due 11:59:30 stays, one due 11:58:50 does not.
        long since = System.currentTimeMillis() - LATE;
        Message message = new Message();
        // Ids ascend in the order of adding; a deleted record id throws and is skipped.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            byte[] record;
            try {
                record = store.getRecord(id);
            } catch (InvalidRecordIDException e) {
                continue;
            }
            // The last byte is the list flag that flagged appends; 0 means the message left the
            // list.
            if (record[record.length - 1] == 0) continue;
            int at = ids.size();
            if (scheduled) {
                message.load(record);
                if (!message.enabled || message.sent || message.time.getTime() < since) continue;
                // Insertion sort: it moves left only past messages due strictly later, so equal
                // times keep their adding order.
                times[id] = message.time.getTime();
                while (at > 0 && times[((Integer) ids.elementAt(at - 1)).intValue()] > times[id]) at--;
            }
            ids.insertElementAt(new Integer(id), at);
        }
        return ids;
    }

    private int id(RecordStore store, int n, boolean scheduled) throws RecordStoreException, IOException {
        Vector ids = ids(store, scheduled);
        // 0, a number past the end and any number on an empty schedule throw
        // InvalidRecordIDException; Scheduler takes that as nothing to send.
        if (n < 1 || n > ids.size()) throw new InvalidRecordIDException("No message " + n);
        return ((Integer) ids.elementAt(n - 1)).intValue();
    }

    private static byte[] flagged(byte[] message, int active) {
        byte[] record = new byte[message.length + 1];
        System.arraycopy(message, 0, record, 0, message.length);
        // Callers pass only 1 or 0.
        record[message.length] = (byte) active;
        return record;
    }

    public byte[] read(int n, boolean scheduled) throws RecordStoreException, IOException {
        RecordStore store = open();
        // Kept for update, which marks this record without numbering again.
        readId = id(store, n, scheduled);
        return store.getRecord(readId);
    }

    /** Replaces list message n. */
    public void write(int n, byte[] message) throws RecordStoreException, IOException {
        RecordStore store = open();
        byte[] record = flagged(message, 1);
        // Written back with flag 1; n is the list's numbering, so only messages in the list can be
        // replaced.
        store.setRecord(id(store, n, false), record, 0, record.length);
    }

    /** Puts a new message last. */
    public void add(byte[] message) throws RecordStoreException {
        byte[] record = flagged(message, 1);
        open().addRecord(record, 0, record.length);
    }

    /** Marks the message that read returned last, which it read as message n. */
    public void update(int n, boolean sent) throws RecordStoreException, IOException {
        RecordStore store = open();
        // The record is the one the last read of this store returned; n does not choose it.
        byte[] record = store.getRecord(readId);
        Message message = new Message();
        message.load(record);
        message.sent = sent;
        // The list flag stays as it was.
        record = flagged(message.serialize(), record[record.length - 1]);
        store.setRecord(readId, record, 0, record.length);
    }

    public int count(boolean scheduled) throws RecordStoreException, IOException {
        return ids(open(), scheduled).size();
    }

    /** A list message set inactive leaves the list and the schedule; its record stays. */
    public void setActive(int n, boolean active) throws RecordStoreException, IOException {
        RecordStore store = open();
        int id = id(store, n, false);
        byte[] record = store.getRecord(id);
        // Only the trailing flag changes; the message bytes stay as they were.
        record[record.length - 1] = (byte) (active ? 1 : 0);
        store.setRecord(id, record, 0, record.length);
    }

    public void deleteAll() throws RecordStoreException {
        RecordStore store = open();
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            // Records go but the record store stays, and RMS does not reuse the ids of deleted
            // records.
            store.deleteRecord(records.nextRecordId());
        }
    }
}
