/*
 * Checks start and the main menu: the splash before the menu, the four entries that each open a
 * screen titled after them, Back to the menu, the exit command that quits, a pause that keeps the
 * screen, and the help screen's three texts.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void splashShowsFiveSecondsThenTheMenu() {
        Phone.start(true);
        Phone.current(SplashScreen.class);
        long shown = System.currentTimeMillis();
        Phone.current(MainMenu.class);
        // 4500 ms leaves room below the five seconds for the time between the splash showing and
        // this check.
        assertTrue(System.currentTimeMillis() - shown >= 4500);
    }

    @Test
    public void eachEntryOpensItsScreenBackComesBackAndExitQuits() throws Exception {
        MainMenu menu = Phone.menu();
        assertEquals(4, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            Displayable screen = Phone.open(menu, i);
            assertEquals(menu.getString(i), screen.getTitle());
            Phone.press(screen, Phone.BACK);
            Phone.showing(menu);
        }
        AutoMsgMidlet midlet = (AutoMsgMidlet) MIDletBridge.getCurrentMIDlet();
        Phone.press(menu, "Tho\u00e1t");
        // The exit is seen once the current MIDlet is no longer this one.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void aPauseLeavesTheScreenAsItIs() {
        MainMenu menu = Phone.menu();
        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.settle();
        assertSame(menu, Phone.display().getCurrent());
    }

    @Test
    public void helpShowsItsThreeTexts() throws Exception {
        MainMenu menu = Phone.menu();
        Form help = (Form) Phone.open(menu, 3);
        assertEquals(3, help.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(((StringItem) help.get(i)).getText().length() > 20);
        }
        Phone.press(help, Phone.BACK);
        Phone.showing(menu);
    }
}
