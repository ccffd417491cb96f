/*
 * Shows a paged help screen over a background image: five text pages, then a credits page. Left
 * and right keys step between pages and a menu key leaves the screen. The constructor picks the
 * text language once from midlet.isTV. current_menu is the page index that paint and the key
 * handlers share: leftKey and rightKey keep it between 0 and 5, and toMenu hands the display back
 * to the main canvas and resets it to 0. A timer repaints every 100 ms while the canvas is shown.
 */
package velrolia;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Huong_dan extends Canvas
{
    //------------khai báo modlet
    private velrolia_2 midlet;
    //------------khai báo timer
    private Timer timer1;
    private TimerTask timerTask;
    private int instantkeyCode;
    private int i;
    /**
     * Pages 0 to 4 each show one entry and page 5 shows entries 5 and 6 together, so each language
     * array needs seven entries.
     */
    public String [] chu_thich;
    // chu co dau
    public String [] chu_thich_TV = {
                                   "Chào mừng bạn tới với trò chơi KHỐI HỘP MAY MẮN!",
                                   "Dùng phím sang trái, phải hoặc 4,6 để di chuyển khối hộp",
                                   "Dùng phím xuống hoặc giữa hoặc 5 hay 8 để thả khối hộp xuống",
                                   "Bạn phải chơi hết level thấp, tốc dộ thấp mới được chơi tiếp các level cao, tốc độ cao hơn",
                                   "Chúc bạn vui vẻ và giành được điểm cao!",
                                   "Example Studio Co.",
                                   "m.gameportal.example"};
    // ko dau
    public String [] chu_thich_TE = {
                                   "Welcome you to LUCKY BOXES GAME!",
                                   "Use Left, Right keys or 4, 6 keys to move boxes",
                                   "Use Down key or Fire key or 5 key or 8 key to drop boxes",
                                   "You must complete lower levels, lower speed to unlock higher level and higher speed",
                                   "Have fun and get high score!",
                                   "Example Studio Co.",
                                   "m.gameportal.example"};
    //------------khai báo font chữ
    Font fontMax = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
    Font fontText = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
    //------------khai báo tọa độ hiển thị menu
    private int neo_x;
    private int neo_y;
    private int w_h;
    private int h_h;
    private int width;
    private int height;
    private byte [] text;
    /**
     * Current page, 0 to 5; page 5 is the credits page.
     */
    private int current_menu;
    public Huong_dan(velrolia_2 midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        if(timer1 != null)
        {
            timer1 = null;
        }
        timer1 = new Timer();
        if(midlet.isTV)
        {
            chu_thich = chu_thich_TV;
        }
        else
        {
            chu_thich = chu_thich_TE;
        }
        //------- tinh toan toa do de dat hinh au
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
        // Example: a 240x320 screen and a 176x208 image give neo_x = 32, neo_y = 112, width 176
        // and height 208, placing the image centered and flush with the bottom.
        neo_x = Math.max(this.getWidth()-w_h, 0)/2;
        neo_y = Math.max(this.getHeight()-h_h, 0);
        width = Math.min(w_h, this.getWidth());
        height = Math.min(h_h, this.getHeight());
        // Every new instance opens on the first page.
        current_menu = 0;
        if(timerTask != null)
        {
            timerTask = null;
        }
        timerTask = new TimerTask()
        {
            public void run()
            {
                // Repaint requests are made only while this canvas is current.
                if(isShown())
                {
                    repaint(0 , 0, getWidth(), getHeight());
                }
            }
        };
        // First run is immediate, then one every 100 ms.
        timer1.schedule(timerTask,0,100);
    }
    protected void paint(Graphics g)
    {
        //------------ tô màn hình đen
        g.setColor(0,0,0);
        g.fillRect(0,0,getWidth(),getHeight());
        if(midlet.loai_man_hinh==3)
        {
            g.drawImage(midlet.canvas.nen_menu,getWidth()/2-width/2,neo_y,0);
        }
        else
        {
            g.drawImage(midlet.hinh_nen_chung,getWidth()/2-width/2,neo_y,0);
        }
        //------------vẽ menu
        g.setFont(fontText);
        //------ ghi chu menu
        text = null;
        text = new byte["Menu".length()];
        Designer.toBytesIndex("Menu",text);
        // Drawn at the left edge of the image, one large-font line above the canvas bottom.
        Designer.drawString(g, text, 0, "Menu".length(),(byte) 0, 10, neo_x, getHeight() - fontMax.getHeight());
        // Pages 0 to 4 pass Designer a box starting one eighth in from the image's top-left and
        // spanning three quarters of its width and height; a 176x208 image gives a 132x156 box at
        // (neo_x+22, neo_y+26).
        if(current_menu<5)
        {
            text = null;
            text = new byte[chu_thich[current_menu].length()];
            Designer.toBytesIndex(chu_thich[current_menu],text);
            Designer.drawString(g, text, 0, chu_thich[current_menu].length(),(byte) 0, (byte) 1, false, 1, neo_x+width/8, neo_y+height/8, width*3/4, height*3/4);
        }
        else
        {
            // The credits page centers entries 5 and 6 on two lines: one small-font line above the
            // image's vertical middle, and at the middle itself.
            text = null;            
            text = new byte[chu_thich[5].length()];
            Designer.toBytesIndex(chu_thich[5],text);
            Designer.drawCenterString(g, text, 0, chu_thich[5].length(),(byte) 0, 10, getWidth()/2, neo_y+height/2-fontText.getHeight());
            text = new byte[chu_thich[6].length()];
            Designer.toBytesIndex(chu_thich[6],text);
            Designer.drawCenterString(g, text, 0, chu_thich[6].length(),(byte) 0, 10, getWidth()/2, neo_y+height/2);
        }
        g.setColor(255,0,0);
        // The arrows show which directions have another page: "<<<" from page 1 on and ">>>" up to
        // page 4, the same limits that leftKey and rightKey enforce.
        if(current_menu>0)
        {
            g.drawString("<<<", neo_x, getHeight()-fontText.getHeight()-height/4, 0);
        }
        if(current_menu<5)
        {
            g.drawString(">>>",neo_x+width-fontText.stringWidth(">>>"), getHeight()-fontText.getHeight()-height/4, 0);
        }
        Runtime.getRuntime().gc();
    }

    protected void keyPressed(int keyCode)
    {
        System.out.println(keyCode);
        instantkeyCode=KeyCodeAdapter.getInstance().adoptKeyCode(keyCode);
        System.out.println(instantkeyCode);
        System.out.println(-201);
        // Mapped codes -201 and 225 go to the menu, 206 and 224 move forward a page, and 204 and
        // 223 move back; any other code does nothing.
        switch(instantkeyCode)
        {
            case -201:
                toMenu();
                repaint();
                break;
            case 206:
                rightKey();
                repaint();
                break;
            case 204:
                leftKey();
                repaint();
                break;
            case 225:
                toMenu();
                repaint();
                break;
            case 224:
                rightKey();
                repaint();
                break;
            case 223:
                leftKey();
                repaint();
                break;
        }
    }
    private void toMenu()
    {
        midlet.display.setCurrent(midlet.canvas);
        // Reset after switching away, so the next visit opens on page 0.
        current_menu = 0;
    }
    private void rightKey()
    {
        // Stops at 5, the credits page, so extra presses have no effect.
        if(current_menu<5)
        {
            current_menu++;
        }
    }
    private void leftKey()
    {
        // Stops at page 0.
        if(current_menu>0)
        {
            current_menu--;
        }
    }
}
