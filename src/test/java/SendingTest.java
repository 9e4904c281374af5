/*
 * Drives the MIDlet through Phone to check five things: sending by hand from the list, the alarm
 * that follows the next message, the due message sent at start, the time window that makes a
 * message due, and a failed send. Each is judged by the SMS counted, the log store, the sent flag,
 * the sent store and the alarm.
 */
import static org.junit.Assert.*;

import java.util.Date;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SendingTest {

    static Date in(int minutes) {
        return MessageListTest.in(minutes);
    }

    /**
     * Writes a message straight into the message store in its serialized form, without the
     * screens, so a following Phone.start finds it.
     */
    static void add(String number, String text, long time) throws Exception {
        Message message = new Message();
        message.address = number;
        message.content = text;
        message.time = new Date(time);
        new MessageStore(AutoMsgMidlet.AUTOMSGSTORE).add(message.serialize());
    }

    /** Starts the MIDlet over the stores that hold one message of that time. */
    static void startWithMessageAt(long time) throws Exception {
        // Each call here starts from no SMS counted, as the asserts of 1 and then 0 in the window
        // test require.
        Phone.start(true);
        add("0901", "Now", time);
        Phone.start(false);
    }

    @Test
    public void sendFromTheListSendsTheSelectedMessage() throws Exception {
        ServiceListForm list = Phone.list(Phone.menu(), 0);
        Phone.save(list, Phone.NEW, "Twice", "0901", "Good morning", in(60), "2");
        Phone.save(list, Phone.NEW, "Once", "0902", "Good night", in(120), "1");
        list.setSelectedIndex(0, true);
        // With "2" as its last field, this one send gives two SMS to 0901 but only two log
        // entries, one sent copy and one sent flag. The log cuts the 12-character text to its
        // first 11 characters and "...".
        Phone.press(list, Phone.SEND);
        assertEquals(2, Phone.sms("0901", "Good morning"));
        DataStore log = new DataStore(AutoMsgMidlet.LOGSTORE);
        assertEquals(2, log.count());
        assertTrue(log.read("1").endsWith("\n \u0110ang g\u01b0\u0309i Good mornin..."));
        assertTrue(log.read("2").endsWith("\n G\u01b0\u0309i Good mornin... 2 tin nh\u0103\u0301n"));
        assertTrue(MessageListTest.stored(1).sent);
        MessageStore sent = new MessageStore(AutoMsgMidlet.SENTMSGSTORE);
        assertEquals(1, sent.count(false));

        // SMS counts add up over the test, so 0901 stays at 2 while 0902 gets 1.
        list.setSelectedIndex(1, true);
        Phone.press(list, Phone.SEND);
        assertEquals(1, Phone.sms("0902", "Good night"));
        assertEquals(2, Phone.sms("0901", "Good morning"));
        assertTrue(MessageListTest.stored(2).sent);
        Message copy = new Message();
        copy.load(sent.read(2, false));
        assertEquals("Good night", copy.content);
    }

    @Test
    public void theAlarmFollowsTheScheduleNextMessage() throws Exception {
        ServiceListForm list = Phone.list(Phone.menu(), 0);
        Phone.save(list, Phone.NEW, "Later", "0901", "Later", in(60), "1");
        // The alarm follows the earliest message that is on and unsent. It goes to 60 minutes,
        // then 30 after Sooner is saved, and back to 60 when Sooner is off. It drops to 0 when
        // Later is deleted, returns to 30 when Sooner is on again, and is 0 once Sooner is sent.
        assertEquals(in(60).getTime(), Phone.alarm());
        Phone.save(list, Phone.NEW, "Sooner", "0902", "Sooner", in(30), "1");
        assertEquals(in(30).getTime(), Phone.alarm());
        list.setSelectedIndex(1, true);
        Phone.press(list, MessageListTest.ON_OFF);
        assertEquals(in(60).getTime(), Phone.alarm());
        list.setSelectedIndex(0, true);
        Phone.press(list, MessageListTest.DELETE);
        Phone.press(Phone.current(Alert.class), Phone.OK);
        assertEquals(0, Phone.alarm());
        Phone.press(list, MessageListTest.ON_OFF);
        assertEquals(in(30).getTime(), Phone.alarm());
        Phone.press(list, Phone.SEND);
        assertEquals(1, Phone.sms("0902", "Sooner"));
        assertEquals(0, Phone.alarm());
    }

    @Test
    public void theDueMessageIsSentAtStartThenTheMidletQuits() throws Exception {
        Phone.start(true);
        // Ten seconds overdue counts as due, while Next, an hour ahead, stays unsent and becomes
        // the alarm. The MIDlet leaving the current slot shows it quit after the send.
        add("0901", "Now", System.currentTimeMillis() - 10000);
        add("0902", "Next", in(60).getTime());
        Phone.start(false);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof AutoMsgMidlet));
        assertEquals(1, Phone.sms("0901", "Now"));
        assertEquals(0, Phone.sms("0902", "Next"));
        assertEquals(2, new DataStore(AutoMsgMidlet.LOGSTORE).count());
        assertTrue(MessageListTest.stored(1).sent);
        assertEquals(in(60).getTime(), Phone.alarm());
    }

    @Test
    public void onlyAMessageInsideTheWindowIsSentAtStart() throws Exception {
        long now = System.currentTimeMillis();
        // 0.5 s ahead and 55 s behind fall inside the window. 5 s ahead and 65 s behind fall
        // outside it, where start goes on to the splash screen with nothing sent.
        for (long time : new long[] {now + 500, now - 55000}) {
            startWithMessageAt(time);
            Phone.waitFor(() -> Phone.sms("0901", "Now") == 1);
        }
        for (long time : new long[] {now + 5000, now - 65000}) {
            startWithMessageAt(time);
            Phone.current(SplashScreen.class);
            assertEquals(0, Phone.sms("0901", "Now"));
        }
    }

    @Test
    public void aFailedSendSaysWhyAndMarksNothing() throws Exception {
        ServiceListForm list = Phone.list(Phone.menu(), 0);
        // An empty number makes the send fail. The second log entry gives the reason and the
        // exception name, and the message stays unsent, out of the sent store and still on the
        // alarm.
        Phone.save(list, Phone.NEW, "Nobody", "", "Lost", in(60), "1");
        Phone.press(list, Phone.SEND);
        DataStore log = new DataStore(AutoMsgMidlet.LOGSTORE);
        assertEquals(2, log.count());
        assertTrue(log.read("2").contains("\n Tin nh\u0103\u0301n kh\u00f4ng \u0111\u01b0\u01a1\u0323c g\u01b0\u0309i"));
        assertTrue(log.read("2").contains("IllegalArgumentException"));
        assertFalse(MessageListTest.stored(1).sent);
        assertEquals(0, new MessageStore(AutoMsgMidlet.SENTMSGSTORE).count(false));
        assertEquals(in(60).getTime(), Phone.alarm());
    }
}
