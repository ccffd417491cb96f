/*
 * Shows a full-screen table of ten ranked names and scores over a background image, and returns to
 * the midlet's main canvas on a key press or a touch on the Menu label. The constructor sizes the
 * drawing area from the background chosen by the midlet's screen type. It then starts a timer that
 * repaints every 100 ms while this canvas is shown, so paint reads midlet.rank_name and
 * midlet.rank_score afresh on every frame. Both arrays need at least ten entries, and the chosen
 * background must be loaded before construction.
 */
package velrolia;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Diem_cao extends Canvas{
    //------------khai báo modlet
    velrolia_2 midlet;
    //------------khai báo timer
    private Timer timer1;
    private TimerTask timerTask;
    private int instantkeyCode;
    private int i;
    private byte [] text;
    //------------khai báo font chữ
    private Font fontMenu = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
    /**
     * Anchor of the background: neo_x centers it horizontally and neo_y pushes it to the bottom
     * when the screen is taller than the image; each is zero when the image is larger than the
     * screen on that axis.
     */
    private int neo_x,neo_y;
    private int w_h,h_h;
    /**
     * The image size clipped to the screen; every label and table row is placed as a fraction of
     * these.
     */
    private int width;
    private int height;

    public Diem_cao(velrolia_2 velrolia) {
        midlet = velrolia;
        setFullScreenMode(true);
        // Screen type 3 uses the main canvas's menu background and every other type uses the
        // shared background, so for type 3 midlet.canvas must exist before this screen is built.
        if(midlet.loai_man_hinh==3)
        {
            w_h = midlet.canvas.nen_menu.getWidth();
            h_h = midlet.canvas.nen_menu.getHeight();
        }
        else
        {
            w_h = midlet.hinh_nen_chung.getWidth();
            h_h = midlet.hinh_nen_chung.getHeight();
        }
        // Example: a 240x320 screen and a 176x208 image give neo_x = 64/2 = 32, neo_y = 112, width
        // 176 and height 208; a 300-wide image on the same screen gives neo_x = 0 and width 240.
        neo_x = Math.max(getWidth()-w_h, 0)/2;
        neo_y = Math.max(getHeight()-h_h, 0);
        width = Math.min(w_h, getWidth());
        height = Math.min(h_h, getHeight());
        if (timer1 != null) {
            timer1 = null;
        }
        timer1 = new Timer();
        if (timerTask != null){
            timerTask = null;
        }
        timerTask = new TimerTask(){

            // Runs on the timer thread, and isShown limits repaint requests to the times this
            // canvas is current.
            public void run() {
                if(isShown())
                    repaint(0,0,getWidth(),getHeight());
            }

        };
        // First run is immediate, then one every 100 ms.
        timer1.schedule(timerTask, 0, 100);
    }

    protected void paint(Graphics g) {
        //------------ tô màn hình đen
        g.setColor(0,0,0);
        g.fillRect(0,0,getWidth(),getHeight());
        if(midlet.loai_man_hinh==3)
        {
            // The image x is getWidth()/2 - width/2, which equals neo_x up to one pixel of integer
            // rounding.
            g.drawImage(midlet.canvas.nen_menu,getWidth()/2-width/2,neo_y,0);
        }
        else
        {
            g.drawImage(midlet.hinh_nen_chung,getWidth()/2-width/2,neo_y,0);
        }
        g.setColor(255,255,255);
        g.setFont(fontMenu);

        // When midlet.isTV is set, the title text differs and an Exit label is added at the bottom
        // right; the other branch draws only the title.
        if(midlet.isTV)
        {
            //------------- Ghi chu chinh
            text = new byte["\u0110I\u1ec2M CAO".length()];
            // Each label is turned into a byte array exactly as long as the string before Designer
            // draws it, and the length argument repeats that size.
            Designer.toBytesIndex("\u0110I\u1ec2M CAO",text);
            Designer.drawCenterString(g, text, 0, "\u0110I\u1ec2M CAO".length(),(byte) 0, 10, getWidth()/2, neo_y+height/10);
            //------------- ghi chu Exit
            text = new byte["Exit".length()];
            Designer.toBytesIndex("Exit",text);
            Designer.drawString(g, text, 0, "Exit".length(),(byte) 0, 1, neo_x+width-fontMenu.stringWidth("Exit"), neo_y+height - fontMenu.getHeight());
        }
        else
        {
            //------------- Ghi chu chinh
            text = new byte["HIGH SCORE".length()];
            Designer.toBytesIndex("HIGH SCORE",text);
            Designer.drawCenterString(g, text, 0, "HIGH SCORE".length(),(byte) 0, 10, getWidth()/2, neo_y+height/10);
        }
        //------------ ve bang diem cao
        for(i=0;i<10;i++)
        {
            //------------- ten rank
            text = new byte[midlet.rank_name[i].length()];
            Designer.toBytesIndex(midlet.rank_name[i],text);
            // Names sit at a quarter of the width and scores at three quarters. Rows start at 5/20
            // of the height and step by height/20, so a height of 320 puts row 0 at neo_y+80 and
            // row 9 at neo_y+224.
            Designer.drawString(g, text, 0, midlet.rank_name[i].length(),(byte) 0, 1, neo_x+width/4, neo_y+(5+i)*height/20);
            //------------- ten diem
            text = new byte[(""+midlet.rank_score[i]).length()];
            // String concatenation gives the score's decimal text, which is sized and converted
            // the same way as a name.
            Designer.toBytesIndex(""+midlet.rank_score[i],text);
            Designer.drawString(g, text, 0, (""+midlet.rank_score[i]).length(),(byte) 0, 1, neo_x+width*3/4, neo_y+(5+i)*height/20);
        }
        //------------- ghi chu Menu
        text = new byte["Menu".length()];
        Designer.toBytesIndex("Menu",text);
        // Bottom-left label; pointerPressed hit-tests this same spot.
        Designer.drawString(g, text, 0, "Menu".length(),(byte) 0, 1, neo_x, neo_y+height - fontMenu.getHeight());
        
		// Requests a garbage collection after each frame, which the 100 ms timer makes up to ten
		// requests a second.
		Runtime.getRuntime().gc();
    }

    protected void pointerPressed(int x, int y) {
        // The touch area spans the Menu label's width from neo_x, and one font height up from the
        // image's bottom.
        if(x>=neo_x&& x<= (neo_x+fontMenu.stringWidth("Menu")) && y<=neo_y+height && y>=neo_y+height - fontMenu.getHeight())
        {
            // A touch outside the label is ignored.
            toMenu();
            repaint();
        }
    }

    protected void keyPressed(int keyCode) {
        System.out.println(keyCode);
        // KeyCodeAdapter maps the raw code first; the mapped codes -201 and 225 both lead back to
        // the menu, and any other code is ignored.
        instantkeyCode=KeyCodeAdapter.getInstance().adoptKeyCode(keyCode);
        System.out.println(instantkeyCode);
        System.out.println(-201);
        switch(instantkeyCode){
            case -201:
                toMenu();
                repaint();
                break;
            case 225:
                toMenu();
                repaint();
                break;
            default:
                break;
        }
    }
    private void toMenu()
    {
        // Only switches the display; this canvas keeps its fields, so it can be shown again
        // without rebuilding.
        midlet.display.setCurrent(midlet.canvas);
    }

}
