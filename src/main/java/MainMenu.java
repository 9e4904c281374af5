import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The main menu: an entry for each screen, each of which comes back here with Back, and Exit.
 */
public final class MainMenu extends List implements CommandListener {

    private AutoMsgMidlet midlet;
    private Displayable[] screens;
    private Command exitCommand;

    public MainMenu(AutoMsgMidlet midlet) {
        super("Tin nh\u0103\u0301n t\u01b0\u0323 \u0111\u00f4\u0323ng", List.IMPLICIT);
        this.midlet = midlet;
        // This order is the order of the menu entries; getSelectedIndex picks from it.
        screens = new Displayable[] {
            new ServiceListForm(midlet, this),
            new LogForm(midlet, this),
            new SettingsForm(midlet, this),
            new AboutForm(midlet, this)
        };
        for (int i = 0; i < screens.length; i++) {
            append(screens[i].getTitle(), null);
        }
        exitCommand = new Command("Tho\u00e1t", Command.EXIT, 1);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            midlet.exit();
        } else if (c == List.SELECT_COMMAND) {
            // Every screen that runs reloads, not only the one chosen, before it is shown.
            startScreens();
            Display.getDisplay(midlet).setCurrent(screens[getSelectedIndex()]);
        }
    }

    /** Each screen that runs reads what is stored now, on a thread of its own. */
    public final void startScreens() {
        for (int i = 0; i < screens.length; i++) {
            // A new thread on each call, so reading the stores does not hold up the thread that
            // called commandAction.
            if (screens[i] instanceof Runnable) new Thread((Runnable) screens[i]).start();
        }
    }
}
