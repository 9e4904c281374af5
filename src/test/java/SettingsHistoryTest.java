/*
 * Checks the on/off setting and the history screen through Phone: the default written on first
 * start, saving and reloading across starts, the warning before leaving with an unsaved change,
 * and the history, which lists log entries newest first and can be cleared. The setting is read
 * back both from the settings store under STATE and from the static AutoMsgMidlet.ON.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class SettingsHistoryTest {

    /**
     * These are the setting's key in the settings store and the values stored for choice entries 0
     * and 1. CLEAR is the history's clear command label.
     */
    static final String STATE = "Tra\u0323ng tha\u0301i";
    static final String ON = "B\u00e2\u0323t";
    static final String OFF = "T\u0103\u0301t";
    static final String CLEAR = "Sa\u0323ch";

    static String stored() throws Exception {
        return new DataStore(AutoMsgMidlet.SETTINGSSTORE).read(STATE);
    }

    /** Chooses an entry of the settings' choice as the user does. */
    static void choose(Form settings, int entry) {
        // MIDP calls no ItemStateListener for a change the application makes itself, so the form's
        // listener is called by hand after the selection is set.
        ChoiceGroup choice = (ChoiceGroup) settings.get(0);
        choice.setSelectedIndex(entry, true);
        ((ItemStateListener) settings).itemStateChanged(choice);
    }

    /** Waits for an alert of that type. */
    static Alert alert(AlertType type) {
        // Alerts appear after the press that causes them, so this waits until the current screen
        // is an alert of the asked type.
        Phone.waitFor(() -> Phone.display().getCurrent() instanceof Alert
                && ((Alert) Phone.display().getCurrent()).getType() == type);
        return (Alert) Phone.display().getCurrent();
    }

    @Test
    public void theFirstStartWritesTheDefaultSetting() throws Exception {
        Phone.start(true);
        Phone.current(SplashScreen.class);
        assertEquals(1, new DataStore(AutoMsgMidlet.SETTINGSSTORE).count());
        assertEquals(ON, stored());
        assertTrue(AutoMsgMidlet.ON);
    }

    @Test
    public void theSettingLastsAcrossStarts() throws Exception {
        MainMenu menu = Phone.menu();
        Form settings = (Form) Phone.open(menu, 2);
        assertEquals(0, ((ChoiceGroup) settings.get(0)).getSelectedIndex());
        choose(settings, 1);
        Phone.press(settings, Phone.SAVE);
        // Saving confirms with an INFO alert, and with the setting off the alarm is cancelled to
        // 0.
        Phone.press(alert(AlertType.INFO), Alert.DISMISS_COMMAND);
        Phone.showing(menu);
        assertFalse(AutoMsgMidlet.ON);
        assertEquals(0, Phone.alarm());

        long due = System.currentTimeMillis() - 10000;
        SendingTest.add("0901", "Now", due);
        // The restart reads the setting back as off, so the overdue message is not sent.
        // showTarget moves on from the splash to the menu.
        AutoMsgMidlet midlet = (AutoMsgMidlet) Phone.start(false);
        assertFalse(AutoMsgMidlet.ON);
        ((SplashScreen) Phone.current(SplashScreen.class)).showTarget();
        menu = (MainMenu) Phone.current(MainMenu.class);
        assertEquals(0, Phone.sms("0901", "Now"));
        Form later = (Form) Phone.open(menu, 2);
        Phone.waitFor(() -> ((ChoiceGroup) later.get(0)).getSelectedIndex() == 1);
        choose(later, 0);
        Phone.press(later, Phone.SAVE);
        // Switching back on sets the alarm to the overdue message's time, which lies in the past.
        assertTrue(AutoMsgMidlet.ON);
        assertEquals(due, Phone.alarm());
        assertEquals(ON, stored());
    }

    @Test
    public void anUnsavedChangeAsksBeforeLeaving() throws Exception {
        MainMenu menu = Phone.menu();
        // The same form comes back on each open, as the test keeps using this reference.
        Form settings = (Form) Phone.open(menu, 2);
        Phone.press(settings, Phone.BACK);
        Phone.showing(menu);

        Phone.open(menu, 2);
        choose(settings, 1);
        Phone.press(settings, Phone.BACK);
        // With a change pending, Back asks first. Cancel returns to the menu with nothing stored,
        // while OK stores the change, turns the MIDlet off and confirms with an INFO alert.
        Phone.press(alert(AlertType.WARNING), Phone.CANCEL);
        Phone.showing(menu);
        assertEquals(ON, stored());

        Phone.open(menu, 2);
        choose(settings, 1);
        Phone.press(settings, Phone.BACK);
        Phone.press(alert(AlertType.WARNING), Phone.OK);
        assertEquals(OFF, stored());
        assertFalse(AutoMsgMidlet.ON);
        Phone.press(alert(AlertType.INFO), Alert.DISMISS_COMMAND);
        Phone.showing(menu);
        // With the choice now matching what is stored, Back leaves at once.
        Phone.open(menu, 2);
        Phone.press(settings, Phone.BACK);
        Phone.showing(menu);
    }

    static String entry(Form log, int i) {
        return ((StringItem) log.get(i)).getText();
    }

    @Test
    public void theHistoryShowsNewestFirstAndClears() throws Exception {
        MainMenu menu = Phone.menu();
        ServiceListForm list = Phone.list(menu, 0);
        Phone.save(list, Phone.NEW, "First", "0901", "First", MessageListTest.in(60), "1");
        Phone.save(list, Phone.NEW, "Second", "0902", "Second", MessageListTest.in(60), "1");
        // The first send goes to First, the selection before setSelectedIndex. Two sends of two
        // log entries each give the history's four items.
        Phone.press(list, Phone.SEND);
        list.setSelectedIndex(1, true);
        Phone.press(list, Phone.SEND);
        Phone.press(list, Phone.BACK);
        Phone.showing(menu);

        Form log = (Form) Phone.open(menu, 1);
        Phone.waitFor(() -> log.size() == 4);
        // Newest first: item 0 is the last entry of the send of Second, and item 3 is the first
        // entry of the send of First.
        assertTrue(entry(log, 0).contains("G\u01b0\u0309i Second 1"));
        assertTrue(entry(log, 3).contains("\u0110ang g\u01b0\u0309i First"));
        Phone.press(log, CLEAR);
        // Clearing leaves one placeholder item and takes the clear command away until a new send
        // writes to the log again.
        Phone.waitFor(() -> log.size() == 1 && Phone.command(log, CLEAR) == null);
        assertEquals("(tr\u00f4\u0301ng)", entry(log, 0));
        Phone.press(log, Phone.BACK);
        Phone.showing(menu);

        Phone.open(menu, 0);
        Phone.waitFor(() -> list.size() == 2);
        Phone.press(list, Phone.SEND);
        Phone.press(list, Phone.BACK);
        Phone.showing(menu);
        Phone.open(menu, 1);
        Phone.waitFor(() -> log.size() == 2 && Phone.command(log, CLEAR) != null);
        Phone.press(log, Phone.BACK);
        Phone.showing(menu);
    }
}
