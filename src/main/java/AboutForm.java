/*
 * Builds a read-only help screen of three titled text blocks and returns to whichever screen
 * opened it. The constructor fills and appends the items and registers the form as its own
 * listener, and commandAction handles the single back command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AboutForm extends Form implements CommandListener {

    private AutoMsgMidlet midlet;
    /**
     * Screen to restore on back, kept as given so the caller decides where the help screen
     * returns.
     */
    private Displayable previous;
    private Command backCommand;
    private StringItem serviceItem;
    private StringItem settingsItem;
    private StringItem contactItem;

    public AboutForm(AutoMsgMidlet midlet, Displayable previous) {
        super("Tr\u01a1\u0323 giu\u0301p");
        this.midlet = midlet;
        this.previous = previous;

        new Message();
        new MessageStore(midlet.SENTMSGSTORE);

        // Items start with empty text and get their paragraphs below; each paragraph begins with a
        // newline so it sits under its label.
        serviceItem = new StringItem("Di\u0323ch vu\u0323 t\u01b0\u0323 \u0111\u00f4\u0323ng", "");
        settingsItem = new StringItem("Ca\u0300i \u0111\u0103\u0323t", "");
        contactItem = new StringItem("Li\u00ean h\u00ea\u0323", "");
        backCommand = new Command("Tr\u01a1\u0309 v\u00ea\u0300",Command.BACK,1);

        serviceItem.setText("\nAvtoSMS - m\u1ed9t ch\u01b0\u01a1ng tr\u00ecnh \u0111\u1ec3 g\u1eedi tin nh\u1eafn SMS theo \u0111\u00fang l\u1ecbch tr\u00ecnh, t\u1ee9c l\u00e0 so\u1ea1n tin nh\u1eafn v\u00e0 b\u1ea1n thi\u1ebft l\u1eadp khi \u1edf \u0111\u00e2u v\u00e0 nh\u1eefng ng\u01b0\u1eddi g\u1eedi, v\u00e0 \u1ee9ng d\u1ee5ng t\u1ef1 \u0111\u1ed9ng th\u1ef1c hi\u1ec7n \u0111i\u1ec1u n\u00e0y cho b\u1ea1n v\u00e0o \u0111\u00fang th\u1eddi \u0111i\u1ec3m. R\u1ea5t ti\u1ec7n d\u1ee5ng cho th\u01b0-SMS, Xin ca\u0309m \u01a1n!");
        settingsItem.setText("\nTa\u0323i \u0111\u00e2y ba\u0323n co\u0301 th\u00ea\u0309 inc. AutoMsg. AvtoMSM, N\u00f3 gi\u1ed1ng nh\u01b0 m\u1ed9t chuy\u1ec3n \u0111\u1ed5i ch\u00ednh, v\u00e0 \u1edf \u0111\u00e2y b\u1ea1n c\u00f3 th\u1ec3 k\u00edch ho\u1ea1t ho\u1eb7c v\u00f4 hi\u1ec7u h\u00f3a AutoMsg, b\u1ea5t k\u1ec3 t\u00ecnh tr\u1ea1ng l\u01b0u AvtoSMS ..");
        contactItem.setText("\nXin vui l\u00f2ng g\u1eedi th\u00f4ng b\u00e1o l\u1ed7i, g\u1ee3i \u00fd v\u00e0 ph\u1ea3n h\u1ed3i:\n\nMinh Tran\nfeedback@mail.example\n\nV\u01a1\u0301i ph\u00e2\u0300n m\u00ea\u0300m AvtoSMS. T\u00f4i hy v\u1ecdng r\u1eb1ng ch\u01b0\u01a1ng tr\u00ecnh s\u1ebd h\u1eefu \u00edch.\n\nNgu\u00f4\u0300n t\u01b0\u0300: www.avtosms.example");

        // Append order sets the on-screen order of the three sections.
        append(serviceItem);
        append(settingsItem);
        append(contactItem);
        addCommand(backCommand);
        // Without this the back command would have no handler and the form could not be left.
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // Only the back command is added to this form, so any other command is ignored.
        if (c == backCommand) {
            Display.getDisplay(midlet).setCurrent(previous);
        }
    }
}
