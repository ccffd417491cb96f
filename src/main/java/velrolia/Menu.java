/*
 * Empty GameCanvas with game-key events suppressed; its draw method does nothing.
 */
package velrolia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class Menu extends GameCanvas{
    public Menu()
    {
        super(true);
    }
    protected void draw(Graphics g) {
        
    }

}
