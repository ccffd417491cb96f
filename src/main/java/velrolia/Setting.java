/*
 * Shows a settings screen where the player adjusts two starting values, stored in
 * midlet.start_num[0] and [1], each kept between 0 and 20. The constructor sizes the drawing area
 * from a background image chosen by midlet.loai_man_hinh and starts a timer that repaints every
 * 100 ms while the screen is shown. keyPressed maps raw codes through KeyCodeAdapter and then
 * switches the selected row, changes its value, or returns to midlet.canvas. paint redraws the
 * background, the title, both rows and a marker beside the current row. On type-3 screens it reads
 * midlet.canvas.nen_menu, so the main canvas must exist before this screen is built.
 */
package velrolia;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Setting extends Canvas{
  

    private velrolia_2 midlet;
    /**
     * Selected row, only ever 0 or 1; it indexes both menuSet and midlet.start_num.
     */
    private int curMenu = 0;
    private int color = 0;
    private Timer timer1;
    private TimerTask timerTask;
    /**
     * Points at menuVietSet or menuEnglishSet: index 2 is the title and 0 and 1 are the row
     * labels. SunnetCanvas replaces it when the language is switched.
     */
    public String menuSet[];
    public String menuVietSet[] = {"CẤP   :","TỐC ĐỘ:", "TÙY CHỌN"};
    public String menuEnglishSet[] = {"LEVEL:","SPEED:", "SETTING"};
    private int xL = 0;
    private int yL = 0;
    private int instantkeyCode;
    Font fontMax = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    private int neo_x, neo_y;
    private int w_h, h_h;
    private int width, height;
    byte[] text;
    public Setting(velrolia_2 midlet){
        this.midlet = midlet;

    // midlet.isTV selects the Vietnamese labels, otherwise English.
    if (midlet.isTV == false) menuSet = menuEnglishSet;
    else menuSet = menuVietSet;
       
        setFullScreenMode(true);
        // Type-3 screens take their size from the main canvas's menu background, because
        // hinh_nen_chung is loaded only for the other types.
        if(midlet.loai_man_hinh == 3){
            w_h = midlet.canvas.nen_menu.getWidth();
            h_h = midlet.canvas.nen_menu.getHeight();
        }else{
            w_h = midlet.hinh_nen_chung.getWidth();
            h_h = midlet.hinh_nen_chung.getHeight();
        }
        // Centres horizontally but anchors to the bottom edge. For example, a 240x320 screen with
        // a 172x240 image gives neo_x = 34 and neo_y = 80, and an image larger than the screen
        // gives 0.
        neo_x = Math.max(getWidth() - w_h, 0) / 2; 
        neo_y = Math.max(getHeight() - h_h, 0);
        width = Math.min(w_h, getWidth());
        height = Math.min(h_h, getHeight());
        if(timer1 != null){
            timer1 = null;
         }
        timer1 = new Timer();
        if(timerTask !=null){
            timerTask = null;
        }
        timerTask = new TimerTask(){
            public void run(){
                if(isShown()){
                    repaint(0,0,getWidth(),getHeight());
                }
            }
        };
        // Runs at once and then every 100 ms. The repaint is skipped while another Displayable is
        // current.
        timer1.schedule(timerTask, 0,100);
    }
    
    protected void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if(midlet.loai_man_hinh == 3)
        g.drawImage(midlet.canvas.nen_menu, ((getWidth() / 2) - (width / 2)), neo_y, 0);
        else
        g.drawImage(midlet.hinh_nen_chung, ((getWidth() / 2) - (width / 2)), neo_y, 0);
        drawMenuSet(g);
    }

    public void drawMenuSet(Graphics g) {
       g.setFont(fontMax);
       g.setColor(255, 255, 0);
       // The title is centred on the full screen width at a quarter of the visible height below
       // neo_y.
       g.drawString(menuSet[2], (getWidth() / 2) - (fontMax.stringWidth(menuSet[2])/2), neo_y +(height / 4), 0);
       color = 10;
       for (int i = 0; i < 2; i++){
           text = new byte[menuSet[i].length()];
           Designer.toBytesIndex(menuSet[i], text);
           // Rows sit at 4/9 and 5/9 of the visible height; with height 240 that is neo_y + 106
           // and neo_y + 133. The label starts a quarter of the way across the image.
           Designer.drawString(g, text, 0, menuSet[i].length(), (byte)0, color, neo_x + (width / 4), neo_y +(height * (4 + i) / 9));
           g.setColor(255, 0, 0);
           // The numeric value is turned into text and then into Designer byte indices, and drawn
           // starting at the screen centre.
           text = new byte[(""+midlet.start_num[i]).length()];
           Designer.toBytesIndex(""+midlet.start_num[i], text);
           Designer.drawString(g, text, 0, (""+midlet.start_num[i]).length(), (byte)0, color, getWidth() / 2, neo_y +(height * (4 + i) / 9));
       }
       // The marker follows curMenu, so it moves to the row that leftKey and rightKey will change.
       g.drawString(">>>", neo_x + (width / 4) - fontMax.stringWidth("->->>"), neo_y +(height * (4 + curMenu) / 9), 0);
       Runtime.getRuntime().gc();
   }
    

    protected void keyPressed(int keyCode){
        System.out.println(keyCode);
        instantkeyCode = KeyCodeAdapter.getInstance().adoptKeyCode(keyCode);
        System.out.println(instantkeyCode);
        System.out.println(-201);
        // adapted key codes
        switch (instantkeyCode) {
            // Codes are already adapted. -201 and 225 both go back to the main menu, 221 and 222
            // both flip the row because there are only two, and 223 and 224 change the value.
            case -201:
                toMenu();
                repaint();
                break;

            case 221:
                moveKey();
                repaint();
                break;

            case 222:
                moveKey();
                repaint();
                break;
             case 223:
                leftKey();
                repaint();
                break;
             case 224:
                rightKey();
                repaint();
                break;

            case 225:
                toMenu();
                repaint();
                break;
        }
    }

    private void moveKey(){
        // 1 - curMenu toggles between 0 and 1, so moving up or down both land on the other row.
        curMenu = 1 - curMenu;
    }

    private void fireKey(){
    }

    private void toMenu() {
          // This instance is kept in midlet.tuy_chon and reused. Its timer keeps running but
          // repaints only while the screen is shown.
          midlet.display.setCurrent(midlet.canvas);
    }

    private void leftKey(){
       // Lower bound is 0; a press at 0 does nothing.
       if(midlet.start_num[curMenu] > 0){
          midlet.start_num[curMenu]--;
       }
    }

    private void rightKey(){
        // Both rows share the same upper bound of 20; a press at 20 does nothing.
        if (curMenu == 0){
            if(midlet.start_num[curMenu] < 20){
                midlet.start_num[curMenu]++;
            }
        }else {
            if(midlet.start_num[curMenu] < 20){
                midlet.start_num[curMenu]++;
            }
        }
    }

}
