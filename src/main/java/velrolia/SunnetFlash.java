package velrolia;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Splash screen: a plain black screen while isDisplay is true. After two seconds it creates the
 * main menu, whose constructor releases this screen, and shows it.
 */
public class SunnetFlash extends Canvas {
    public boolean isDisplay = true;
    private velrolia_2 midlet;
    private Timer timer1;

    public SunnetFlash(velrolia_2 midlett) {
        midlet = midlett;
        setFullScreenMode(true);
        timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            public void run() {
                timer1.cancel();
                midlet.canvas = new SunnetCanvas(midlet);
                midlet.display.setCurrent(midlet.canvas);
            }
        }, 2000);
    }

    protected void paint(Graphics g) {
        if (isDisplay) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
