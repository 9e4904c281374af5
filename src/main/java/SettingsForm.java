/*
 * Settings screen holding a single on/off choice for automatic sending. run fills the choice from
 * the settings store on its own thread, and itemStateChanged records that the user changed it.
 * save writes the choice back, updates the global ON flag and the scheduler, and returns to the
 * previous screen. Leaving with unsaved changes first asks for confirmation through an alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class SettingsForm  extends  Form implements Runnable, CommandListener, ItemStateListener {

    private AutoMsgMidlet midlet;
    private Command saveCommand;
    private Command backCommand;
    private Displayable previous;
    private ChoiceGroup choice;
    private DataStore store;
    /**
     * changed becomes true on the first edit; saved turns false on each edit and true again once
     * save writes the store.
     */
    private boolean changed;
    private boolean saved;
    private Alert alert;
    private Scheduler scheduler;

    public SettingsForm(AutoMsgMidlet midlet, Displayable previous) {
        super("Ca\u0300i \u0111\u0103\u0323t");
        this.midlet = midlet;
        this.previous = previous;
        changed = false;
        // Starts true, so leaving without touching the choice needs no prompt.
        saved = true;
        store = new DataStore(midlet.SETTINGSSTORE);

        saveCommand = new Command("L\u01b0u", Command.OK,0);
        backCommand = new Command("Tr\u01a1\u0309 v\u00ea\u0300", Command.CANCEL,0);
        addCommand(saveCommand);
        addCommand(backCommand);

        choice = new ChoiceGroup("\u0110\u0103ng trong AvtoSMS:",Choice.EXCLUSIVE);
        choice.append("Bao g\u00f4\u0300m", null);
        choice.append("T\u0103\u0301t", null);
        append(choice);

        setCommandListener(this);
        alert = new Alert("AvtoSMS", "L\u01b0u ca\u0301c thay \u0111\u00f4\u0309i", midlet.warnIcon, AlertType.WARNING);
        alert.addCommand(new Command("Co\u0301", Command.OK,0));
        alert.addCommand(new Command("Kh\u00f4ng", Command.CANCEL,0));
        // The alert's Yes and No commands return to commandAction with d set to the alert.
        alert.setCommandListener(this);
        alert.setTimeout(Alert.FOREVER);
        setItemStateListener(this);
        scheduler = new Scheduler(midlet);
    }

    /**
     * Run on its own thread to fill the choice from the store. The branch on count matches
     * AutoMsgMidlet.loadSettings: the stored value when there is one, else the default is written.
     */
    public final void run() {
        try {
            if (store.count() != 0) {
                if (store.read("Tra\u0323ng tha\u0301i").equals("B\u00e2\u0323t"))
                    choice.setSelectedIndex(0,true);
                else
                    choice.setSelectedIndex(1,true);
            } else {
                store.write("Tra\u0323ng tha\u0301i","B\u00e2\u0323t");
                store.close();
            }
        } catch (Exception ex) {
            midlet.reportException(ex,this);
        }
    }

    public final void commandAction(Command command, Displayable d) {
        if (command == backCommand) {
            // Asks only when the choice was edited since the last save.
            if (!saved && changed) {
                Display.getDisplay(midlet).setCurrent(alert);
            } else {
                Display.getDisplay(midlet).setCurrent(previous);
            }
        } else if (command == saveCommand) {
            save();
        } else if (d == alert & command.getCommandType() == Command.OK) {
            save();
        } else if (d == alert & command.getCommandType() == Command.CANCEL) {
            Display.getDisplay(midlet).setCurrent(previous);
        }
    }

    private void save() {
        try {
            String state = null;
            // Index 0 maps to the stored on value and index 1 to the off value, and ON and the
            // scheduler follow.
            if (choice.getSelectedIndex() == 0) {
                state = "B\u00e2\u0323t";
                midlet.ON = true;
                scheduler.setEnabled(true);
            } else {
                state = "T\u0103\u0301t";
                midlet.ON = false;
                scheduler.setEnabled(false);
            }
            // Written under the same key that loadSettings and run read.
            store.write("Tra\u0323ng tha\u0301i", state);

            saved = true;
            Alert alert = new Alert("AvtoSMS", "Ca\u0300i \u0111\u0103\u0323t \u0111a\u0303 \u0111\u01b0\u01a1\u0323c l\u01b0u",
                                            midlet.infoIcon, AlertType.INFO);
            // The confirmation alert uses the default timeout, then the previous screen becomes
            // current.
            Display.getDisplay(midlet).setCurrent(alert, previous);
        } catch (Exception e) {
            midlet.reportException(e,this);
        }
    }

    public final void itemStateChanged(Item item) {
        if (item == choice) {
            // Only edits to the choice mark the form as changed.
            saved = false;
            changed = true;
        }
    }
}
