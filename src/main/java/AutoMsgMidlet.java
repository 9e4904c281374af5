/*
 * Application entry point: startApp loads the on/off setting and reads the first stored automatic
 * message. It then either sends that message and exits, or shows the splash screen that leads to
 * the main menu. It also holds the shared icons, store names and ON flag that other screens use,
 * plus the reportException and getTime helpers.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;

public class AutoMsgMidlet extends MIDlet {

    private MainMenu mainMenu;

    public Image stopIcon,
    infoIcon,
    warnIcon,
    fatalIcon,
    splashIcon;
    public static String AUTOMSGSTORE = "Tin nh\u0103\u0301n t\u01b0\u0323 \u0111\u00f4\u0323ng",
    SETTINGSSTORE = "Ca\u0300i \u0111\u0103\u0323t",
    SENTMSGSTORE = "G\u01b0\u0309i tin nh\u0103\u0301n",
    LOGSTORE = "Ca\u0301c ba\u0309n ghi";
    /**
     * ON starts true; loadSettings and the settings screen change it, and startApp only sends when
     * it is true.
     */
    public static boolean ON = true, AUDIO = true;
    private SplashScreen splashScreen;
    private SmsSendTask sender;
    private Alert alert;
    private Message message;
    private MessageStore messageStore;
   

    public AutoMsgMidlet() {
        try {
            stopIcon    = Image.createImage("/icons/Stop.png");
            fatalIcon   = Image.createImage("/icons/Fatal.png");
            infoIcon    = Image.createImage("/icons/Info.png");
            warnIcon    = Image.createImage("/icons/Warn.png");
            splashIcon  = Image.createImage("/icons/AutoMsgSplash.png");
        } catch (Exception e) {
            stopIcon   = null;
            infoIcon   = null;
            warnIcon   = null;
            fatalIcon  = null;
        }
        // Set up splash screen
        splashScreen = new SplashScreen(Display.getDisplay(this));
        splashScreen.setFullScreenMode(true);
        splashScreen.delay = 5000;
        splashScreen.setTitle("Tin nh\u0103\u0301n t\u01b0\u0323 \u0111\u00f4\u0323ng 1.0");
        splashScreen.setImage(splashIcon);

        mainMenu    = new MainMenu(this);
        sender      = new SmsSendTask(this);
        new Scheduler(this);

        // Alert shown while a due message is being sent
        alert = new Alert("Tin nh\u0103\u0301n t\u01b0\u0323 \u0111\u00f4\u0323ng","\u0110ang g\u01b0\u0309i tin nh\u0103\u0301n", infoIcon, AlertType.INFO);
        new Gauge("Ti\u00ea\u0301n \u0111\u00f4\u0323...", false, 2, 0);

        splashScreen.nextDisplayable = mainMenu;

        message = new Message();
        messageStore = new MessageStore(AUTOMSGSTORE,true);
    }

    public void startApp() {
        try {

            loadSettings();
            message.load(messageStore.read(1,true));
            // A positive diff means the message time has passed, bounded above by
            // MessageStore.LATE. Example: a time 500 ms ahead gives diff -500, inside the -1000
            // lower bound, so it is sent now; 2000 ms ahead gives -2000 and the splash screen
            // appears.
            long diff = System.currentTimeMillis() - message.time.getTime();
            if (diff <= MessageStore.LATE && diff >= -1000 && ON) {
                // the first message is due now: send it and quit
                Display.getDisplay(this).setCurrent(alert);
                // exit runs on the sender's own thread once the send finishes, so it cannot cut
                // the send off, and startApp returns at once.
                Thread senderThread = new Thread() {
                    public void run() {
                        try {
                            sender.run();
                        } finally {
                            exit();
                        }
                    }
                };
                senderThread.start();
            } else {
                Display.getDisplay(this).setCurrent(splashScreen);
            }
        } catch (InvalidRecordIDException e) {
            Display.getDisplay(this).setCurrent(splashScreen);
        } catch (NullPointerException e) {
            // Shows the sending alert but with a different message text.
            Display.getDisplay(this).setCurrent(alert);
            alert.setString("Kh\u00f4ng g\u01b0\u0309i tin nh\u0103\u0301n t\u01b0\u0323 \u0111\u00f4\u0323ng");
        } catch (Exception e) {
            // Other failures show an error alert that leads to the main menu.
            reportException(e,mainMenu);
        }
    }

    public void pauseApp() {
        // The phone calls startApp again on resume, so a message that became due while paused is
        // checked then.
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void exit() {
        destroyApp(true);
    }

    public void reportException(Exception e, Displayable d) {
        // getMessage turns into the text null when the exception has none. FOREVER keeps the alert
        // up until it is dismissed, after which d becomes current.
        Alert alert = new Alert("L\u00f4\u0303i",e.getMessage() + "\n" + e.toString(), stopIcon, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert, d);
    }

    private void loadSettings() {
        DataStore store = new DataStore(SETTINGSSTORE);

        try {
            // Add settings here as appropriate
            // The stored value is read when the store holds one. Otherwise the default "on"
            // value is written and the store is closed.
            if (store.count() != 0) {
                // Only the stored off value clears ON; any other stored value leaves it as it was.
                if (store.read("Tra\u0323ng tha\u0301i").equals("T\u0103\u0301t"))
                    ON = false;
            } else {
                // store the default setting
                store.write("Tra\u0323ng tha\u0301i","B\u00e2\u0323t");
                store.close();
            }
        } catch (Exception e) {
            reportException(e, splashScreen);
        }
    }

    public String getCurrentTime() {
        return getTime(0l);
    }

    public String getTime(long value) {
        Date d = new Date();
        // A value of exactly 0 means now, so the epoch instant itself cannot be formatted.
        if (value == 0l) d.setTime(System.currentTimeMillis());
        else d.setTime(value);
        String text = d.toString();
        // Reorders the Date.toString text, laid out as day name, month, day, time, zone, year.
        // Characters 4 to 9 give month and day, the last two give the year's final digits after an
        // apostrophe, and 10 to 18 give a space and hh:mm:ss, producing MMM dd, 'yy hh:mm:ss.
        text = text.substring(4,10) + ", '" + text.substring(text.length()-2) + text.substring(10,19);
        return text;
    }
}
