/*
 * Lists the automatic messages from the message store with an enabled or disabled icon, and drives
 * editing, copying, toggling, deleting and manual sending of them. Row i of the list maps to
 * record i + 1 in the store. run and each change call refresh, which rebuilds the rows, shows only
 * the commands that apply and passes the global ON flag to the scheduler. One confirmation alert
 * serves both single and full delete, told apart by deleteAllPending.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ServiceListForm extends List implements Runnable, CommandListener {

    private AutoMsgMidlet midlet;
    private Displayable previous;
    private Command backCommand;
    private Command newCommand;
    private Command editCommand;
    private Command deleteCommand;
    private Command deleteAllCommand;
    private Command toggleCommand;
    private Command sendCommand;
    private Command copyCommand;
    private Alert confirmAlert;
    private AutoMessageForm editor;
    private Message message;
    private MessageStore store;
    private Image checkedIcon,
                  uncheckedIcon,
                  currentIcon;
    /**
     * Set just before the confirmation alert is shown, so its OK handler knows whether to delete
     * one record or all.
     */
    private boolean deleteAllPending;
    private Scheduler scheduler;
    private SmsSendTask sender;

    public ServiceListForm(AutoMsgMidlet midlet, Displayable previous) {
        super("Di\u0323ch vu\u0323 t\u01b0\u0323 \u0111\u00f4\u0323ng", List.IMPLICIT);
        this.midlet = midlet;
        this.previous = previous;

        store = new MessageStore(midlet.AUTOMSGSTORE);
        message = new Message();
        deleteAllPending = false;

        backCommand         = new Command("Tr\u01a1\u0309 v\u00ea\u0300", Command.BACK, 0);
        toggleCommand       = new Command("B\u00e2\u0323t/T\u0103\u0301t", Command.OK, 1);
        editCommand         = new Command("Ch\u1ec9nh s\u1eeda", Command.OK, 2);
        newCommand          = new Command("M\u01a1\u0301i", Command.OK, 3);
        new Command("La\u0300m m\u01a1\u0301i t\u01b0\u0300 li\u0323ch", Command.OK, 4);
        deleteCommand       = new Command("Xo\u0301a", Command.OK, 5);
        deleteAllCommand    = new Command("Hu\u0309y bo\u0309 t\u00e2\u0301t ca\u0309", Command.OK, 6);
        sendCommand         = new Command("G\u01b0\u0309i", Command.OK, 7);
        copyCommand         = new Command("Ba\u0309n sao", Command.OK, 8);
        addCommand(backCommand);
        addCommand(newCommand);
        addCommand(editCommand);
        addCommand(toggleCommand);
        addCommand(deleteCommand);
        addCommand(deleteAllCommand);
        addCommand(sendCommand);
        addCommand(copyCommand);
        setCommandListener(this);
        setFitPolicy(List.TEXT_WRAP_ON);
        confirmAlert = new Alert("Tin nh\u0103\u0301n t\u01b0\u0323 \u0111\u00f4\u0323ng", "Hu\u0309y bo\u0309 AvtoSMS?", midlet.warnIcon, AlertType.WARNING);
        confirmAlert.addCommand(new Command("Co\u0301", Command.OK,0));
        confirmAlert.addCommand(new Command("Kh\u00f4ng", Command.CANCEL,0));
        // The alert's Yes and No commands come back to commandAction with d set to the alert,
        // which is how they are told apart.
        confirmAlert.setCommandListener(this);
        confirmAlert.setTimeout(Alert.FOREVER);
        try {
            checkedIcon = Image.createImage("/icons/Checked.png");
            uncheckedIcon = Image.createImage("/icons/Unchecked.png");
        } catch (Exception e) {
            checkedIcon = null;
            uncheckedIcon = null;
        }
        scheduler = new Scheduler(midlet);
        sender = new SmsSendTask(midlet);
    }

    public final void run() {
        try {
            refresh();
        } catch (Exception ex) {
            midlet.reportException(ex,this);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            Display.getDisplay(midlet).setCurrent(previous);
        } else if (c == editCommand) {
            // create the editor form and run it in a thread
            editor = new AutoMessageForm(midlet,this, getSelectedIndex() + 1);
            Thread t = new Thread(editor);
            t.start();
            Display.getDisplay(midlet).setCurrent(editor);
        } else if (c == toggleCommand) {
            try {
                // Reads, flips and writes back the enabled flag of the selected record, then
                // rebuilds the list so its icon matches.
                int index = getSelectedIndex();
                index++;
                message.load(store.read(index,false));
                message.enabled = !message.enabled;
                store.write(index, message.serialize());
                refresh();
            } catch (Exception e) {
                midlet.reportException(e,this);
            }
        } else if (c == newCommand) {
            editor = new AutoMessageForm(midlet,this);
            Thread t = new Thread(editor);
            t.start();
            Display.getDisplay(midlet).setCurrent(editor);
        } else if (c == deleteCommand) {
            deleteAllPending = false;
            String title = getString(getSelectedIndex());
            // Long titles are cut for the prompt: a 20-character title shows its first 13
            // characters followed by three dots.
            if (title.length() > 13) title = title.substring(0,13) + "...";
            confirmAlert.setString("Hu\u0309y bo\u0309 AvtoSMS\"" + title + "\"?");
            Display.getDisplay(midlet).setCurrent(confirmAlert);
        } else if (c == deleteAllCommand) {
            deleteAllPending = true;
            confirmAlert.setString("H\u1ee7y b\u1ecf t\u1ea5t c\u1ea3 c\u00e1c AvtoSMS??");
            Display.getDisplay(midlet).setCurrent(confirmAlert);
        } else if (d == confirmAlert && c.getCommandType() == Command.OK) {
            Alert alert = new Alert("Di\u0323ch vu\u0323 t\u01b0\u0323 \u0111\u00f4\u0323ng", "L\u00f4\u0303i hu\u0309y bo\u0309!", midlet.infoIcon, AlertType.INFO);
            try {
                if (deleteAllPending) {
                    store.deleteAll();
                    alert.setString("G\u01a1\u0303 bo\u0309 mo\u0323i AvtoSMS");
                } else {
                    // A single delete calls setActive with false for the selected record.
                    store.setActive(getSelectedIndex() + 1,false);
                    alert.setString("G\u01a1\u0303 bo\u0309 AvtoSMS");
                }
            } catch (Exception e) {
                midlet.reportException(e,this);
            }
            // The result alert closes after 3000 ms and returns to this list, which is rebuilt to
            // match the store.
            alert.setTimeout(3000);
            Display.getDisplay(midlet).setCurrent(alert,this);
            refresh();
        } else if (d == confirmAlert && c.getCommandType() == Command.CANCEL) {
            Display.getDisplay(midlet).setCurrent(this);
        } else if (c == sendCommand) {
            sendSelected();
            refresh();
            // refresh the main menu screens after sending
            ((MainMenu) previous).startScreens();
        } else if (c == copyCommand) {
            editor = new AutoMessageForm(midlet,this, getSelectedIndex() + 1);
            // A copy opens the selected record in the editor, flagged through setNewMessage as a
            // new message.
            editor.setNewMessage(true);
            Thread t = new Thread(editor);
            t.start();
            Display.getDisplay(midlet).setCurrent(editor);
        }
    }

    public final void refresh() {
        deleteAll();
        int count;
        try {
            // With no records only back and new stay available, since every other command needs a
            // selected row.
            if ((count = store.count(false)) == 0) {
                removeCommand(editCommand);
                removeCommand(toggleCommand);
                removeCommand(deleteCommand);
                removeCommand(deleteAllCommand);
                removeCommand(sendCommand);
                removeCommand(copyCommand);
            } else {
                for (int i = 1; i <= count; i++) {
                    message.load(store.read(i,false));
                    if (message.enabled) currentIcon = checkedIcon;
                    else currentIcon = uncheckedIcon;
                    String title = message.title;
                    // Titles longer than 14 characters are cut to 15 plus three dots; a
                    // 20-character title shows 15 characters and the dots.
                    if (title.length() > 14) title = title.substring(0,15) + "...";
                    // Each row is the title, a newline, the repeat count with an s suffix when
                    // above 1, and the formatted send time.
                    append(title + "\n" + message.repeat + " tin nh\u0103\u0301n" + ((message.repeat > 1) ? "s" : "") + " " + midlet.getTime(message.time.getTime()), currentIcon);
                }
                // Re-adding a command already on the screen has no effect in MIDP, so repeated
                // refreshes do not duplicate them.
                addCommand(editCommand);
                addCommand(toggleCommand);
                addCommand(deleteCommand);
                addCommand(deleteAllCommand);
                addCommand(sendCommand);
                addCommand(copyCommand);
                // Selecting a row directly opens it in the editor.
                setSelectCommand(editCommand);
            }
            // Keeps the scheduler in step with the global ON flag on each rebuild that gets this
            // far.
            scheduler.setEnabled(midlet.ON);
        } catch (ClassNotFoundException e) {
            // A ClassNotFoundException is reported over the previous screen rather than over this
            // list.
            midlet.reportException(e,previous);
        } catch (Exception ex) {
            midlet.reportException(ex,this);
        }
    }

    private void sendSelected()
    {
        // Sends the selected row's record at once, passing false as the second argument.
        sender.sendMessage(getSelectedIndex() + 1, false);
    }
}
