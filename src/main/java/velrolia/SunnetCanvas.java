/*
 * Main menu canvas: it lists entries in the chosen language, tracks how many plays remain, and
 * sends the player to the game, settings, help, high-score or buy-more screens. The constructor
 * drops the logo screen and reads the remaining play count from record store LINE3D, seeding it
 * with "10". It then classifies the screen height into midlet.loai_man_hinh, loads the backgrounds
 * for that type and starts a 100 ms repaint timer. keyPressed moves curMenu or calls fireKey,
 * whose entries depend on midlet.is_cont: 0 gives seven entries, any other value eight, starting
 * with resume. Starting a new game spends one play and writes the count back, and
 * onSendSmsIncreaseTimesSuccessfully adds 50 plays and saves them.
 */
package velrolia;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;

public class SunnetCanvas extends Canvas implements CommandListener{
    private Timer timer1;
    private TimerTask timerTask;

    /**
     * Only set here and never cleared in this class, so fireKey's checks on it always pass.
     */
    private boolean isMenu = true;
    /**
     * Highlighted entry, 0..6 with seven entries or 0..7 with eight; upKey and downKey wrap within
     * that range.
     */
    private int curMenu = 0;
    /**
     * Scroll offset subtracted from every row index; it stays 0, so the first entry is drawn at
     * offset 0.
     */
    private int minMenu = 0;
    int xL = 0;
    int yL = 0;
    private String menu[] ;
    private String menuViet[] = {"VÁN MỚI","THÊM LƯỢT CHƠI","ENGLISH","TÙY CHỌN","HƯỚNG DẪN","ĐIỂM CAO","THOÁT"};
    private String menuEnglish[] = {"NEW GAME","MORE PLAYING TIMES","TIẾNG VIỆT","SETTING","HELP","HIGH SCORE","EXIT"};
    /**
     * The arrays ending in 1 add a resume entry in front and shift the rest by one, matching the
     * second switch in fireKey.
     */
    private String menuEnglish1[] = {"RESUME","NEW GAME","MORE PLAYING TIMES","TIẾNG VIỆT","SETTING","HELP","HIGH SCORE","EXIT"};
    private String menuViet1[] = {"CHƠI TIẾP","VÁN MỚI","THÊM LƯỢT CHƠI","ENGLISH","TÙY CHỌN","HƯỚNG DẪN","ĐIỂM CAO","THOÁT"};
    private Font fontMax = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Font fontMenu = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font fontTextMenu = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    String msgReceived = "no Message";
    MessageConnection serverConn;
    private byte[] text;
    /**
     * Timer period in milliseconds for the animation and repaint tick.
     */
    public static int DELAY_DEFAULT = 100;
     
    private int color = 0;
    private int width, height;
    private velrolia_2 midlet;
    private int instantkeyCode;
    
    /**
     * Menu background for the current screen type. It is public because Setting draws it on type-3
     * screens.
     */
    public Image nen_menu;
    private int neo_x, neo_y;
    private int w_h, h_h;
    private int a_width, a_height;
    /**
     * Remaining plays as decimal text, the same bytes that are stored in record 1 of LINE3D.
     */
    String playingTimes = "10";

    /**
     * Record store name; its first record holds the play count as text.
     */
    private final static String KEY_RECORD_STORE = "LINE3D";
    private final static String DEFALUE_PLAYING_TIMES = "10";
    /**
     * Number of plays added after a successful purchase.
     */
    private final static int DEFALUE_ADD_PLAYING_TIMES = 50;
    private final static String DEFALUE_SMS_NUMBER = "6711";
    private final static String DEFALUE_SMS_MESSAGE_PLAYING_TIMES = "QQLINE3D buy_times";
    public final static String DEFALUE_SMS_NUMBER_HIGHSCORE = "6511";

    Form ssForm;
    Command submit;
    Command cancel;
    
    public SunnetCanvas(velrolia_2 midlet){
        setFullScreenMode(true);
        this.midlet = midlet;
        Runtime.getRuntime().gc();
        // release the logo screen
            if(velrolia_2.sunnetFlash != null ){
                velrolia_2.sunnetFlash.isDisplay = false;
                velrolia_2.sunnetFlash = null;
            }

        Runtime.getRuntime().gc();
        width = getWidth();
        height = getHeight();
        // Read playing times
        try {
             // Opens the store, creating it if absent. An empty store is seeded with "10";
             // otherwise record 1 is read as text. Any exception leaves playingTimes at its field
             // value of "10".
             RecordStore rs = RecordStore.openRecordStore(KEY_RECORD_STORE, true);
               // Holds at most five bytes, so counts up to 99999 fit. A longer record makes
               // getRecord throw, and the catch below keeps the default.
               byte[] record = new byte[5];
               if (rs.getNumRecords() == 0){
                   playingTimes = DEFALUE_PLAYING_TIMES;
                   record=playingTimes.getBytes();
                   rs.addRecord(record, 0, record.length);
                } else {
                    int len = rs.getRecord(1, record, 0);
                    playingTimes = new String(record, 0, len);
                } //end if
               rs.closeRecordStore();
        } //end try
        catch (Exception exp) {
        }

        //phân loại màn hình
        if (height >= 300){
            // Height 320 gives type 1, height 220 gives type 2, and height 160 gives type 3.
            midlet.loai_man_hinh = 1;
        }else if (height <= 180){
            midlet.loai_man_hinh = 3;
        }else {
            midlet.loai_man_hinh = 2;
        }
        // Each type loads a background sized for it; a failed load is ignored.
        if(nen_menu == null){
            if(midlet.loai_man_hinh == 1){
                try{
                nen_menu = Image.createImage("/image_loai1/nen-menu-240x347.png");
                }catch(IOException ex){}
            }else if(midlet.loai_man_hinh == 2){
                try{
                nen_menu = Image.createImage("/image_loai2/nen-menu-172x240.png");
                }catch(IOException ex){}
            } else if(midlet.loai_man_hinh == 3) {
                try{
                nen_menu = Image.createImage("/image_loai3/nen-menu-128x161.png");
                }catch(IOException ex){}
            }
        }
        if(midlet.hinh_nen_chung == null){
            // The shared background is loaded once, and only for types 1 and 2; type-3 screens use
            // nen_menu instead, as Setting does.
            if(midlet.loai_man_hinh != 3){
                try{
                    midlet.hinh_nen_chung =  Image.createImage("/image/hinh-nen-240x347.png");
                }catch(IOException ex){}
            }
        }


        Runtime.getRuntime().gc();
        w_h = nen_menu.getWidth();
        h_h = nen_menu.getHeight();
        // Same geometry as in Setting: centred horizontally, anchored to the bottom, and clipped
        // to the screen.
        neo_x = Math.max(getWidth() - w_h, 0) / 2;
        neo_y = Math.max(getHeight() - h_h, 0);
        a_width = Math.min(w_h, getWidth());
        a_height = Math.min(h_h, getHeight());
        timer1 = new Timer();
            timerTask = new TimerTask() {
            public void run() {
                if (isShown()) {
                    // xL and yL advance once per tick through 0..10, so 10 wraps back to 0.
                    if (xL < 10) {xL++;}else xL = 0;   //  0 -> 10
                    if (yL < 10) {yL++;}else yL = 0;   //  0 -> 10

                    repaint(0,0,getWidth(),getHeight());
                }
            }
        };
        timer1.schedule(timerTask, 0,DELAY_DEFAULT);
    }

    protected void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // x uses w_h without clamping, so a wider image is cropped evenly on both sides. With
        // width 128 and a 172-wide image, x = -22.
        g.drawImage(nen_menu, ((getWidth() - w_h) / 2), neo_y, 0);
        // The start row is half of what remains after six large-font line heights, plus an eighth
        // of the visible height.
        drawMenu(g,width / 2, (a_height-(fontMax.getHeight() * 6))/2 + (a_height / 8));
    }

    public static int VERTICAL = 1;
    public static int HORIZONTAL = 0;

    public void drawMenu(Graphics g, int x, int y){
        // The array is chosen on every paint, so a language switch or a change in is_cont shows on
        // the next repaint.
        if (midlet.isTV == false){
            if (midlet.is_cont == 0) menu = menuEnglish;
            else menu = menuEnglish1;
        }else {
            if (midlet.is_cont ==0 )menu = menuViet;
            else menu = menuViet1;
        }
        g.setColor(255, 255, 255);
        // The play count line is drawn 16 px above the first entry, in Designer colour 2.
        String message = "You have "+playingTimes+" times to play";
        if (midlet.isTV == true) message = "Bạn có "+playingTimes+" lượt chơi";
        text = new byte[message.length()];
           Designer.toBytesIndex(message, text);
           Designer.drawCenterString(g, text, 0, message.length(), (byte)0, 2,width / 2, neo_y+y-6+(-1-minMenu)*16);
        g.setColor(0, 0, 0);
        g.setFont(fontMax);
        if (midlet.is_cont == 0){
        // Entries are 16 px apart, starting at neo_y + y - 6. The highlighted one uses Designer
        // colour 10 and the others colour 1.
        for(int i = 0;i < 7;i++){
           if(curMenu == i)
           {
             color = 10;
           }else {
             color = 1;
           }
           text = new byte[menu[i].length()];
           Designer.toBytesIndex(menu[i], text);
           Designer.drawCenterString(g, text, 0, menu[i].length(), (byte)0, color, width / 2, neo_y+y-6+(i-minMenu)*16);
        }
        }else {
            for(int i = 0;i < 8;i++){
           if(curMenu == i)
           {
             color = 10;
           }else {
             color = 1;
           }
           text = new byte[menu[i].length()];
           Designer.toBytesIndex(menu[i], text);
           Designer.drawCenterString(g, text, 0, menu[i].length(), (byte)0, color, width / 2, neo_y+y-6+(i-minMenu)*16);
        }
        }
          Runtime.getRuntime().gc();
    }

  

    /**
     * Draws a box with color gradient.
     * 
     * @param g is java.microedition.lcdui.Graphics object.
     * @param color1 and color2 are start and stop colors of the gradient.
     * In form 0x00RRGGBB (RR - red color, GG green, BB blue color).
     * @param left and top are coordinates of box.
     * @param width and height of box width and height.
     * @param orientation can be VERTICAL or HORIZONTAL.
     */
    public static void gradientBox(Graphics g, int color1, int color2,
                                   int left, int top, int width, int height,
                                   int orientation)
    {
        // Steps over rows for VERTICAL and over columns otherwise. prop runs from max at i = 0
        // down to 0 at i = max - 1, so the first line is color1 and the last is color2; with max =
        // 3 the props are 3, 1 and 0.
        int max = (orientation == VERTICAL? height : width);
        for(int i=0; i < max; i++)
        {
            int color = midColor(color1, color2, max*(max-1-i)/(max-1), max);
            g.setColor(color);
            if(orientation == VERTICAL)
            {
                g.drawLine(left, top+i, left + width-1, top+i);
            }
            else
            {
                g.drawLine(left+i, top, left+i, top + height-1);
            }
        }
    } // end gradientBox()


    /**
     * Blends each channel by prop/max of color1 and the rest of color2, using integer division.
     * For example, channels 255 and 0 with prop 1 and max 3 give 85. Bits above blue, green and
     * red are dropped.
     */
    static int midColor(int color1, int color2, int prop, int max)
    {
        int red = ((color1>>16 & 0xFF)*prop + (color2>>16 & 0xFF)*(max-prop))
                  /max;
        int green = ((color1>>8 & 0xFF)*prop + (color2>>8 & 0xFF)*(max-prop))
                    /max;
        int blue = ((color1>>0 & 0xFF)*prop + (color2>>0 & 0xFF)*(max-prop))
                   /max;
        int color = red<<16 | green<<8 | blue;
        return color;
    } // end midColor()

    /**
     * Packs an ARGB int. Values are not masked, so each one must already be in 0..255.
     */
    private int makeColorAsInt(int alpha, int red, int green, int blue) {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    protected void keyPressed(int keyCode){
        // Only four adapted codes react: 221 and 222 move the highlight, and both 225 and -203 run
        // fireKey.
        instantkeyCode = KeyCodeAdapter.getInstance().adoptKeyCode(keyCode);
        // adapted key codes
        switch(instantkeyCode){
            case 221:
               upKey();
               repaint();
               break;
            case 222:
               downKey();
               repaint();
               break;
            case 225:
               fireKey();
                repaint();
               break;
            case -203:
               fireKey();
                repaint();
               break;
        }
    }
    private void upKey(){
        if (midlet.is_cont == 0){
            // Adding count minus one and taking the remainder moves up with wrap-around: from 0 it
            // goes to 6, or to 7 when resume is shown.
            curMenu = (curMenu+6) % 7 ;
        }else curMenu = (curMenu+7) % 8;
     }

    private void downKey(){       
        // From the last entry the remainder wraps back to 0.
        if (midlet.is_cont == 0) curMenu = (curMenu+1) % 7;
        else curMenu = (curMenu+1) % 8;
        
    }
    
    private void newGame(){

        // parseInt throws on non-numeric text. With 0 or fewer plays the buy form opens and no
        // game starts.
        int times = Integer.parseInt(playingTimes);
        if (times <= 0){
            showIncreaseTimesQuestion(true);
            return;
        }
        // The play is spent in memory before it is saved, so a failed write still lets the game
        // start.
        times--;
        playingTimes = times + "";

        // Write playing times
        try {
            // An empty store gets a new record, which becomes id 1; otherwise record 1 is
            // overwritten.
            RecordStore rs= RecordStore.openRecordStore(KEY_RECORD_STORE, true);
            byte[] a=playingTimes.getBytes();
            if(rs.getNumRecords() == 0) {
                rs.addRecord(a, 0, a.length);
            } else{
                rs.setRecord(1, a, 0, a.length);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
        }

        // Drops references to any earlier form and game so that a fresh Games in mode 0 replaces
        // them.
        if ( midlet.form != null) {
            midlet.form = null;
        }

            if ( midlet.game != null) {
                midlet.game = null;
            }
            midlet.game = new Games(midlet,0);
            midlet.display.setCurrent(midlet.game);
        
    }

    public void commandAction(Command c, Displayable d) {
        // Submit starts SendMessage on its own thread with this canvas passed in and returns to
        // the menu without waiting. Plays are added only in onSendSmsIncreaseTimesSuccessfully.
        if (c == submit) {
            SendMessage sendMI = new SendMessage(DEFALUE_SMS_NUMBER,DEFALUE_SMS_MESSAGE_PLAYING_TIMES,SunnetCanvas.this);
            new Thread(sendMI).start();
            ssForm = null;
            midlet.display.setCurrent(SunnetCanvas.this);
            return;}

        if (c == cancel) {
            ssForm = null;
            midlet.display.setCurrent(SunnetCanvas.this);
            return;}
    }

    /**
     * Adds 50 plays, saves them the same way newGame does, and repaints so the new count shows.
     */
    public void onSendSmsIncreaseTimesSuccessfully(){
        // Increase playing times
        int times = Integer.parseInt(playingTimes);
        times += DEFALUE_ADD_PLAYING_TIMES;
        playingTimes = times + "";

        // Write playing times
        try {
            RecordStore rs= RecordStore.openRecordStore(KEY_RECORD_STORE, true);
            byte[] a=playingTimes.getBytes();
            if(rs.getNumRecords() == 0) {
                rs.addRecord(a, 0, a.length);
            } else{
                rs.setRecord(1, a, 0, a.length);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
        repaint();
    }

    /**
     * Builds the confirmation form in the current language. endOfPlayingTimes adds a line saying
     * no plays are left. The commands are recreated on each call, so commandAction compares
     * against the latest pair.
     */
    private void showIncreaseTimesQuestion(boolean endOfPlayingTimes){
        if (midlet.isTV == true){
        submit = new Command("Đồng ý", Command.OK, 1);
        cancel = new Command("Không", Command.CANCEL, 1);
        ssForm = new Form("Mua lượt chơi?");
        if(endOfPlayingTimes){
            ssForm.append("Bạn đã hết lượt chơi!");
        }
        ssForm.append("Bạn có muốn mua thêm "+DEFALUE_ADD_PLAYING_TIMES+" lượt chơi không?");
        ssForm.append("Giá: 15.000VND");
        ssForm.addCommand(submit);
        ssForm.addCommand(cancel);
        }else {
        submit = new Command("Yes", Command.OK, 1);
        cancel = new Command("No", Command.CANCEL, 1);
        ssForm = new Form("Buy more playing times?");
        if(endOfPlayingTimes){
            ssForm.append("Your playing times is zero!");
        }
        ssForm.append("Do you want to buy more "+DEFALUE_ADD_PLAYING_TIMES+" playing times?");
        ssForm.append("Price: 15.000VND");
        ssForm.addCommand(submit);
        ssForm.addCommand(cancel);
        }
        ssForm.setCommandListener(SunnetCanvas.this);
        midlet.display.setCurrent(ssForm);
    }
    /**
     * Acts on curMenu according to the is_cont layout. With eight entries, every choice after
     * resume sits one index later than in the seven-entry switch.
     */
    private void fireKey(){
        if (midlet.is_cont == 0){
       if(isMenu){
           switch(curMenu){
               case 0://New Game
                   newGame();
                        break;
                case 1://More Playing Times
                   showIncreaseTimesQuestion(false);
                   break;
                case 2://Language
                   // Switches the language and pushes the matching text arrays into the help and
                   // settings screens if they already exist. A Setting built later picks its
                   // labels from midlet.isTV.
                   if(midlet.isTV){
                       midlet.isTV = false;
                       menu = menuEnglish;
                       midlet.TV_TE = 1;
                       if (midlet.chi_dan != null) midlet.chi_dan.chu_thich = midlet.chi_dan.chu_thich_TE;
                       //Setting
                       if (midlet.tuy_chon != null) midlet.tuy_chon.menuSet = midlet.tuy_chon.menuEnglishSet;
                   }else {
                       midlet.isTV = true;
                       menu = menuViet;
                       midlet.TV_TE = 0;
                         if (midlet.chi_dan != null) midlet.chi_dan.chu_thich = midlet.chi_dan.chu_thich_TV;
                          if (midlet.tuy_chon != null) midlet.tuy_chon.menuSet = midlet.tuy_chon.menuVietSet;
                   }
                 break;
               case 3:
                  // Screens are created on first use and then reused for later visits.
                  if (midlet.tuy_chon == null) midlet.tuy_chon = new Setting(midlet);
                  midlet.display.setCurrent(midlet.tuy_chon);
                   break;
               case 4:
                   if (midlet.chi_dan == null) midlet.chi_dan = new Huong_dan(midlet);
                  midlet.display.setCurrent(midlet.chi_dan);
                   break;

               case 5:
                   if (midlet.high_score == null) midlet.high_score = new Diem_cao(midlet);
                  midlet.display.setCurrent(midlet.high_score);
                   break;
               case 6://Exit
                   midlet.destroyApp(true);
                   break;
           }
       }
   }else {
       if (isMenu){
           switch(curMenu){
               case 0://continue Game
                        // Resume builds a new Games in mode 1 and does not spend a play.
                        if (midlet.form != null) {
                            midlet.form = null;
                        }
                        if (midlet.game != null) {
                            midlet.game = null;
                        }
                        midlet.game = new Games(midlet,1);
                        midlet.display.setCurrent(midlet.game);
                   break;
               case 1://New Game
                   newGame();
                 break;
               case 2://More Playing Times

                   showIncreaseTimesQuestion(false);
                   break;
               case 3:
                   // Same language switch as in the seven-entry layout.
                   if(midlet.isTV){
                       midlet.isTV = false;
                       menu = menuEnglish;
                       midlet.TV_TE = 1;
                       if (midlet.chi_dan != null) midlet.chi_dan.chu_thich = midlet.chi_dan.chu_thich_TE;
                       //Setting
                       if (midlet.tuy_chon != null) midlet.tuy_chon.menuSet = midlet.tuy_chon.menuEnglishSet;
                   }else {
                       midlet.isTV = true;
                       menu = menuViet;
                       midlet.TV_TE = 0;
                         if (midlet.chi_dan != null) midlet.chi_dan.chu_thich = midlet.chi_dan.chu_thich_TV;
                          if (midlet.tuy_chon != null) midlet.tuy_chon.menuSet = midlet.tuy_chon.menuVietSet;
                   }
                 break;
               case 4://Setting
                    if (midlet.tuy_chon == null) midlet.tuy_chon = new Setting(midlet);
                  midlet.display.setCurrent(midlet.tuy_chon);
                   break;
               case 5://Help
                   if (midlet.chi_dan == null) midlet.chi_dan = new Huong_dan(midlet);
                  midlet.display.setCurrent(midlet.chi_dan);
                   break;

               case 6://High Score
                   if (midlet.high_score == null) midlet.high_score = new Diem_cao(midlet);
                  midlet.display.setCurrent(midlet.high_score);
                   break;
               case 7://Exit
                   midlet.destroyApp(false);
                   break;
           }
       }
   }


    }



}
