/*
 * Drives AutoMsgMidlet through Phone as a user would, then checks the list screen's rows and the
 * records read back through MessageStore. Each test starts the MIDlet over empty record stores,
 * through Phone.menu or Phone.start(true), so messages saved by one test never reach the next.
 * Most tests save messages through the editor and reopen the list to see that they were stored.
 * The last writes records directly to check MessageStore's list and schedule numbering.
 */
import static org.junit.Assert.*;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MessageListTest {

    static final String ON_OFF = "B\u00e2\u0323t/T\u0103\u0301t";
    static final String DELETE = "Xo\u0301a";
    static final String DELETE_ALL = "Hu\u0309y bo\u0309 t\u00e2\u0301t ca\u0309";
    static final String COPY = "Ba\u0309n sao";

    /**
     * Taken once when the class loads and cut down to a whole minute, so every call to in during a
     * run shares one base and in(60) made twice gives equal Dates. At 125000 ms it is 120000, and
     * in(2) is 240000.
     */
    private static final long MINUTE = System.currentTimeMillis() / 60000 * 60000;

    /** A time that many minutes from when the tests began, on the minute. */
    static Date in(int minutes) {
        return new Date(MINUTE + minutes * 60000L);
    }

    /**
     * A fresh MessageStore opens the record store again, so this sees what the MIDlet's screens
     * stored; n uses list numbering.
     */
    static Message stored(int n) throws Exception {
        Message message = new Message();
        message.load(new MessageStore(AutoMsgMidlet.AUTOMSGSTORE).read(n, false));
        return message;
    }

    @Test
    public void emptyListShowsOnlyNewAndBack() throws Exception {
        // Phone.list has already checked that an empty list has exactly two commands; these
        // asserts name them.
        ServiceListForm list = Phone.list(Phone.menu(), 0);
        assertNotNull(Phone.command(list, Phone.NEW));
        assertNotNull(Phone.command(list, Phone.BACK));
    }

    @Test
    public void newMessagesShowInTheListAndStay() throws Exception {
        MainMenu menu = Phone.menu();
        AutoMsgMidlet midlet = (AutoMsgMidlet) MIDletBridge.getCurrentMIDlet();
        ServiceListForm list = Phone.list(menu, 0);
        Phone.save(list, Phone.NEW, "Happy birthday to you", "0901", "Hi", in(60), "2");
        Phone.save(list, Phone.NEW, "Short", "0902", "Bye", in(120), "1");
        // The 21-character title shows as its first 15 characters and "...", while the short one
        // shows whole, and only the count of 2 gets a trailing s.
        String first = "Happy birthday ...\n2 tin nh\u0103\u0301ns " + midlet.getTime(in(60).getTime());
        String second = "Short\n1 tin nh\u0103\u0301n " + midlet.getTime(in(120).getTime());
        assertEquals(first, list.getString(0));
        assertEquals(second, list.getString(1));
        assertSame(list.getImage(0), list.getImage(1));
        Phone.press(list, Phone.BACK);
        Phone.showing(menu);
        // Reopening from the menu reads the store again, so these two rows come from the records.
        list = Phone.list(menu, 2);
        assertEquals(first, list.getString(0));
        assertEquals(second, list.getString(1));
        assertEquals("0902", stored(2).address);
    }

    @Test
    public void editShowsTheMessageAndSavesTheChange() throws Exception {
        ServiceListForm list = Phone.list(Phone.menu(), 0);
        Phone.save(list, Phone.NEW, "Meeting", "0901", "At ten", in(60), "3");
        Phone.press(list, Phone.EDIT);
        Form editor = Phone.editor();
        // Phone.editor waits for the count field, which run fills last, so the other fields are
        // already set here.
        assertEquals("3", ((TextField) editor.get(4)).getString());
        assertEquals("Meeting", ((TextField) editor.get(0)).getString());
        assertEquals("0901", ((TextField) editor.get(1)).getString());
        assertEquals("At ten", ((TextField) editor.get(2)).getString());
        assertEquals(in(60), ((DateField) editor.get(3)).getDate());
        ((TextField) editor.get(2)).setString("At eleven");
        ((DateField) editor.get(3)).setDate(in(120));
        Phone.press(editor, Phone.SAVE);
        assertEquals(1, list.size());
        assertTrue(list.getString(0).endsWith(((AutoMsgMidlet) MIDletBridge.getCurrentMIDlet()).getTime(in(120).getTime())));
        assertEquals("At eleven", stored(1).content);
        // The count was not touched in the form, so saving kept it.
        assertEquals(3, stored(1).repeat);
    }

    @Test
    public void anEmptyCountIsReportedAndBackLeavesTheListUnchanged() throws Exception {
        ServiceListForm list = Phone.list(Phone.menu(), 0);
        Phone.press(list, Phone.NEW);
        Form editor = Phone.editor();
        ((TextField) editor.get(4)).setString("");
        Phone.press(editor, Phone.SAVE);
        Alert error = (Alert) Phone.current(Alert.class);
        Phone.press(error, Alert.DISMISS_COMMAND);
        Phone.showing(editor);
        Phone.press(editor, Phone.BACK);
        Phone.showing(list);
        assertEquals(0, new MessageStore(AutoMsgMidlet.AUTOMSGSTORE).count(false));
    }

    @Test
    public void copyAddsAnEqualMessageAndLeavesTheFirst() throws Exception {
        ServiceListForm list = Phone.list(Phone.menu(), 0);
        Phone.save(list, Phone.NEW, "Meeting", "0901", "At ten", in(60), "3");
        byte[] first = stored(1).serialize();
        // All nulls save the copy's editor exactly as it was filled.
        Phone.save(list, COPY, null, null, null, null, null);
        assertEquals(2, list.size());
        assertEquals(list.getString(0), list.getString(1));
        assertArrayEquals(first, stored(1).serialize());
        // Equal bytes mean the copy kept the title, number, text, time, count and both flags of
        // the first.
        assertArrayEquals(first, stored(2).serialize());
    }

    @Test
    public void onOffFlipsTheMessageAndLasts() throws Exception {
        MainMenu menu = Phone.menu();
        ServiceListForm list = Phone.list(menu, 0);
        Phone.save(list, Phone.NEW, "Meeting", "0901", "At ten", in(60), "1");
        Phone.save(list, Phone.NEW, "Lunch", "0901", "At noon", in(60), "1");
        Phone.press(list, ON_OFF);
        assertFalse(stored(1).enabled);
        // The switched-off message keeps its row but gets a different icon from the one still on.
        assertNotSame(list.getImage(0), list.getImage(1));
        Phone.press(list, Phone.BACK);
        Phone.showing(menu);
        // Both rows remain after reopening, since switching off changes enabled and does not
        // delete.
        list = Phone.list(menu, 2);
        assertFalse(stored(1).enabled);
        assertTrue(stored(2).enabled);
    }

    @Test
    public void deleteRemovesTheRowAndDeleteAllEmptiesTheList() throws Exception {
        ServiceListForm list = Phone.list(Phone.menu(), 0);
        for (String title : new String[] {"One", "Two", "Three"}) {
            Phone.save(list, Phone.NEW, title, "0901", "Hi", in(60), "1");
        }
        list.setSelectedIndex(1, true);
        Phone.press(list, DELETE);
        Alert confirm = (Alert) Phone.current(Alert.class);
        Phone.press(confirm, Phone.OK);
        assertEquals(2, list.size());
        // Deleting row 1 moves "Three" up from row 2.
        assertTrue(list.getString(1).startsWith("Three"));
        // A result Alert follows the confirmation once the delete has run.
        Phone.waitFor(() -> Phone.display().getCurrent() != confirm);
        Alert result = (Alert) Phone.display().getCurrent();
        assertEquals("G\u01a1\u0303 bo\u0309 AvtoSMS", result.getString());

        Phone.press(list, DELETE_ALL);
        Phone.press(confirm, Phone.OK);
        assertEquals(0, list.size());
        assertEquals(0, new MessageStore(AutoMsgMidlet.AUTOMSGSTORE).count(false));
    }

    /**
     * Stores directly through MessageStore, so enabled, sent and a past time can be set freely;
     * the other fields keep Message's defaults.
     */
    static void add(MessageStore store, String title, long time, boolean enabled, boolean sent) throws Exception {
        Message message = new Message();
        message.title = title;
        message.time = new Date(time);
        message.enabled = enabled;
        message.sent = sent;
        store.add(message.serialize());
    }

    static String title(MessageStore store, int n, boolean scheduled) throws Exception {
        Message message = new Message();
        message.load(store.read(n, scheduled));
        return message.title;
    }

    @Test
    public void theListAndTheScheduleNumberMessagesTheirOwnWay() throws Exception {
        Phone.start(true);
        MessageStore store = new MessageStore(AutoMsgMidlet.AUTOMSGSTORE);
        long now = System.currentTimeMillis();
        add(store, "later", now + 7200000, true, false);
        add(store, "soon", now + 3600000, true, false);
        add(store, "off", now + 60000, false, false);
        add(store, "sent", now + 60000, true, true);
        // 70 seconds late is past the 59 seconds that MessageStore.LATE allows, so this one is
        // missed, while "due" at 30 seconds late stays in the schedule.
        add(store, "missed", now - 70000, true, false);
        add(store, "deleted", now + 60000, true, false);
        add(store, "due", now - 30000, true, false);
        // List message 6 is "deleted", the sixth one added; its record stays but leaves both
        // numberings.
        store.setActive(6, false);

        String[] list = {"later", "soon", "off", "sent", "missed", "due"};
        assertEquals(list.length, store.count(false));
        for (int n = 1; n <= list.length; n++) assertEquals(list[n - 1], title(store, n, false));

        // Only enabled, unsent, not missed and not deleted messages, soonest first: due, then soon
        // in one hour, then later in two.
        String[] schedule = {"due", "soon", "later"};
        assertEquals(schedule.length, store.count(true));
        for (int n = 1; n <= schedule.length; n++) assertEquals(schedule[n - 1], title(store, n, true));
        try {
            store.read(4, true);
            fail("no fourth message is due");
        } catch (InvalidRecordIDException e) {
        }

        // update marks the message that was read: schedule message 3 is list message 1
        assertEquals("later", title(store, 3, true));
        // update finds the record by the id read last, not by its n. That record is "later", list
        // message 1, so list message 3, "off", stays unsent.
        store.update(3, true);
        assertTrue(stored(1).sent);
        assertFalse(stored(3).sent);
    }
}
