/*
 * An abstract full-screen canvas that clears its clip area to the display's background colour,
 * then draws an optional image and text centred on the canvas. It also handles moving to the next
 * screen. When the canvas is shown, showNotify records whatever the display reports as current.
 * showTarget then switches to nextDisplayable, with the alert first if one is set. If there is no
 * nextDisplayable, it returns to the recorded screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AlertCanvas extends Canvas {
    
    public Display display;
    private Alert alert;
    public Displayable nextDisplayable;
    /**
     * Filled only by showNotify. It is the fallback target when nextDisplayable is null.
     */
    private Displayable previousDisplayable;
    private Image image;
    private String text;
    private Font font = Font.getFont(Font.FONT_STATIC_TEXT);
    
    /**
     * Rejecting a null display here lets paint, showTarget and showNotify use the field without
     * checking it.
     */
    public AlertCanvas(Display display) throws IllegalArgumentException {
        if (display == null) {
            throw new IllegalArgumentException("Hi\u1ec3n th\u1ecb th\u00f4ng s\u1ed1 null c\u00f3 th\u1ec3 kh\u00f4ng \u0111\u01b0\u1ee3c.");
        }
        this.display = display;
    }
    
   
    public final void setImage(Image image) {
        this.image = image;
        repaint();
    }
    
    public final void paint(Graphics g) {
        // The fill covers the clip, wherever it starts.
        g.setColor(display.getColor(Display.COLOR_BACKGROUND));
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.setColor(display.getColor(Display.COLOR_FOREGROUND));
        // Content is centred on the canvas, so a partial repaint draws it where a full one does.
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        
        if (image != null) {
            g.drawImage(image, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
        }
        
        if (text != null) {
            // BASELINE anchoring puts the text's baseline on the centre line, so the text sits
            // over the upper half of a centred image.
            g.drawString(text, centerX, centerY, Graphics.BASELINE | Graphics.HCENTER);
        }
    }
    
 
    /**
     * The centre is recomputed from getWidth and getHeight on each paint, so a repaint is enough
     * to follow a new size.
     */
    public final void sizeChanged(int w, int h) {
        repaint();
    }
    
    /**
     * If neither target is set, nothing changes on screen.
     */
    public final void showTarget() {
        if (nextDisplayable != null) {
            AlertCanvas.setCurrentWithAlert(display, alert, nextDisplayable);
        } else if (previousDisplayable!= null) {
            display.setCurrent(previousDisplayable);
        }
    }
    
    /**
     * A null nextDisplayable does nothing, even when an alert is given. With an alert, the
     * two-argument setCurrent shows the alert and then moves to nextDisplayable.
     */
    public static void setCurrentWithAlert(Display display, Alert alert, Displayable nextDisplayable) {
        if (nextDisplayable != null) {
            if (alert != null) {
                display.setCurrent(alert, nextDisplayable);
            } else {
                display.setCurrent(nextDisplayable);
            }
        }
    }
    
    public void showNotify() {
        previousDisplayable = display.getCurrent();
        super.showNotify();
    }
}
