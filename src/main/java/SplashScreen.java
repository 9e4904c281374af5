import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

/**
 * The start screen: once shown, it goes on to nextDisplayable after delay milliseconds, or at
 * once when a key is pressed.
 */
public class SplashScreen extends AlertCanvas {

    public int delay;
    private Timer timer;

    public SplashScreen(Display display) {
        super(display);
    }

    public void showNotify() {
        super.showNotify();
        // A new Timer for each showing, since a cancelled Timer cannot schedule again.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                showTarget();
            }
        }, delay);
    }

    protected void hideNotify() {
        // Drops the pending switch once the screen is gone, such as after a key press.
        timer.cancel();
    }

    protected void keyPressed(int keyCode) {
        showTarget();
    }
}
