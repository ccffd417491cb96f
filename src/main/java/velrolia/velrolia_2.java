package velrolia;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;

public class velrolia_2 extends MIDlet {
    private RecordStore rs = null;  //  Bo nho RMS
    static final String REC_STORE = "luu_tru";  //  Ten RMS
    public boolean isTV = false;
    public static SunnetFlash sunnetFlash;
    public Display display;
    public Games game;
    public SunnetCanvas canvas;

    MessageConnection serverConn;
    public Image hinh_nen_chung; //  Hinh nen chung cho mot so man hinh
    public byte loai_man_hinh; //  Loai man hinh dang hien thi
    public Setting tuy_chon;
    public Huong_dan chi_dan;
    public Diem_cao high_score;
    public int rank_now;
    /**
     * Loop counters are shared fields, so these methods must not run at the same time.
     */
    private int i,j;
    private int o_color,o_tmin;

    public Form_score form;

    public String[] rank_name = {"","","","","","","","","",""} ;
    public long rank_score [] = new long[10];

    //  Cac thong so luu va nap tu RMS
    public int is_cont; //  Ket qua cu lan choi truoc
    public int[][] main_mau_mien = new int[20][10]; //  Luu mau trong ma tran
    public int[] main_o_tha = new int[4]; //  Cac khoi dang an chon truoc khi tha xuong
    public long main_score; //  Diem trong man choi
    public int main_o_vuong;    //  La o vuong
    public int[] start_num = new int[2]; //  O hinh bat dau lai
    public int TV_TE;   //  Ngon ngu: 0 Tieng Viet, 1 Tieng Anh
    public int main_tha_trai; //  So lan tha trai
    public long r_time; //  Lan choi luu truoc
    public int max_level;
    public int max_speed;

    private String xauS;
    private byte rec[];

    public velrolia_2() {
    }

    public void startApp() {
        // The host calls startApp again on each resume; the store and the screens are set up once.
        if(display != null) return;
        new a(this);
        openRecStore();
        testRecStore();
        display = Display.getDisplay(this); //  Khai bao hien thi
        sunnetFlash = new SunnetFlash(this); //  Khoi tao Splash screen
        display.setCurrent(sunnetFlash); //  Hien thi Splash screen
        // TV_TE of 0, which is also the default, selects Vietnamese.
        if(TV_TE == 0) isTV = true; else isTV = false;
    }

    public void pauseApp() {
        Runtime.getRuntime().gc();
    }

    public void destroyApp(boolean unconditional) {
        closeRecStore();
        // The store is deleted and recreated so that addRecord hands out IDs 1 to 50 again in
        // write order, because readRecStore fetches by those fixed IDs. It is closed first, since
        // an open store cannot be deleted.
        deleteRecStore();
        openRecStore();
        luu_diem();
        closeRecStore();
        display = null;
        Runtime.getRuntime().gc();
        notifyDestroyed();
    }

    private void openRecStore() {
        try {
            rs = RecordStore.openRecordStore(REC_STORE, true);
        } catch (RecordStoreException ex) {
            db(ex.toString());
        }
    }

    //  Show debug info
    private void db(String message) {
        System.err.println("Msg: " + message);
    }

    private void readRecStore() {
        try {
            // Every record must fit in 50 bytes. A longer one throws, and that field and all later
            // ones keep their field initial values, not the defaults set in testRecStore.
            byte[] recData = new byte[50];
            { //  Lay ket qua
                for (i = 1; i <= 10; i++) { //  Lay ra info dau tien
                    int len = rs.getRecord(2*i-1, recData, 0);
                    rank_name[i-1] = new String(recData, 0, len);
                    len = rs.getRecord(2*i, recData, 0);
                    rank_score[i-1] = Long.parseLong(new String(recData, 0, len));
                }
                int len = rs.getRecord(21, recData, 0);
                xauS = null;
                xauS = new String(recData, 0, len);
                is_cont = (int)Float.parseFloat("" + xauS.charAt(0));
                TV_TE = (int)Float.parseFloat("" + xauS.charAt(1));
            }
            { //  Lay mau trong ma tran
                for (   //  Lay ma tran
                        i = 0;
                        i < 20;
                        i++) {
                    int len = rs.getRecord(i+22, recData, 0);
                    xauS = null;
                    xauS = new String(recData, 0, len);
                    for (j = 0; j < 10; j++) {
                        o_color = (int)Float.parseFloat("" + xauS.charAt(2*j));
                        if(o_color < 9){
                            o_tmin = (int)Float.parseFloat("" + xauS.charAt(2*j+1));
                            // Cell value is (color + 7*tmin)*60, so "31" gives (3+7*1)*60 = 600. A
                            // color digit of 9 marks an empty cell, kept as -1.
                            main_mau_mien[i][j] = (o_color + 7*o_tmin)*60;
                        } else main_mau_mien[i][j] = -1;
                    }
                }
            }
            { //  cai khac
                int len = rs.getRecord(42, recData, 0);
                xauS = null;
                xauS = new String(recData, 0, len);
                for (   //  Lay 4 o khong tha
                        i = 0;
                        i < 4;
                        i++) {
                    o_color = (int)Float.parseFloat("" + xauS.charAt(2*i));
                    if(o_color < 9){
                        o_tmin = (int)Float.parseFloat("" + xauS.charAt(2*i+1));
                        main_o_tha[i] = (o_color + 7*o_tmin);
                    } else main_o_tha[i] = -1;
                }
                len = rs.getRecord(43, recData, 0);
                main_score = Long.parseLong(new String(recData, 0, len));
                len = rs.getRecord(44, recData, 0);
                main_o_vuong = (int)Float.parseFloat(new String(recData, 0, len));
                len = rs.getRecord(45, recData, 0);
                start_num[0] = (int)Float.parseFloat(new String(recData, 0, len));
                len = rs.getRecord(46, recData, 0);
                start_num[1] = (int)Float.parseFloat(new String(recData, 0, len));
                len = rs.getRecord(47, recData, 0);
                main_tha_trai = (int)Float.parseFloat(new String(recData, 0, len));
                len = rs.getRecord(48, recData, 0);
                r_time = Long.parseLong(new String(recData, 0, len));
                len = rs.getRecord(49, recData, 0);
                max_level = (int)Float.parseFloat(new String(recData, 0, len));
                len = rs.getRecord(50, recData, 0);
                max_speed = (int)Float.parseFloat(new String(recData, 0, len));
            }
        } catch (Exception e) {
            db(e.toString());
        }
    }

    private void closeRecStore() {
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
            db(e.toString());
        }
    }

    private void testRecStore() {
        try {
            // Any count other than 50, including a fresh empty store, loads defaults. The store
            // itself is only rewritten on exit.
            if(rs.getNumRecords()==50) readRecStore();
            else {  //  Mac dinh khi lan dau song
                for (i = 1; i <= 10; i++) {
                    rank_name[i-1] = "Noname"+i;
                    rank_score[i-1] = 100;
                }
                is_cont = 0; max_level = 0; max_speed = 0;
                start_num[0] = 0; start_num[1] =0;
                for (i = 0; i < 200; i++) {
                    // Walks the 200 cells flat: i/10 is the row, i%10 the column.
                    main_mau_mien[i/10][i%10] = -1;
                }
                for (i = 0; i < 4; i++) {
                    main_o_tha[i] = -1;
                }
                main_score = 0; main_o_vuong = 0;
                TV_TE = 0; main_tha_trai = 3; r_time = 0;
            }
        } catch (Exception e) {
            db(e.toString());
        }
    }

    public void writeRecord(String record) {
        rec = record.getBytes();
        try {
            rs.addRecord(rec, 0, rec.length);
        } catch (Exception e) {
            db(e.toString());
        }
    }

    private void deleteRecStore() {
        try {
            RecordStore.deleteRecordStore(REC_STORE);
        } catch (Exception e) {
            db(e.toString());
        }
    }

    /**
     * Write order is the record layout: 1-20 name/score pairs, 21 flags, 22-41 matrix rows, 42
     * pending cells, 43-50 single values. Adding or moving a write shifts every later ID and
     * breaks both readRecStore and the count of 50 in testRecStore.
     */
    private void luu_diem() {
        { //  Luum ket qua
            for (i = 0; i< 10;i++) {
                writeRecord(rank_name[i]);
                writeRecord((""+rank_score[i]));
            }
            // Both flags must be single digits, because readRecStore takes them from characters 0
            // and 1.
            writeRecord(""+is_cont+TV_TE);
        }
        { //  La bang mau trong o
            for (   //  ground
                    i = 0; i < 20; i++) {
                xauS = "";
                for (j = 0; j < 10; j++) {
                    if(main_mau_mien[i][j]==-1) xauS += "90";
                    else xauS += (""+(main_mau_mien[i][j]/60%7)+(main_mau_mien[i][j]/60/7));
                }
                writeRecord(xauS);
            }
        }
        { //  cai khac
            xauS = "";
            for (   //  4 o an cho
                    i = 0; i<4; i++) {
                if(main_o_tha[i]==-1) xauS += "90";
                else xauS += (""+(main_o_tha[i]%7)+(main_o_tha[i]/7));
            }
            writeRecord(xauS);

            writeRecord(""+main_score+""); //  main_score
            writeRecord(""+main_o_vuong); //  main_o_vuong
            writeRecord(""+start_num[0]); //  start_num[0]
            writeRecord(""+start_num[1]); //  start_num[1]
            writeRecord(""+main_tha_trai); //  main_tha_trai
            writeRecord(""+r_time); //  r_time
            writeRecord(""+max_level); //  max_level
            writeRecord(""+max_speed); //  max_speed
        }
    }

    public void startAppBackup(velrolia_2 app) {
        openRecStore();
        testRecStore();
        display = Display.getDisplay(this); //  Khai bao hien thi
        sunnetFlash = new SunnetFlash(this); //  Khoi tao Splash screen
        display.setCurrent(sunnetFlash); //  Hien thi Splash screen
        if(TV_TE == 0) isTV = true; else isTV = false;
    }
}
