import java.io.IOException;

import javax.microedition.io.PushRegistry;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;

/**
 * Sets the phone's push alarm that starts the MIDlet when the schedule's next message is due.
 */
public class Scheduler {

    private AutoMsgMidlet midlet;
    private MessageStore store;
    private Message message;

    public Scheduler(AutoMsgMidlet midlet) {
        this.midlet = midlet;
        store = new MessageStore(AutoMsgMidlet.AUTOMSGSTORE);
        message = new Message();
    }

    /**
     * Enabled sets the alarm to the time of the schedule's first message, or cancels it when
     * there is none; disabled cancels it.
     */
    public void setEnabled(boolean enabled) throws ClassNotFoundException, IOException, RecordStoreException {
        long time = 0;
        if (enabled) {
            try {
                // Schedule message 1 is the soonest still to send, so its time is the next alarm.
                message.load(store.read(1, true));
                time = message.time.getTime();
            } catch (InvalidRecordIDException e) {
                // nothing left to send
            }
        }
        // A time of 0 cancels the alarm; the MIDlet is named by its class.
        PushRegistry.registerAlarm(midlet.getClass().getName(), time);
    }
}
