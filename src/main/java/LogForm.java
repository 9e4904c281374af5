/*
 * Displays the log store's entries newest first, with a command to clear them. refresh rebuilds
 * the form from the store and runs either on a separate thread through run or after a clear.
 * commandAction returns to the main menu or wipes the store. Until refresh runs, only the empty
 * placeholder is shown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStoreException;

public final class LogForm extends Form implements CommandListener, Runnable {

    private AutoMsgMidlet midlet;
    private MainMenu mainMenu;
    private DataStore store;
    private Command backCommand;
    private Command clearCommand;
    private StringItem emptyItem;

    public LogForm(AutoMsgMidlet midlet, MainMenu mainMenu) {
        super("Li\u0323ch s\u01b0\u0309");
        this.midlet = midlet;
        this.mainMenu = mainMenu;
        store = new DataStore(midlet.LOGSTORE);

        backCommand = new Command("Tr\u01a1\u0309 v\u00ea\u0300", Command.BACK,1);
        clearCommand = new Command("Sa\u0323ch", Command.OK,2);
        addCommand(backCommand);
        addCommand(clearCommand);
        setCommandListener(this);
        // Reused placeholder, appended whenever the store has no entries.
        emptyItem = new StringItem("","(tr\u00f4\u0301ng)");
        emptyItem.setLayout(Item.LAYOUT_CENTER);
        emptyItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        append(emptyItem);
    }

    public final void commandAction(Command command, Displayable d) {
        if (command == backCommand) {
            Display.getDisplay(midlet).setCurrent(mainMenu);
        } else if (command == clearCommand) {
            try {
                store.clear();
            } catch (RecordStoreException e) {
                midlet.reportException(e, this);
                // On a failed clear nothing is refreshed, so the form keeps its old content.
                return;
            }
            mainMenu.startScreens();
            refresh();
            Display.getDisplay(midlet).setCurrent(this);
        }
    }

    public final void run() {
        refresh();
    }

    /**
     * Synchronized because run on another thread and the clear command both call it.
     */
    private synchronized void refresh() {
        try {
            deleteAll();
            int lastId;
            store.open(true);
            if ((lastId = store.lastId()) != 0) {
                // Entries are keyed by the decimal text of their ids and read from lastId down to
                // 1; with lastId 3 the keys read are 3, 2, 1.
                for (int i = lastId; i > 0; i--) {
                    String msg = store.read(String.valueOf(i));
                    append(msg + "\n");
                }
                // The clear command is offered only while there are entries to clear.
                addCommand(clearCommand);
            } else {
                removeCommand(clearCommand);
                append(emptyItem);
            }
        } catch (RecordStoreException e) {
            midlet.reportException(e,this);
        }
    }
}
