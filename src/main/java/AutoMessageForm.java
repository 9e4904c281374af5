/*
 * Lets the user edit one scheduled message and store it. run fills the five fields from a shared
 * Message object, which is loaded from list message n when n is above 0. commandAction copies the
 * fields back into that same object before storing it, so a value with no field, such as enabled,
 * keeps what was loaded. Save either appends a record or replaces list message n, then refreshes
 * the list screen and shows it.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Editor of one scheduled message: list message n, or a new one. Save stores it as not yet sent
 * and goes back to the list; Back leaves the list unchanged.
 */
public final class AutoMessageForm extends Form implements Runnable, CommandListener {

    private AutoMsgMidlet midlet;
    private ServiceListForm list;
    /** The list number of the message edited, 0 for a new one. */
    private int n;
    /** Saving adds the message as a new one, switched on, instead of replacing message n. */
    private boolean newMessage;
    private Message message;
    private MessageStore store;
    private Command saveCommand;
    private Command backCommand;
    private TextField titleField;
    private TextField addressField;
    private TextField contentField;
    private DateField timeField;
    private TextField repeatField;

    public AutoMessageForm(AutoMsgMidlet midlet, ServiceListForm list) {
        // Number 0 names no list message, so run fills in defaults. newMessage is set after this
        // call because the three-argument constructor leaves it false.
        this(midlet, list, 0);
        newMessage = true;
    }

    public AutoMessageForm(AutoMsgMidlet midlet, ServiceListForm list, int n) {
        super("Tin nh\u0103\u0301n");
        this.midlet = midlet;
        this.list = list;
        this.n = n;
        message = new Message();
        store = new MessageStore(AutoMsgMidlet.AUTOMSGSTORE);

        titleField = new TextField("Ti\u00eau \u0111\u00ea\u0300", "", 160, TextField.ANY);
        addressField = new TextField("S\u00f4\u0301 \u0111i\u00ea\u0323n thoa\u0323i", "", 20, TextField.PHONENUMBER);
        contentField = new TextField("V\u0103n ba\u0309n", "", 160, TextField.ANY);
        timeField = new DateField("Th\u01a1\u0300i gian", DateField.DATE_TIME);
        repeatField = new TextField("S\u00f4\u0301 tin nh\u0103\u0301n", "", 3, TextField.NUMERIC);
        append(titleField);
        append(addressField);
        append(contentField);
        append(timeField);
        append(repeatField);

        saveCommand = new Command("L\u01b0u", Command.OK, 0);
        backCommand = new Command("Tr\u01a1\u0309 v\u00ea\u0300", Command.BACK, 1);
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * With n above 0 and this set true, run loads message n, and Save adds the edited copy as a
     * new, switched-on message, leaving message n as it was.
     */
    public final void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    /** Fills the fields from message n, or with the time now and one SMS for a new message. */
    public final void run() {
        try {
            if (n > 0) {
                // This uses the list's numbering, not the schedule's, so 2 is the second message
                // not deleted. A number past the end throws InvalidRecordIDException, which is
                // reported like any other failure.
                message.load(store.read(n, false));
            } else {
                message.time = new Date();
            }
            titleField.setString(message.title);
            addressField.setString(message.address);
            contentField.setString(message.content);
            timeField.setDate(message.time);
            // Filled last; a new message shows the default count 1.
            repeatField.setString(String.valueOf(message.repeat));
        } catch (Exception e) {
            midlet.reportException(e, this);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            try {
                // Parsed first so that a count that is no number, such as an empty field, throws
                // before any field of message changes or anything is stored. The error is then
                // reported and the form stays.
                message.repeat = Integer.parseInt(repeatField.getString());
                message.title = titleField.getString();
                message.address = addressField.getString();
                message.content = contentField.getString();
                message.time = timeField.getDate();
                // Cleared on every save so that an edited message that was already sent enters the
                // schedule again.
                message.sent = false;
                if (newMessage) {
                    message.enabled = true;
                    store.add(message.serialize());
                } else {
                    store.write(n, message.serialize());
                }
                list.refresh();
                Display.getDisplay(midlet).setCurrent(list);
            } catch (Exception e) {
                midlet.reportException(e, this);
            }
        } else if (c == backCommand) {
            // Text typed into the fields is dropped; the store and the list are untouched.
            Display.getDisplay(midlet).setCurrent(list);
        }
    }
}
