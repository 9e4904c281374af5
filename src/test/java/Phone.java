import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts AutoMsgMidlet in the emulator, as the phone does, and works its screens as a user. */
final class Phone {

    static final String BACK = "Tr\u01a1\u0309 v\u00ea\u0300";
    static final String SAVE = "L\u01b0u";
    static final String OK = "Co\u0301";
    static final String CANCEL = "Kh\u00f4ng";
    static final String NEW = "M\u01a1\u0301i";
    static final String EDIT = "Ch\u1ec9nh s\u1eeda";
    static final String SEND = "G\u01b0\u0309i";

    /**
     * Class names of screens whose run reads the stores; settle waits while any of them runs.
     */
    private static final java.util.List<String> SCREENS =
        Arrays.asList("ServiceListForm", "LogForm", "SettingsForm", "AutoMessageForm");

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        // All output goes both to the console and into printed, which sms and alarm search.
        System.setOut(new PrintStream(printed, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
            }
        });
    }

    /** Starts the MIDlet over the record stores it had, or over none when fresh. */
    static MIDlet start(boolean fresh) {
        // The file RMS of the emulator lives here; deleting it drops every record store.
        if (fresh) delete(new File(System.getProperty("user.home"), ".microemulator"));
        // every start on a phone is a new VM, which begins with ON true
        AutoMsgMidlet.ON = true;
        // Cleared so printed, sms and alarm see only this start's output.
        printed.reset();
        // SmsServiceStub and PushAlarmStub print what they are given; sms and alarm parse those
        // lines.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file",
            "--impl", "SmsServiceStub", "--impl", "PushAlarmStub", "AutoMsgMidlet"});
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Starts it fresh and goes past the splash screen to the main menu. */
    static MainMenu menu() {
        start(true);
        ((SplashScreen) current(SplashScreen.class)).showTarget();
        return (MainMenu) current(MainMenu.class);
    }

    static Displayable open(MainMenu menu, int entry) {
        menu.setSelectedIndex(entry, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        // First the screen changes, then settle waits for its reading thread, so its rows are in.
        waitFor(() -> display().getCurrent() != menu);
        settle();
        return display().getCurrent();
    }

    /** Opens the list of scheduled messages, which shows that many rows once it has read them. */
    static ServiceListForm list(MainMenu menu, int rows) {
        ServiceListForm list = (ServiceListForm) open(menu, 0);
        Assert.assertEquals(rows, list.size());
        // An empty list has just two commands, as emptyListShowsOnlyNewAndBack checks by label.
        if (rows == 0) Assert.assertEquals(2, commands(list).size());
        return list;
    }

    /** Fills in the editor that the command opened and saves it. */
    static void save(ServiceListForm list, String command, String title, String number, String text,
            Date time, String count) {
        press(list, command);
        Form editor = editor();
        if (title != null) ((TextField) editor.get(0)).setString(title);
        if (number != null) ((TextField) editor.get(1)).setString(number);
        if (text != null) ((TextField) editor.get(2)).setString(text);
        if (time != null) ((DateField) editor.get(3)).setDate(time);
        if (count != null) ((TextField) editor.get(4)).setString(count);
        press(editor, SAVE);
        // Waiting for the list keeps the next step from acting on the editor.
        showing(list);
    }

    /** Waits for the editor and for its own thread to fill its fields, the count last. */
    static Form editor() {
        Form editor = (Form) current(AutoMessageForm.class);
        // run sets the count last and String.valueOf never gives it empty, so any text there means
        // every field is set.
        waitFor(() -> ((TextField) editor.get(4)).getString().length() > 0);
        return editor;
    }

    /** The display of the MIDlet running now. */
    static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    /** Waits until d is on the screen. */
    static void showing(Displayable d) {
        waitFor(() -> display().getCurrent() == d);
    }

    /** What the emulator's console (the SMS outbox and the alarm) printed since the start. */
    static String printed() {
        return printed.toString();
    }

    /** How many times the SMS stand-in sent the text to the number since the start. */
    static int sms(String number, String text) {
        int times = 0;
        for (String line : printed().split("\n")) {
            if (line.equals("SMS to " + number + ": " + text)) times++;
        }
        return times;
    }

    /** The alarm time that the stand-in was given last, 0 when it was cancelled. */
    static long alarm() {
        String prefix = "Alarm for AutoMsgMidlet: ";
        String s = printed();
        int at = s.lastIndexOf(prefix);
        Assert.assertTrue("no alarm was set", at >= 0);
        // The time runs to the next space or line end: "Alarm for AutoMsgMidlet: 120000\n" gives
        // 120000.
        String time = s.substring(at + prefix.length()).split("[ \n]")[0];
        return time.equals("cancelled") ? 0 : Long.parseLong(time);
    }

    /** Waits until a screen of that type is on the screen. */
    static Displayable current(Class type) {
        waitFor(() -> type.isInstance(display().getCurrent()));
        return display().getCurrent();
    }

    static void waitFor(BooleanSupplier condition) {
        // A ten second limit fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Polls every 20 ms.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Vector commands(Displayable d) {
        return (Vector) call(d, "getCommands");
    }

    /** Calls the emulator's package-private getter of the Displayable. */
    private static Object call(Displayable d, String getter) {
        try {
            // getDeclaredMethod finds only methods declared on Displayable itself, not on its
            // subclasses.
            Method m = Displayable.class.getDeclaredMethod(getter);
            m.setAccessible(true);
            return m.invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Command command(Displayable d, String label) {
        for (Object c : commands(d)) {
            if (((Command) c).getLabel().equals(label)) return (Command) c;
        }
        return null;
    }

    /** Chooses the command of that label, as the phone's soft key does. */
    static void press(Displayable d, String label) {
        Command c = command(d, label);
        Assert.assertNotNull(label, c);
        press(d, c);
    }

    static void press(Displayable d, Command c) {
        ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
        // Waits for the screens the command started to finish reading.
        settle();
    }

    /** Waits until no screen is still reading the stores on a thread of its own. */
    static void settle() {
        // A screen counts as busy while any thread has its run on the stack, including those that
        // MainMenu.startScreens starts.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(
            frame -> frame.getMethodName().equals("run") && SCREENS.contains(frame.getClassName())));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // Children first, since File.delete does not remove a directory that is not empty;
        // listFiles is null for a plain file or a missing path.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
