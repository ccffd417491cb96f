/*
 * Runs a falling-block matching game on a ring of 20 columns, each up to 10 cells high, drawn as
 * the back and front halves of a cylinder. A thread started by showNotify calls drawScreen about
 * every 30 ms, and drawScreen advances a state machine held in stt_game (0 new pieces, 1 aiming
 * against a countdown, 2 falling, 3 clearing, 5 game over, negative while paused) before drawing.
 * do_tha places the pending pieces, tha_quan lets them settle, and an_quan finds same-colour
 * groups of three or more, spreads row and column clears, animates them and compacts the columns.
 * Compaction sends play back to falling, so chains repeat until nothing matches. Score, level and
 * drop speed come from the count of cleared cells, and luu_trang_thai and the constructor copy the
 * board, score and timer to and from the midlet so a game can be resumed.
 */
package velrolia;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class Games extends GameCanvas implements Runnable {

    /**
     * is_thoat is set by the exit button or key, but toMenu only runs once stt_game is 1, so an
     * exit waits for the current fall or clear to finish. is_update lets score_update run only
     * once while the game-over screen repeats.
     */
    private boolean is_thoat, is_update;
    /**
     * Pausing negates the state, so 1 becomes -1 and 3 becomes -3; state 0 stays 0 because -0 is
     * 0.
     */
    private int stt_game;
    /**
     * i and j are scratch loop counters shared by nearly every method; a caller must not hold a
     * value in them across a call that also loops on them, such as ve_cot, which rewrites j.
     */
    private int width, width2, height, i, j;
    private int idx1, idx2;
    /**
     * time1 is the start of the current countdown in ms, except while paused, when it holds the ms
     * already elapsed. t1_tha is the time of the last clear, and the landing ghost is drawn only
     * while t2_tha is within 10000 ms of it.
     */
    private long time1, time2, delay, t1_tha, t2_tha;
    private velrolia_2 midlet;
    private Random rd = new Random();
    private Image nen_day, hinh_o_vuong,//Hinh vuong
            boom,
            khung_tren,//Khung tren
            mui_ten, anh_sang, no_lua, set_giat, phim_bam, game_over, level_up, perfect;
    private Graphics g;
    /**
     * o_tha holds the colour codes of the n_tha pending pieces (2 to 4), which go into consecutive
     * columns starting at o_tha_trai (0 to 19) and wrap past 19 to 0. cot_tha is per-frame
     * scratch: ve_do_tha writes 100 plus the colour into each target column and zeroes it after
     * drawing. o_roi lists the n_roi cells that just landed or slid down, each encoded as 30 *
     * column + row, so row 3 of column 5 is 153.
     */
    private int trthai1, trthai2, o_tha_trai, n_tha, n_tha_sau,//So cot tha sau
            o_tha[] = new int[4], cot_tha[] = new int[20],
            o_roi[] = new int[171],
            n_roi,
            t_com_bo, n_com_bo,
            t_no,
            t_thong_bao,
            stt_an_quan,
            t_an_quan,
            t_do_tha, t_over, n_o_vuong, level, power, thu_tu_diem;
    /**
     * next_level equals level + 1 except while a level-up notice is pending; it also shifts the
     * colour rows picked from the square sheet.
     */
    private int next_level;
    /**
     * diem_so_t is the score when the current clearing round began; delta_score is the gain over
     * that round, set only after an explosion phase, and decides whether the perfect picture is
     * shown.
     */
    private long diem_so, diem_so_t, delta_score;
    /**
     * A cell code is -1 for empty, otherwise 60 * colour + mark. Colours 0-6 are plain, 7-13 clear
     * their whole row and 14-20 clear their whole column, and colour % 7 is the base colour used
     * for matching. A mark above 0 tags the cell as cleared in region number mark; for example 60
     * * 9 + 2 = 542 is a row-clearing cell of base colour 2 in region 2. Row 10 is always -1 and
     * stops the scans in ve_cot and khoi_tao. a_do_cao is each cell's drawn lift in pixels, and
     * a_diem_so is the points label shown at a region's first cell.
     */
    private int a_mau_mien[][] = new int[20][11],
            a_do_cao[][] = new int[20][10],
            a_diem_so[][] = new int[20][10];
    /**
     * o_mien is the flood-fill queue of encoded cells with n_mien entries; duyet_com_bo later
     * reuses it with a doubled encoding. tt_mien is the next region mark to hand out.
     */
    private int o_mien[] = new int[171], n_mien, tt_mien;
    /**
     * A 1 in min_cot or min_hang marks a column or row that will be cleared whole.
     */
    private int min_cot[] = new int[20], min_hang[] = new int[10];
    private Thread thr;
    /**
     * bien_dem counts frames so that run requests garbage collection every tenth frame.
     */
    private byte bien_dem, bien_dem0;
    /**
     * Screen position, sheet offset, colour and a flag, rewritten by each drawing or scanning
     * call.
     */
    private int xi, yi, xp, yp, mau_o, danh_dau;
    private int x2, y2, k;
    /**
     * chu_chen points at one of the two label arrays, chosen by midlet.isTV; index 0 is the score
     * prefix, index 1 the level prefix and index 6 the title of the high-score form.
     */
    private String chu_chen[], chu_TV[] = {"Điểm: ", "Cấp: ",/*2*/"Thoát",/*3*/"Tạm dừng",/*4*/"Chơi tiếp",
        "THUA CUỘC", "ĐIỂM CAO"}, chu_TE[] = {"Score: ", "Level: ",/*2*/"Exit",/*3*/"Pause",/*4*/"Resume",/*5*/"GAME OVER", "HIGH SCORE"};
    private Font fontMax = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * A byte buffer reallocated for each string handed to Designer.
     */
    private byte text[];
    private long t1_run, t2_run;
    /**
     * Frame sizes of the sprite sheets, set in the constructor. a_neo1 is the bottom margin under
     * the board, and a_neo2 is how far above the bottom the top frame image is drawn.
     */
    private int w_set, h_set, w_lua, h_lua, w_day, h_day, w_tren, h_tren, w_phim, h_phim,
            a_o_vuong, a_no, a_min, a_ten, a_neo1, a_neo2;

    /**
     * An iss_cont of 1 restores the saved game from the midlet's fields; any other value starts a
     * new game.
     */
    public Games(velrolia_2 midlett, int iss_cont) {
        // Passing false keeps key events flowing to keyPressed instead of suppressing them.
        super(false);
        setFullScreenMode(true);
        midlet = midlett;
        // Collection is requested before and between the image loads; a failed load is only
        // printed and leaves its field null.
        Runtime.getRuntime().gc();
        width = getWidth();
        height = getHeight();
        width2 = width / 2;
        delay = 30;
        is_thoat = false;
        is_update = false;
        t2_tha = System.currentTimeMillis();
        // Backdating t1_tha by 10000 ms hides the landing ghost until the first clear.
        t1_tha = t2_tha - 10000L;

        if (game_over == null) {
            try {
                game_over = Image.createImage("/image/Game-over.png");
            } catch (IOException ex) {
                System.out.println("Out of memory: /image/Game-over.png");
            }
        }
        Runtime.getRuntime().gc();
        if (level_up == null) {
            try {
                level_up = Image.createImage("/image/Level-up.png");

            } catch (IOException ex) {
                System.out.println("Out of memory: /image/Level-up.png");
            }
        }
        Runtime.getRuntime().gc();

        if (perfect == null) {
            try {
                perfect = Image.createImage("/image/Perfect.png");

            } catch (IOException ex) {
                System.out.println("Out of memory: /image/Perfect.png");
            }
        }
        Runtime.getRuntime().gc();
        // loai_man_hinh picks one of three asset sets with matching anchors; each set draws the
        // same layout at a different square size.
        if (midlet.loai_man_hinh == 1) {
            bien_dem0 = 50;
            a_neo1 = 17;
            a_neo2 = 312;
            if (nen_day == null) {
                try {
                    nen_day = Image.createImage("/image_loai1/nen-game-240x347.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai1/nen-game-240x347.png");
                }
            }
            Runtime.getRuntime().gc();
            if (hinh_o_vuong == null) {
                try {
                    hinh_o_vuong = Image.createImage("/image_loai1/o-vuong-37x37.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai1/o-vuong-37x37.png");
                }
            }
            Runtime.getRuntime().gc();
            if (boom == null) {
                try {
                    boom = Image.createImage("/image_loai1/boom-37x37.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: image_loai1/boom-37x37.png");
                }
            }
            if (mui_ten == null) {
                try {
                    mui_ten = Image.createImage("/image_loai1/ten-16x16.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai1/ten-16x16.png");
                }
            }
            if (phim_bam == null) {
                try {
                    phim_bam = Image.createImage("/image_loai1/phim-bam-59x19.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai1/phim-bam-59x19.png");
                }
            }
            if (khung_tren == null) {
                try {
                    khung_tren = Image.createImage("/image_loai1/khung-tren-236x121.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai1/khung-tren-236x121.png");
                }
            }
            Runtime.getRuntime().gc();
            if (anh_sang == null) {
                try {
                    anh_sang = Image.createImage("/image_loai1/hieu-ung-no-65x65.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai1/hieu-ung-no-65x65.png");
                }
            }

            Runtime.getRuntime().gc();
            if (no_lua == null) {
                try {
                    no_lua = Image.createImage("/image_loai1/no-lua-75x95.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai1/no-lua-75x95.png");
                }
            }
            if (set_giat == null) {
                try {
                    set_giat = Image.createImage("/image_loai1/set-giat-48x100.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai1/set-giat-48x100.png");
                }
            }
            Runtime.getRuntime().gc();
        } else if (midlet.loai_man_hinh == 2) {
            bien_dem0 = 50;
            a_neo1 = 10;
            a_neo2 = 222;
            if (nen_day == null) {
                try {
                    nen_day = Image.createImage("/image_loai2/nen-game-320x240.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai2/nen-game-320x240.png");
                }
            }
            Runtime.getRuntime().gc();
            if (hinh_o_vuong == null) {
                try {
                    hinh_o_vuong = Image.createImage("/image_loai2/o-vuong-27x27.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai2/o-vuong-27x27.png");
                }
            }

            Runtime.getRuntime().gc();
            if (boom == null) {
                try {
                    boom = Image.createImage("/image_loai2/boom-27x27.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai2/boom-27x27.png");
                }
            }
            if (mui_ten == null) {
                try {
                    mui_ten = Image.createImage("/image_loai2/ten-12x12.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai2/ten-12x12.png");
                }
            }
            if (phim_bam == null) {
                try {
                    phim_bam = Image.createImage("/image_loai2/phim-bam-46x16.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai2/phim-bam-46x16.png");
                }
            }
            if (khung_tren == null) {
                try {
                    khung_tren = Image.createImage("/image_loai2/khung-tren-170x87.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai2/khung-tren-170x87.png");
                }
            }

            Runtime.getRuntime().gc();
            if (anh_sang == null) {
                try {
                    anh_sang = Image.createImage("/image_loai2/hieu-ung-no-47x47.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai2/hieu-ung-no-47x47.png");
                }
            }

            Runtime.getRuntime().gc();
            if (no_lua == null) {
                try {
                    no_lua = Image.createImage("/image_loai2/no-lua-53x67.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai2/no-lua-53x67.png");
                }
            }
            if (set_giat == null) {
                try {
                    set_giat = Image.createImage("/image_loai2/set-giat-35x73.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai2/set-giat-35x73.png");
                }
            }
            Runtime.getRuntime().gc();
        } else if (midlet.loai_man_hinh == 3) {
            bien_dem0 = 10;
            a_neo1 = 8;
            a_neo2 = 170;
            if (nen_day == null) {
                try {
                    nen_day = Image.createImage("/image_loai3/nen-game-128x160.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai3/nen-game-128x160.png");
                }
            }
            Runtime.getRuntime().gc();
            if (hinh_o_vuong == null) {
                try {
                    hinh_o_vuong = Image.createImage("/image_loai3/o-vuong-20x20.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai3/o-vuong-20x20.png");
                }
            }
            Runtime.getRuntime().gc();
            if (boom == null) {
                try {
                    boom = Image.createImage("/image_loai3/boom-20x20.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai3/boom-20x20.png");
                }
            }
            Runtime.getRuntime().gc();
            if (mui_ten == null) {
                try {
                    mui_ten = Image.createImage("/image_loai3/ten-10x10.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai3/ten-10x10.png");
                }
            }
            Runtime.getRuntime().gc();
            if (phim_bam == null) {
                try {
                    phim_bam = Image.createImage("/image_loai3/phim-bam-40x16.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai3/phim-bam-40x16.png");
                }
            }
            Runtime.getRuntime().gc();
            if (khung_tren == null) {
                try {
                    khung_tren = Image.createImage("/image_loai3/khung-tren-126x65.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai3/khung-tren-126x65.png");
                }
            }
            Runtime.getRuntime().gc();
            if (anh_sang == null) {
                try {
                    anh_sang = Image.createImage("/image_loai3/hieu-ung-no-35x35.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai3/hieu-ung-no-35x35.png");
                }
            }
            Runtime.getRuntime().gc();
            if (no_lua == null) {
                try {
                    no_lua = Image.createImage("/image_loai3/no-lua-41x52.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai3/no-lua-41x52.png");
                }
            }

            Runtime.getRuntime().gc();
            if (set_giat == null) {
                try {
                    set_giat = Image.createImage("/image_loai3/set-giat-26x54.png");
                } catch (IOException ex) {
                    System.out.println("Out of memory: /image_loai3/set-giat-26x54.png");
                }
            }
            Runtime.getRuntime().gc();
        }

        // Frame sizes come from the sheet layouts: the square sheet is 4 frames wide, the glow 7,
        // the lightning 8, the fire 6, the arrows 3 and the buttons 6. All images must have loaded
        // here, because a null field, from a failed load or a screen type other than 1 to 3, makes
        // these calls throw NullPointerException.
        a_o_vuong = hinh_o_vuong.getWidth() / 4;
        a_no = anh_sang.getWidth() / 7;
        w_set = set_giat.getWidth() / 8;
        h_set = set_giat.getHeight();
        w_lua = no_lua.getWidth() / 6;
        h_lua = no_lua.getHeight();
        a_min = boom.getHeight();
        a_ten = mui_ten.getWidth() / 3;
        w_day = nen_day.getWidth();
        h_day = nen_day.getHeight();
        w_tren = khung_tren.getWidth();
        h_tren = khung_tren.getHeight();
        w_phim = phim_bam.getWidth() / 6;
        h_phim = phim_bam.getHeight();

        // Resuming copies rows 0 to 9 and puts each filled cell at its rest height, so the saved
        // columns must already be compacted.
        if (iss_cont == 1) {
            for (i = 0; i < 20; i++) {
                for (j = 0; j < 10; j++) {
                    a_mau_mien[i][j] = midlet.main_mau_mien[i][j];
                    if (a_mau_mien[i][j] > -1) {
                        // The rest height is half a square per row; with a 37 px square, row 3
                        // rests 18 * 3 = 54 px up.
                        a_do_cao[i][j] = a_o_vuong / 2 * j;
                    }
                }
                // Row 10 is reset to -1 so the column scans always stop inside the array.
                for (j = 10; j < 11; j++) {
                    a_mau_mien[i][j] = -1;
                }
            }
            n_o_vuong = midlet.main_o_vuong;
            diem_so = midlett.main_score;
            for (i = 0; i < 4; i++) {
                o_tha[i] = midlet.main_o_tha[i];
            }
            stt_game = 1;
            time2 = System.currentTimeMillis();
            // time1 is set so the countdown resumes with the saved elapsed time already spent.
            time1 = time2 - midlet.r_time;
            o_tha_trai = midlet.main_tha_trai;
        } else {
            n_o_vuong = 0;
            diem_so = 0;
            for (i = 0; i < 20; i++) {
                min_cot[i] = 0;
                cot_tha[i] = 0;
                for (j = 0; j < 11; j++) {
                    a_mau_mien[i][j] = -1;
                }
            }
            stt_game = 0;
            o_tha_trai = 3;
        }
        Runtime.getRuntime().gc();
        tt_mien = 1;
        power = 0;
        // Drop time shrinks 500 ms per 30 cleared cells plus the starting speed; for example 95
        // cells with start_num[1] = 2 gives 10000 - 500 * 5 = 7500 ms. Below 1000 it is clamped: a
        // sum of 19 to 21 gives 750 ms, and 22 or more gives 500 ms.
        t_do_tha = 10000 - 500 * (n_o_vuong / 30 + midlet.start_num[1]);
        if (t_do_tha < 1000) {
            if (t_do_tha < -500) {
                t_do_tha = 500;
            } else {
                t_do_tha = 750;
            }
        }
        // One level per 40 cleared cells on top of the starting level, so 95 cells from level 0 is
        // level 2.
        level = n_o_vuong / 40 + midlet.start_num[0];
        next_level = level + 1;
        // Pieces per drop by level: up to 2 gives 2, 3-5 gives 3, 6-7 gives 2, 8-9 gives 3, 10-11
        // gives 4, 12-13 gives 3 and 14 or more gives 4; duyet_min repeats this table.
        if (level <= 2) {
            n_tha = 2;
        } else if (level <= 5) {
            n_tha = 3;
        } else if (level <= 7) {
            n_tha = 2;
        } else if (level <= 9) {
            n_tha = 3;
        } else if (level <= 11) {
            n_tha = 4;
        } else if (level <= 13) {
            n_tha = 3;
        } else {
            n_tha = 4;
        }
        for (i = 0; i < 10; i++) {
            min_hang[i] = 0;
        }
        if (midlet.isTV) {
            chu_chen = chu_TV;
        } else {
            chu_chen = chu_TE;
        }
        bien_dem = 0;
        // Starting diem_so_t at the loaded score keeps delta_score from counting points earned
        // before this canvas.
        diem_so_t = diem_so;
    }

    /**
     * A new thread starts each time the canvas is shown; run keeps looping only while it is the
     * current thr.
     */
    public void showNotify() {
        thr = new Thread(this);
        thr.start();
    }

    public void hideNotify() {
        // Clearing thr makes the running loop fail its check and end after the current frame.
        thr = null;
    }

    /**
     * Frame loop: each pass draws one frame, then sleeps whatever remains of the 30 ms period.
     */
    public void run() {
        g = getGraphics();
        while (thr == Thread.currentThread()) {
            t1_run = System.currentTimeMillis();
            // After the game-over slide ends, the loop also sleeps an extra 100 ms each pass until
            // the canvas is hidden.
            if (stt_game == 5 && t_over <= 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            // An exit request is served only in the aiming state; in any other state the frame is
            // drawn as usual.
            if (is_thoat == true && stt_game == 1) {
                toMenu();
            } else {
                drawScreen(g);
                bien_dem++;
                if (bien_dem >= 10) {
                    Runtime.getRuntime().gc();
                    bien_dem = 0;
                }
            }
            t2_run = System.currentTimeMillis();
            try {
                // A frame that took 12 ms sleeps 18 ms; one slower than 30 ms does not sleep.
                Thread.sleep(Math.max(delay + t1_run - t2_run, 0));
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void drawScreen(Graphics g) {
        // Flushing first puts last pass's off-screen drawing on screen, so what this pass draws
        // appears at the start of the next pass.
        flushGraphics();
        //nen
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        // The background is centred horizontally and aligned to the bottom edge.
        g.drawImage(nen_day, (width - w_day) / 2, height - h_day, 0);
        g.setFont(fontMax);
        // This is a separate if, so once khoi_tao_tha switches to state 1 the same frame also runs
        // the state-1 branch below.
        if (stt_game == 0) {
            khoi_tao_tha();
            ve_do_tha(g);
            
            chen_chu(g);
        }
        if (stt_game == 1) {
            do_tha();
            ve_do_tha(g);
            
            chen_chu(g);
        } else if (stt_game == 2) {
            // When duyet_min has raised level to next_level, falling pauses and the level-up
            // picture is shown first.
            if (next_level <= level) {
                ve_tha_quan(g);
                if (t_thong_bao == 0) {
                    t_thong_bao = 500;
                }
                // t_thong_bao starts at 500 and drops by 20 each frame, so the picture shows for
                // 24 frames; at 20 the notice ends and next_level moves on, which also shifts the
                // colour rows.
                if (t_thong_bao > 20) {
                    ve_level_up(g);
                    t_thong_bao = t_thong_bao - 20;
                }
                if (t_thong_bao == 20) {
                    t_thong_bao = 0;
                    next_level = level + 1;
                }
            } else {
                tha_quan();
                ve_tha_quan(g);
            }
            chen_chu(g);
        } else if (stt_game == 3) {
            // an_quan advances the clearing sub-state; values of 20 and up are the falling and
            // exploding effects, and lower values show the fading squares with their points.
            an_quan();
            if (stt_an_quan >= 20) {
                ve_com_bo(g);
            } else {
                draw_score(g);
                // The perfect picture needs a round gain above 500 * (level / 2 + 1), for example
                // above 1500 at level 4.
                if (delta_score > 500 * (level / 2 + 1)) {
                    ve_excellent(g);
                }
            }
            chen_chu(g);
        } else if (stt_game == 5) {
            // t_over falls by 10 per frame from the screen height while the game-over picture
            // slides down.
            if (t_over > 0) {
                ve_do_tha(g);
                game_over(g);
                t_over = t_over - 10;
            } else {
                // Once the slide ends, the score goes into the table once. A top-ten rank opens
                // the high-score form; otherwise the table screen is shown.
                if (!is_update) {
                    score_update();
                    is_update = true;
                }
                if (midlet.rank_now < 100) {
                    if (midlet.form != null) {
                        midlet.form = null;
                    }
                    midlet.form = new Form_score(chu_chen[6], midlet);
                    midlet.display.setCurrent(midlet.form);
                } else {
                    if (midlet.high_score == null) {
                        midlet.high_score = new Diem_cao(midlet);
                    }
                    midlet.display.setCurrent(midlet.high_score);
                }
            }
        } else {
            // Only negative states reach here, so only the paused button look is drawn over the
            // background.
            chen_chu(g);
        }
        
        diem_so(g);
        ve_next_level(g);
        if (stt_game == 1) {
            chen_thoi_gian(g);
        }
    }

    /**
     * Draws the clearing board back half first, centre column 14 outward, then the front half from
     * its outer columns in to column 4, so nearer cells cover farther ones. Each half's points
     * labels are drawn right after that half's columns.
     */
    private void draw_score(Graphics g) {
        ve_cot(g, 14, trthai2);
        for (idx1 = 1; idx1 < 5; idx1++) {
            ve_cot(g, 14 - idx1, trthai2);
            ve_cot(g, 14 + idx1, trthai2);
        }
        idx1 = 5;
        ve_cot(g, 14 - idx1, 1);
        ve_cot(g, 14 + idx1, 1);
        for (i = 9; i < 20; i++) {
            for (j = 0; j < 10; j++) {
                if (a_mau_mien[i][j] > 0) {
                    if (a_mau_mien[i][j] % 60 > 0) {
                        if (a_diem_so[i][j] > 0) {
                            // Back columns mirror the front layout, so x moves left as the column
                            // number rises past 14.
                            xi = width2 - (i - 14) * (int) (a_o_vuong * 0.49);
                            // The label sits at the cell's centre; back cells start 10
                            // quarter-squares higher and come down a quarter square per column
                            // away from 14.
                            yi = height - a_neo1 - a_o_vuong / 2 - 10 * (a_o_vuong / 4) + Math.abs(i - 14) * (a_o_vuong / 4) - j * (a_o_vuong / 2);
                            ve_diem_an(g, xi, yi, i, j);
                        }
                    }
                }
            }
        }
        for (idx1 = 4; idx1 >= 1; idx1--) {
            ve_cot(g, 4 - idx1, trthai1);
            ve_cot(g, 4 + idx1, trthai1);
        }
        ve_cot(g, 4, trthai1);

        for (i = 0; i < 9; i++) {
            for (j = 0; j < 10; j++) {
                if (a_mau_mien[i][j] > 0) {
                    if (a_mau_mien[i][j] % 60 > 0) {
                        if (a_diem_so[i][j] > 0) {
                            xi = width2 + (i - 4) * (int) (a_o_vuong * 0.49);
                            yi = height - a_neo1 - Math.abs(i - 4) * (a_o_vuong / 4) - a_o_vuong / 2 - j * (a_o_vuong / 2);
                            ve_diem_an(g, xi, yi, i, j);
                        }
                    }
                }
            }
        }
    }

    /**
     * t_an_quan / 100 lowers the picture by up to 9 px and reaches 0 as the fade ends, so it
     * drifts upward.
     */
    private void ve_excellent(Graphics g) {
        g.drawImage(perfect, width2 - perfect.getWidth() / 2, height - 4 * a_o_vuong - 10 + t_an_quan / 100 - perfect.getHeight(), 0);
    }

    /**
     * Draws a cell's region points centred at the given point; like the perfect picture, the label
     * rises as t_an_quan counts down.
     */
    private void ve_diem_an(Graphics g, int x_score, int y_score, int tt_cot, int tt_hang) {
        text = new byte[("" + a_diem_so[tt_cot][tt_hang]).length()];
        Designer.toBytesIndex(a_diem_so[tt_cot][tt_hang] + "", text);
        Designer.drawCenterString(g, text, 0, ("" + a_diem_so[tt_cot][tt_hang]).length(), (byte) 0,
                t_an_quan / 100, x_score, y_score - 10 + t_an_quan / 100);
    }

    /**
     * t_thong_bao / 100 starts the picture 5 px lower, and it drifts up as the notice counts down.
     */
    private void ve_level_up(Graphics g) {
        g.drawImage(level_up, width2 - level_up.getWidth() / 2, height - 4 * a_o_vuong - 10 + t_thong_bao / 100 - level_up.getHeight(), 0);
    }

    /**
     * The green width is 2 * square * (n_o_vuong % 40) / 50, that is, progress through the current
     * level; the full 40 cells equals the 8/5-square outline. With a 37 px square and 15 cells
     * into the level it is 2 * 37 * 15 / 50 = 22 of 59 px.
     */
    private void ve_next_level(Graphics g) {
        g.setColor(0, 255, 0);
        g.fillRect(Math.min((width + w_tren) / 2, width) - 8 * a_o_vuong / 5, Math.max(height - h_day, 0) + 1,
                2 * a_o_vuong * (n_o_vuong - 40 * (level - midlet.start_num[0])) / 50, a_o_vuong / 3);
        g.setColor(255, 0, 0);
        g.drawRect(Math.min((width + w_tren) / 2, width) - 8 * a_o_vuong / 5 - 1, Math.max(height - h_day, 0) + 1,
                8 * a_o_vuong / 5, a_o_vuong / 3);
    }

    /**
     * Clears the midlet's resume flag, records level and speed reached, and inserts the score into
     * the ten-entry table.
     */
    private void score_update() {
        System.out.println("Goi UPDATE");
        midlet.is_cont = 0;
        if (level > midlet.max_level) {
            midlet.max_level = level;
        }
        // The speed number counts the 500 ms steps taken off 10000, so 7500 ms gives 5; 750 ms
        // gives at least 19 and 500 ms gives 20.
        if (t_do_tha >= 1000) {
            midlet.max_speed = (10000 - t_do_tha) / 500;
        } else if (t_do_tha == 750) {
            if (midlet.max_speed < 19) {
                midlet.max_speed = 19;
            }
        } else {
            midlet.max_speed = 20;
        }
        thu_tu_diem = 0;
        // The new score ranks above the first entry strictly lower than it, so it goes below any
        // equal scores.
        while (thu_tu_diem < 10) {
            if (midlet.rank_score[thu_tu_diem] < diem_so) {
                break;
            }
            thu_tu_diem++;
        }
        if (thu_tu_diem <= 9) {
            // Lower entries shift down one place and the tenth drops out; the name at the new
            // index is not written here.
            for (int thu_tu = 9; thu_tu > thu_tu_diem; thu_tu--) {
                midlet.rank_score[thu_tu] = midlet.rank_score[thu_tu - 1];
                midlet.rank_name[thu_tu] = midlet.rank_name[thu_tu - 1];
            }
            System.out.println("Đứng thứ " + thu_tu_diem);
            midlet.rank_score[thu_tu_diem] = diem_so;
            midlet.rank_now = thu_tu_diem;
        } else {
            // 100 means the score did not reach the table.
            midlet.rank_now = 100;
        }
    }

    /**
     * The red width shrinks with time spent in the countdown and scales with the square size; with
     * a 37 px square it is 60 px, and 3000 ms into a 6000 ms countdown it is 60 - 30 = 30 px.
     */
    private void chen_thoi_gian(Graphics g) {
        g.setColor(255, 0, 0);
        g.fillRect(width2 - 32 * a_o_vuong / 37, height - 263 * a_o_vuong / 37,
                60 * a_o_vuong / 37 - (int) (60 * a_o_vuong * (time2 - time1) / t_do_tha / 37), 5 * (7 + a_o_vuong) / 37);
        g.setColor(153, 204, 255);
        g.drawRect(width2 - 32 * a_o_vuong / 37, height - 263 * a_o_vuong / 37, 60 * a_o_vuong / 37, 5 * (7 + a_o_vuong) / 37);
    }

    /**
     * Draws the level line at the top of the background and the score line one font height below,
     * both at the frame's left edge, then the exit button frame (0 or 5, picked by TV_TE) at the
     * bottom left.
     */
    private void diem_so(Graphics g) {
        text = null;
        text = new byte[(chu_chen[0] + diem_so).length()];
        Designer.toBytesIndex(chu_chen[0] + diem_so, text);
        Designer.drawString(g, text, 0, (chu_chen[0] + diem_so).length(), (byte) 0, 1,
                Math.max((width - w_tren) / 2, 0),
                Math.max(height - h_day, 0) + fontMax.getHeight());
        text = null;
        text = new byte[(chu_chen[1] + level).length()];
        Designer.toBytesIndex(chu_chen[1] + level, text);
        Designer.drawString(g, text, 0, (chu_chen[1] + level).length(),
                (byte) 0, 1, Math.max((width - w_tren) / 2, 0), Math.max(height - h_day, 0));
        g.drawRegion(phim_bam, 5 * w_phim * midlet.TV_TE, 0, w_phim, h_phim, 0,
                Math.max(width2 - w_tren / 2, 0), height - h_phim, 0);
    }

    private void game_over(Graphics g) {
        // y starts a full screen height above its final place, height - 3.5 squares, and comes
        // down as t_over falls.
        g.drawImage(game_over, width2 - game_over.getWidth() / 2, height - 7 * (a_o_vuong / 2) - t_over, 0);
    }

    /**
     * The right button uses frame 2 * (1 + TV_TE) while paused and the frame before it otherwise,
     * so with TV_TE 0 it switches between frames 2 and 1.
     */
    private void chen_chu(Graphics g) {
        if (stt_game < 0) {
            g.drawRegion(phim_bam, 2 * w_phim * (1 + midlet.TV_TE), 0, w_phim, h_phim, 0,
                    Math.min(width, (width + w_tren) / 2) - w_phim, height - h_phim, 0);
        } else {
            g.drawRegion(phim_bam, 2 * w_phim * (1 + midlet.TV_TE) - w_phim, 0, w_phim, h_phim, 0,
                    Math.min(width, (width + w_tren) / 2) - w_phim, height - h_phim, 0);
        }
    }

    /**
     * Front columns 0-9 lie around column 4: x moves about half a square per column and y rises a
     * quarter square per column away from 4, so outer columns sit higher, as on a ring seen from
     * above. With a 37 px square the step is (int) (37 * 0.49) = 18 px across and 9 px up.
     */
    private void ve_o_vuong(Graphics g, int tt_cot, int tt_hang, int trthai) {
        if (tt_cot <= 9) {
            xi = width2 - a_o_vuong / 2 + (tt_cot - 4) * (int) (a_o_vuong * 0.49);
            yi = height - a_neo1 - Math.abs(tt_cot - 4) * (a_o_vuong / 4) - a_o_vuong - a_do_cao[tt_cot][tt_hang];
        } else {
            xi = width2 - a_o_vuong / 2 - (tt_cot - 14) * (int) (a_o_vuong * 0.49);
            yi = height - a_neo1 - a_o_vuong - 10 * (a_o_vuong / 4) + Math.abs(tt_cot - 14) * (a_o_vuong / 4) - a_do_cao[tt_cot][tt_hang];
        }
        // Dividing by 60 drops the mark, and adding next_level rotates the colour row, so colour 2
        // uses row 5 at next_level 3 and row 6 after the next level-up.
        mau_o = a_mau_mien[tt_cot][tt_hang] / 60;
        yp = a_o_vuong * ((mau_o % 7 + next_level) % 7);
        xp = a_o_vuong * (trthai - 1);
        danh_dau = 1;
        // In the fade phase cleared cells step through sheet frames 0, 1 and 2 while t_an_quan is
        // above 700; below that the square is not drawn and only the glow shows.
        if (stt_an_quan == 2) {
            if (a_mau_mien[tt_cot][tt_hang] % 60 > 0) {
                if (t_an_quan > 900) {
                    xp = 0;
                } else if (t_an_quan > 800) {
                    xp = a_o_vuong;
                } else if (t_an_quan > 700) {
                    xp = 2 * a_o_vuong;
                } else {
                    danh_dau = 0;
                }
                if (t_an_quan < 700) {
                    // The glow frame is 6 - t_an_quan / 100, so it runs from 0 at 699 to 6 near
                    // the end, and the glow row matches the cell's colour row.
                    g.drawRegion(anh_sang, a_no * (6 - t_an_quan / 100), yp * a_no / a_o_vuong, a_no, a_no, 0,
                            xi + (a_o_vuong - a_no) / 2, yi + (a_o_vuong - a_no) / 2, 0);
                }
            }
        }
        if (danh_dau == 1) {
            // Cells in a flagged row or column use frame 3. During the fade it shows only while
            // the hundreds digit is odd (999-900 shown, 899-800 hidden), which makes them blink;
            // in the effect phases it is always shown; otherwise they are not drawn.
            if (min_cot[tt_cot] == 1 || min_hang[tt_hang] == 1) {
                if (t_an_quan > 0 && (t_an_quan / 100 % 2 != 0)) {
                    g.drawRegion(hinh_o_vuong, 3 * a_o_vuong, yp, a_o_vuong, a_o_vuong, 0, xi, yi, 0);
                } else if (stt_an_quan >= 20) {
                    g.drawRegion(hinh_o_vuong, 3 * a_o_vuong, yp, a_o_vuong, a_o_vuong, 0, xi, yi, 0);
                }
            } else {
                g.drawRegion(hinh_o_vuong, xp, yp, a_o_vuong, a_o_vuong, 0, xi, yi, 0);
            }
            // Every special cell gets the boom overlay; 14-20 add two single arrow frames side by
            // side, and 7-13 add one double-width arrow frame.
            if (mau_o > 6) {
                g.drawRegion(boom, xp, 0, a_min, a_min, 0, xi, yi, 0);
                if (mau_o > 13) {
                    g.drawRegion(mui_ten, 2 * a_ten, (xp / a_o_vuong) * a_ten, a_ten, a_ten, 0, xi + a_o_vuong / 2 - a_ten, yi + 15 * a_o_vuong / 37, 0);
                    g.drawRegion(mui_ten, 2 * a_ten, (xp / a_o_vuong) * a_ten, a_ten, a_ten, 0, xi + a_o_vuong / 2, yi + 15 * a_o_vuong / 37, 0);
                } else if (mau_o > 6) {
                    g.drawRegion(mui_ten, 0, (xp / a_o_vuong) * a_ten, 2 * a_ten, a_ten, 0, xi + a_o_vuong / 2 - a_ten, yi + 15 * a_o_vuong / 37, 0);
                }
            }
        }
    }

    /**
     * Draws one square from an explicit colour at the rest height of row tt_hang rather than from
     * a_do_cao; pending pieces use row 10, above any stack.
     */
    private void ve_o_vuong2(Graphics g, int tt_cot, int tt_hang, int trthai, int mau_sac) {
        if (tt_cot <= 9) {
            xi = width2 - a_o_vuong / 2 + (tt_cot - 4) * (int) (a_o_vuong * 0.49);
            yi = height - a_neo1 - Math.abs(tt_cot - 4) * (a_o_vuong / 4) - a_o_vuong - tt_hang * (a_o_vuong / 2);
        } else {
            xi = width2 - a_o_vuong / 2 - (tt_cot - 14) * (int) (a_o_vuong * 0.49);
            yi = height - a_neo1 - a_o_vuong - 10 * (a_o_vuong / 4) + Math.abs(tt_cot - 14) * (a_o_vuong / 4) - tt_hang * (a_o_vuong / 2);
        }
        xp = a_o_vuong * (trthai - 1);
        // Colour -1 draws sheet row 7, the ghost that marks where a piece will land.
        if (mau_sac == -1) {
            yp = a_o_vuong * 7;
            g.drawRegion(hinh_o_vuong, xp, yp, a_o_vuong, a_o_vuong, 0, xi, yi, 0);
        } else {
            yp = a_o_vuong * ((mau_sac % 7 + next_level) % 7);
            g.drawRegion(hinh_o_vuong, xp, yp, a_o_vuong, a_o_vuong, 0, xi, yi, 0);
            if (mau_sac > 6) {
                g.drawRegion(boom, xp, 0, a_o_vuong, a_o_vuong, 0, xi, yi, 0);
                if (mau_sac > 13) {
                    g.drawRegion(mui_ten, 2 * a_ten, (xp / a_o_vuong) * a_ten, a_ten, a_ten, 0,
                            xi + a_o_vuong / 2 - a_ten, yi + 15 * a_o_vuong / 37, 0);
                    g.drawRegion(mui_ten, 2 * a_ten, (xp / a_o_vuong) * a_ten, a_ten, a_ten, 0,
                            xi + a_o_vuong / 2, yi + 15 * a_o_vuong / 37, 0);
                } else if (mau_sac > 6) {
                    g.drawRegion(mui_ten, 0, (xp / a_o_vuong) * a_ten, 2 * a_ten, a_ten, 0,
                            xi + a_o_vuong / 2 - a_ten, yi + 15 * a_o_vuong / 37, 0);
                }
            }
        }
    }

    /**
     * Draws a column bottom-up until the first empty cell; this relies on columns having no gaps
     * and on row 10 being -1.
     */
    private void ve_cot(Graphics g, int tt_cot, int trthai) {
        for (j = 0; a_mau_mien[tt_cot][j] > -1; j++) {
            ve_o_vuong(g, tt_cot, j, trthai);
        }
    }

    /**
     * Same as ve_cot, plus the ghost in the first empty row when that row is inside the board and
     * a clear happened in the last 10 seconds.
     */
    private void ve_cot1(Graphics g, int tt_cot, int trthai) {
        for (j = 0; a_mau_mien[tt_cot][j] > -1; j++) {
            ve_o_vuong(g, tt_cot, j, trthai);
        }
        //Ve o tha
        t2_tha = System.currentTimeMillis();
        if (j <= 9) {
            if (t2_tha < t1_tha + 10000) {
                ve_o_vuong2(g, tt_cot, j, 2, -1);
            }
        }
    }

    /**
     * Marks the target columns of the pending pieces in cot_tha, draws every column in
     * back-to-front order, then the top frame, then the pending pieces over it.
     */
    private void ve_do_tha(Graphics g) {
        n_tha_sau = 0;
        for (idx1 = 0; idx1 < n_tha; idx1++) {
            i = (idx1 + o_tha_trai) % 20;
            if (9 < i && i < 19) {
                n_tha_sau++;
            }
            cot_tha[i] = 100 + o_tha[idx1];
        }
        // Only columns 10-18 count as back here. If fewer than half the targets are back columns,
        // the front uses frame 1 and the back frame 2; otherwise the front uses frame 3 and the
        // back frame 1. Columns 9 and 19 always use frame 1.
        if (n_tha > 2 * n_tha_sau) {
            trthai1 = 1;
            trthai2 = 2;
        } else {
            trthai1 = 3;
            trthai2 = 1;
        }
        // A column holding a pending piece is drawn with ve_cot1 so its landing ghost can show.
        if (cot_tha[14] >= 100) {
            ve_cot1(g, 14, trthai2);
        } else {
            ve_cot(g, 14, trthai2);
        }
        for (idx1 = 1; idx1 < 5; idx1++) {
            if (cot_tha[14 - idx1] >= 100) {
                ve_cot1(g, 14 - idx1, trthai2);
            } else {
                ve_cot(g, 14 - idx1, trthai2);
            }
            if (cot_tha[14 + idx1] >= 100) {
                ve_cot1(g, 14 + idx1, trthai2);
            } else {
                ve_cot(g, 14 + idx1, trthai2);
            }
        }
        idx1 = 5;
        if (cot_tha[14 - idx1] >= 100) {
            ve_cot1(g, 14 - idx1, 1);
        } else {
            ve_cot(g, 14 - idx1, 1);
        }
        if (cot_tha[14 + idx1] >= 100) {
            ve_cot1(g, 14 + idx1, 1);
        } else {
            ve_cot(g, 14 + idx1, 1);
        }
        for (idx1 = 4; idx1 >= 1; idx1--) {
            if (cot_tha[4 - idx1] >= 100) {
                ve_cot1(g, 4 - idx1, trthai1);
            } else {
                ve_cot(g, 4 - idx1, trthai1);
            }
            if (cot_tha[4 + idx1] >= 100) {
                ve_cot1(g, 4 + idx1, trthai1);
            } else {
                ve_cot(g, 4 + idx1, trthai1);
            }
        }
        if (cot_tha[4] >= 100) {
            ve_cot1(g, 4, trthai1);
        } else {
            ve_cot(g, 4, trthai1);
        }

        //Khung tren
        g.drawImage(khung_tren, (width - w_tren) / 2, height - a_neo2, 0);

        //Ve khung dieu khien
        if (cot_tha[14] >= 100) {
            // Pending pieces are drawn after the frame image so they appear on top of it, and each
            // cot_tha entry is zeroed so the next frame starts clean.
            ve_o_vuong2(g, 14, 10, 1, cot_tha[14] - 100);
            cot_tha[14] = 0;
            
        }
        for (idx1 = 1; idx1 <= 5; idx1++) {
            i = 14 - idx1;
            if (cot_tha[i] >= 100) {
                ve_o_vuong2(g, i, 10, 1, cot_tha[i] - 100);
                cot_tha[i] = 0;
                
            }
            i = 14 + idx1;
            if (cot_tha[i] >= 100) {
                ve_o_vuong2(g, i, 10, 1, cot_tha[i] - 100);
                cot_tha[i] = 0;
                
            }
        }
        for (idx1 = 4; idx1 >= 1; idx1--) {
            i = 4 - idx1;
            if (cot_tha[i] >= 100) {
                ve_o_vuong2(g, i, 10, 1, cot_tha[i] - 100);
                cot_tha[i] = 0;
                
            }
            i = 4 + idx1;
            if (cot_tha[i] >= 100) {
                ve_o_vuong2(g, i, 10, 1, cot_tha[i] - 100);
                cot_tha[i] = 0;
                
            }
        }
        if (cot_tha[4] >= 100) {
            ve_o_vuong2(g, 4, 10, 1, cot_tha[4] - 100);
            cot_tha[4] = 0;
            
        }
    }

    /**
     * Draws the board in the same back-to-front order as draw_score, putting the effects for
     * columns 9-19 between the back and front columns and those for columns 0-8 last.
     */
    private void ve_com_bo(Graphics g) {
        ve_cot(g, 14, trthai2);
        for (idx1 = 1; idx1 < 5; idx1++) {
            ve_cot(g, 14 - idx1, trthai2);
            ve_cot(g, 14 + idx1, trthai2);
        }
        idx1 = 5;
        ve_cot(g, 14 - idx1, 1);
        ve_cot(g, 14 + idx1, 1);
        for (i = 0; i < n_com_bo; i++) {
            // An o_mien entry here is 2 * (30 * column + row) plus 1 for a column-clearing cell;
            // for example 185 decodes to column 3, row 2, odd, so it gets fire, and even entries
            // get lightning.
            if (o_mien[i] / 2 / 30 > 8) {
                if (o_mien[i] % 2 > 0) {
                    ve_no_lua(g, o_mien[i] / 2 / 30, o_mien[i] / 2 % 30);
                } else {
                    ve_set_giat(g, o_mien[i] / 2 / 30, o_mien[i] / 2 % 30);
                }
            }
        }
        for (idx1 = 4; idx1 >= 1; idx1--) {
            ve_cot(g, 4 - idx1, trthai1);
            ve_cot(g, 4 + idx1, trthai1);
        }
        ve_cot(g, 4, trthai1);
        for (i = 0; i < n_com_bo; i++) {
            if (o_mien[i] / 2 / 30 <= 8) {
                if (o_mien[i] % 2 > 0) {
                    ve_no_lua(g, o_mien[i] / 2 / 30, o_mien[i] / 2 % 30);
                } else {
                    ve_set_giat(g, o_mien[i] / 2 / 30, o_mien[i] / 2 % 30);
                }
            }
        }
    }

    /**
     * During the fall phase the fire uses frame 0. While exploding, the frame is (980 - t_no) /
     * 196 + 1, which goes from 1 at 980 to 5, because t_no is above 0 whenever this draws.
     */
    private void ve_no_lua(Graphics g, int tt_cot, int tt_hang) {
        if (stt_an_quan == 20) {
            xp = 0;
        } else {
            xp = w_lua * ((980 - t_no) / 196 + 1);
        }
        if (tt_cot <= 9) {
            xi = width2 - w_lua / 2 + (tt_cot - 4) * (int) (a_o_vuong * 0.49);
            // t_com_bo lifts the effect above its cell, so it drops into place as the fall phase
            // counts down.
            yi = height - a_neo1 - Math.abs(tt_cot - 4) * (a_o_vuong / 4) - h_lua - tt_hang * (a_o_vuong / 2) - t_com_bo - a_o_vuong / 2;
        } else {
            xi = width2 - w_lua / 2 - (tt_cot - 14) * (int) (a_o_vuong * 0.49);
            yi = height - a_neo1 - 10 * (a_o_vuong / 4) + Math.abs(tt_cot - 14) * (a_o_vuong / 4) - tt_hang * a_o_vuong / 2 - h_lua - t_com_bo - a_o_vuong / 2;
        }
        g.drawRegion(no_lua, xp, 0, w_lua, h_lua, 0, xi, yi, 0);
    }

    /**
     * Lightning uses frame 0 while falling, then (980 - t_no) / 140 + 1, which runs from frame 1
     * to 7 of its 8 frames.
     */
    private void ve_set_giat(Graphics g, int tt_cot, int tt_hang) {
        if (stt_an_quan == 20) {
            xp = 0;
        } else {
            xp = w_set * ((980 - t_no) / 140 + 1);
        }
        if (tt_cot <= 9) {
            xi = width2 - w_set / 2 + (tt_cot - 4) * (int) (a_o_vuong * 0.49);
            yi = height - a_neo1 - Math.abs(tt_cot - 4) * (a_o_vuong / 4) - h_set - tt_hang * (a_o_vuong / 2) - t_com_bo - a_o_vuong / 2;
        } else {
            xi = width2 - w_set / 2 - (tt_cot - 14) * (int) (a_o_vuong * 0.49);
            yi = height - a_neo1 - 10 * (a_o_vuong / 4) + Math.abs(tt_cot - 14) * (a_o_vuong / 4) - tt_hang * a_o_vuong / 2 - h_set - t_com_bo - a_o_vuong / 2;
        }
        g.drawRegion(set_giat, xp, 0, w_set, h_set, 0, xi, yi, 0);
    }

    /**
     * Draws the board without pending pieces or effects, in the same back-to-front order as
     * ve_do_tha.
     */
    private void ve_tha_quan(Graphics g) {
        ve_cot(g, 14, trthai2);
        for (idx1 = 1; idx1 < 5; idx1++) {
            ve_cot(g, 14 - idx1, trthai2);
            ve_cot(g, 14 + idx1, trthai2);
        }
        idx1 = 5;
        ve_cot(g, 14 - idx1, 1);
        ve_cot(g, 14 + idx1, 1);
        for (idx1 = 4; idx1 >= 1; idx1--) {
            ve_cot(g, 4 - idx1, trthai1);
            ve_cot(g, 4 + idx1, trthai1);
        }
        ve_cot(g, 4, trthai1);
    }

    /**
     * Each piece gets a base colour 0-6; one draw in 40 makes it row-clearing (+7) and another one
     * in 40 makes it column-clearing (+14). The countdown starts now.
     */
    private void khoi_tao_tha() {
        for (i = 0; i < n_tha; i++) {
            o_tha[i] = rd.nextInt(7);
            j = rd.nextInt(40);
            if (j == 1) {
                o_tha[i] = o_tha[i] + 7;
            } else if (j == 2) {
                o_tha[i] = o_tha[i] + 14;
            }
        }
        stt_game = 1;
        time1 = System.currentTimeMillis();
    }

    private void do_tha() {
        // stt_game becomes 2 only when the drop happens, so a pause made meanwhile is kept.
        time2 = System.currentTimeMillis();
        // Once the drop time has passed, each piece goes into the lowest empty row of its column,
        // starts 10 half-squares up and is queued in o_roi for falling.
        if (time2 > time1 + t_do_tha) {
            stt_game = 2;
            n_roi = n_tha;
            for (idx1 = 0; idx1 < n_tha; idx1++) {
                i = (idx1 + o_tha_trai) % 20;
                // The empty loop body only moves j to the first empty row, or to 10 when the
                // column is full.
                for (j = 0; j < 10 && a_mau_mien[i][j] != -1; j++);
                if (j < 10) {
                    a_mau_mien[i][j] = 60 * o_tha[idx1];
                    a_do_cao[i][j] = a_o_vuong / 2 * 10;//Ve tha
                    o_roi[idx1] = i * 30 + j;
                } else {
                    // A full column ends the game even if other pieces of this drop were placed.
                    stt_game = 5;
                    t_over = height;
                }
            }
        }
    }

    /**
     * Lowers each queued cell by a third of a square per frame and clamps it at rest; the state
     * stays 2 while any cell still moves, and otherwise hands over to clearing at sub-state 1.
     */
    private void tha_quan() {
        stt_game = 3;
        for (idx1 = 0; idx1 < n_roi; idx1++) {
            i = o_roi[idx1] / 30;
            j = o_roi[idx1] % 30;
            // With a 37 px square, a cell dropped into row 0 starts at 180 px and moves 12 px per
            // frame, so it rests after 15 frames.
            if (a_do_cao[i][j] > a_o_vuong / 2 * j + a_o_vuong / 3) {
                a_do_cao[i][j] = a_do_cao[i][j] - a_o_vuong / 3;
                stt_game = 2;
            } else if (a_do_cao[i][j] > a_o_vuong / 2 * j) {
                a_do_cao[i][j] = a_o_vuong / 2 * j;
                stt_game = 2;
            }

        }
        if (stt_game == 3) {
            stt_an_quan = 1;
        }
    }

    /**
     * Adds to the region queue each unmarked neighbour of queue entry stt that has the same base
     * colour, marking it with tt_mien so it is queued only once. An empty neighbour never matches
     * because -1 % 60 is -1.
     */
    private void xet_o_vuong(int stt) {
        x2 = o_mien[stt] / 30;
        y2 = o_mien[stt] % 30;
        if (y2 > 0) {
            if ((a_mau_mien[x2][y2 - 1] / 60) % 7 == (a_mau_mien[x2][y2] / 60) % 7 && a_mau_mien[x2][y2 - 1] % 60 == 0) {
                n_mien++;
                o_mien[n_mien - 1] = 30 * x2 + y2 - 1;
                a_mau_mien[x2][y2 - 1] = a_mau_mien[x2][y2 - 1] + tt_mien;
            }
        }
        if (y2 < 9) {
            if (a_mau_mien[x2][y2 + 1] > -1) {
                if ((a_mau_mien[x2][y2 + 1] / 60) % 7 == (a_mau_mien[x2][y2] / 60) % 7 && a_mau_mien[x2][y2 + 1] % 60 == 0) {
                    n_mien++;
                    o_mien[n_mien - 1] = 30 * x2 + y2 + 1;
                    a_mau_mien[x2][y2 + 1] = a_mau_mien[x2][y2 + 1] + tt_mien;
                }
            }
        }
        // Columns wrap, so column 19 and column 0 are neighbours.
        if (a_mau_mien[(x2 + 1) % 20][y2] > -1) {
            if ((a_mau_mien[(x2 + 1) % 20][y2] / 60) % 7 == (a_mau_mien[x2][y2] / 60) % 7 && a_mau_mien[(x2 + 1) % 20][y2] % 60 == 0) {
                n_mien++;
                o_mien[n_mien - 1] = 30 * ((x2 + 1) % 20) + y2;
                a_mau_mien[(x2 + 1) % 20][y2] = a_mau_mien[(x2 + 1) % 20][y2] + tt_mien;
            }
        }
        if (a_mau_mien[(x2 + 19) % 20][y2] > -1) {
            if ((a_mau_mien[(x2 + 19) % 20][y2] / 60) % 7 == (a_mau_mien[x2][y2] / 60) % 7 && a_mau_mien[(x2 + 19) % 20][y2] % 60 == 0) {
                n_mien++;
                o_mien[n_mien - 1] = 30 * ((x2 + 19) % 20) + y2;
                a_mau_mien[(x2 + 19) % 20][y2] = a_mau_mien[(x2 + 19) % 20][y2] + tt_mien;
            }
        }
    }

    /**
     * Clearing runs in sub-states: 1 finds regions, 20 drops the effects in, 30 plays the
     * explosions, 2 fades the cleared cells and 3 removes them and compacts. Several can advance
     * in one call when a counter runs out.
     */
    private void an_quan() {
        if (stt_an_quan == 1) {
            // power counts the chain steps in this turn and multiplies every score; it goes back
            // to 0 when nothing matches.
            power++;
            tt_mien = 1;
            tim_mien_an();
            // An unchanged tt_mien means no region of three was found, so a new drop begins.
            if (tt_mien == 1) {
                stt_game = 0;
                power = 0;
            } else {
                tt_mien++;
                // Stamping t1_tha here shows landing ghosts for 10 seconds after each clear.
                t1_tha = System.currentTimeMillis();
                duyet_min();
                duyet_com_bo();//Duyet com bo
                if (n_com_bo > 0) {
                    stt_an_quan = 20;
                    t_com_bo = height;
                } else {
                    stt_an_quan = 2;
                    t_an_quan = 1000;
                }
            }
        }
        if (stt_an_quan == 20) {
            // Effects fall by 35/37 of a square per frame. A remainder smaller than one step is
            // raised to a full step, so the count lands exactly on 0; with a 37 px square 40 goes
            // to 5, then 35, then 0.
            if (t_com_bo >= 35 * a_o_vuong / 37) {
                t_com_bo = t_com_bo - 35 * a_o_vuong / 37;
            } else if (t_com_bo > 0) {
                t_com_bo = 35 * a_o_vuong / 37;
            }
            if (t_com_bo == 0) {
                stt_an_quan = 30;
                t_no = 980;
            }
        }
        if (stt_an_quan == 30) {
            // The explosion counter falls 1.5 squares per frame from 980 and uses the same snap so
            // it ends exactly at 0.
            if (t_no >= 3 * a_o_vuong / 2) {
                t_no = t_no - 3 * a_o_vuong / 2;
            } else if (t_no > 0) {
                t_no = 3 * a_o_vuong / 2;
            }
            if (t_no == 0) {
                stt_an_quan = 2;
                t_an_quan = 1000;
                delta_score = diem_so - diem_so_t;
            }
        }
        if (stt_an_quan == 2) {
            // The fade runs 960, 920 and so on down to 40, then moves to sub-state 3, about 25
            // frames.
            if (t_an_quan > 40) {
                t_an_quan = t_an_quan - 40;
            } else {
                stt_an_quan = 3;
            }
        }
        // Removing the cleared cells queues every cell that slid down, so the next fall settles
        // them and checks them for new regions.
        if (stt_an_quan == 3) {
            n_roi = 0;
            khoi_tao();
            stt_game = 2;
            diem_so_t = diem_so;
            delta_score = 0;
        }
    }

    /**
     * Flood-fills from each cell that just landed or slid. Cells already taken by an earlier
     * region this round are skipped, and the queue grows while it is walked.
     */
    private void tim_mien_an() {
        for (idx1 = 0; idx1 < n_roi; idx1++) {
            i = o_roi[idx1] / 30;
            j = o_roi[idx1] % 30;
            if (a_mau_mien[i][j] % 60 == 0) {
                a_mau_mien[i][j] = a_mau_mien[i][j] + tt_mien;
                n_mien = 1;
                o_mien[n_mien - 1] = 30 * i + j;
                for (idx2 = 0; idx2 < n_mien; idx2++) {
                    xet_o_vuong(idx2);
                }
                // A region of n cells is worth 50 * (n - 2) * power * (level / 2 + 1); 5 cells on
                // the second chain step at level 4 give 50 * 3 * 2 * 3 = 900, shown at its first
                // cell. Any special cell in it flags its row or column.
                if (n_mien >= 3) {
                    x2 = o_mien[0] / 30;
                    y2 = o_mien[0] % 30;
                    mau_o = a_mau_mien[x2][y2] / 60;
                    if (mau_o > 13) {
                        min_cot[x2] = 1;
                    } else if (mau_o > 6) {
                        min_hang[y2] = 1;
                    }
                    a_diem_so[x2][y2] = 50 * (n_mien - 2) * power * (level / 2 + 1);
                    for (idx2 = 1; idx2 < n_mien; idx2++) {
                        x2 = o_mien[idx2] / 30;
                        y2 = o_mien[idx2] % 30;
                        mau_o = a_mau_mien[x2][y2] / 60;
                        if (mau_o > 13) {
                            min_cot[x2] = 1;
                        } else if (mau_o > 6) {
                            min_hang[y2] = 1;
                        }
                        a_diem_so[x2][y2] = 0;
                    }
                    diem_so = diem_so + 50 * (n_mien - 2) * power * (level / 2 + 1);
                    n_o_vuong = n_o_vuong + n_mien;
                    tt_mien++;
                } else {
                    // A group under three is unmarked again so later start cells can still use its
                    // cells, and its mark number is reused.
                    for (idx2 = 0; idx2 < n_mien; idx2++) {
                        x2 = o_mien[idx2] / 30;
                        y2 = o_mien[idx2] % 30;
                        a_mau_mien[x2][y2] = (a_mau_mien[x2][y2] / 60) * 60;
                    }
                }
            }
        }
    }

    /**
     * Marks every unmarked cell in the flagged columns and rows until no new flag appears, because
     * a cleared special cell flags its own row or column. n_mien counts only cells that were not
     * already in a region.
     */
    private void duyet_min() {
        n_mien = 0;
        danh_dau = 0;
        while (danh_dau == 0) {
            danh_dau = 1;
            for (i = 0; i < 20; i++) {
                if (min_cot[i] == 1) {
                    for (j = 0; j < 10; j++) {
                        // Empty cells are skipped because -1 % 60 is -1.
                        if (a_mau_mien[i][j] % 60 == 0) {
                            n_mien++;
                            a_mau_mien[i][j] = a_mau_mien[i][j] + tt_mien;
                            mau_o = a_mau_mien[i][j] / 60;
                            if (mau_o > 6 && mau_o < 14) {
                                min_hang[j] = 1;
                                danh_dau = 0;
                            }
                        }
                    }
                }
            }
            for (j = 0; j < 10; j++) {
                if (min_hang[j] == 1) {
                    for (i = 0; i < 20; i++) {
                        if (a_mau_mien[i][j] % 60 == 0) {
                            n_mien++;
                            a_mau_mien[i][j] = a_mau_mien[i][j] + tt_mien;
                            mau_o = a_mau_mien[i][j] / 60;
                            if (mau_o > 13) {
                                min_cot[i] = 1;
                                danh_dau = 0;
                            }
                        }
                    }
                }
            }
        }
        // Counts, speed, level and pieces per drop are recomputed from the new total, so the bonus
        // below uses the new level.
        n_o_vuong = n_o_vuong + n_mien;
        t_do_tha = 10000 - 500 * (n_o_vuong / 30 + midlet.start_num[1]);
        if (t_do_tha < 1000) {
            if (t_do_tha < -500) {
                t_do_tha = 500;
            } else {
                t_do_tha = 750;
            }
        }
        level = n_o_vuong / 40 + midlet.start_num[0];
        if (level <= 2) {
            n_tha = 2;
        } else if (level <= 5) {
            n_tha = 3;
        } else if (level <= 7) {
            n_tha = 2;
        } else if (level <= 9) {
            n_tha = 3;
        } else if (level <= 11) {
            n_tha = 4;
        } else if (level <= 13) {
            n_tha = 3;
        } else {
            n_tha = 4;
        }
        // Every swept cell scores 50 * power * (level / 2 + 1); 12 cells at power 1 and level 1
        // give 600.
        diem_so = diem_so + 50 * n_mien * power * (level / 2 + 1);
    }

    /**
     * Lists every cleared special cell for the effect phases in the doubled encoding read by
     * ve_com_bo; the overwritten region queue is no longer needed at this point.
     */
    private void duyet_com_bo() {
        n_com_bo = 0;
        for (i = 0; i < 20; i++) {
            for (j = 0; a_mau_mien[i][j] > -1; j++) {
                if (a_mau_mien[i][j] % 60 > 0) {
                    if (a_mau_mien[i][j] / 60 > 6) {
                        n_com_bo++;
                        o_mien[n_com_bo - 1] = 2 * (30 * i + j) + (a_mau_mien[i][j] / 60 - 7) / 7;
                    }
                }
            }
        }
    }

    /**
     * Clears all flags, empties every marked cell and pulls each column down so it has no gaps,
     * queuing every moved cell with its old lift so tha_quan animates the slide.
     */
    private void khoi_tao() {
        for (i = 0; i < 20; i++) {
            min_cot[i] = 0;
            for (j = 0; j < 10; j++) {
                if (a_mau_mien[i][j] % 60 > 0) {
                    a_mau_mien[i][j] = -1;
                }
                min_hang[j] = 0;
            }
            j = 0;
            while (j < 9) {
                if (a_mau_mien[i][j] == -1) {
                    // If nothing lies above, idx1 stops at 10, whose -1 sentinel skips the move;
                    // rows [A, -1, -1, B] become [A, B, -1, -1] with B queued as 30 * column + 1.
                    for (idx1 = j + 1; idx1 < 10 && a_mau_mien[i][idx1] <= -1; idx1++);
                    if (a_mau_mien[i][idx1] > -1) {
                        n_roi++;
                        a_mau_mien[i][j] = a_mau_mien[i][idx1];
                        a_do_cao[i][j] = a_do_cao[i][idx1];
                        a_mau_mien[i][idx1] = -1;
                        o_roi[n_roi - 1] = 30 * i + j;
                    }
                }
                j++;
            }
        }
    }

    /**
     * A touch in the bottom strip works as the on-screen buttons: left is exit, right is pause and
     * the middle is drop now. A touch in the band over the board near the left or right frame edge
     * turns the ring.
     */
    protected void pointerPressed(int x, int y) {
        if (y <= height) {
            if (y > height - h_phim) {
                // An exit while paused first resumes, turning the stored elapsed time back into a
                // start time, so the saved timer is correct.
                if (x >= Math.max(width2 - w_tren / 2, 0) && x <= Math.max(width2 - w_tren / 2, 0) + w_phim) {
                    if (stt_game <= 0) {
                        stt_game = -stt_game;
                        time2 = System.currentTimeMillis();
                        time1 = time2 - time1;
                    }
                    is_thoat = true;
                }
                // Pause is ignored once exit is requested, so the resume step above is not undone.
                if (x >= Math.min(width, (width + w_tren) / 2) - w_phim && x <= Math.min(width, (width + w_tren) / 2) && !is_thoat) {
                    tam_dung();
                }
                if (x >= width2 - w_phim && x <= width2 + w_phim) {
                    downKey();

                }
            }
        }
        // The band runs from 1.5 squares above the board's base up a further 4.5 squares.
        if (y <= height - a_neo1 - 6 * (a_o_vuong / 4) && y >= height - a_neo1 - 6 * (a_o_vuong / 4) - 9 * (a_o_vuong / 2)) {
            if (x >= Math.max(width2 - w_tren / 2, 0) && x <= Math.max(width2 - w_tren / 2, 0) + a_o_vuong) {
                leftKey();
            }
            if (x >= Math.min(width, (width + w_tren) / 2) - a_o_vuong && x <= Math.min(width, (width + w_tren) / 2)) {
                rightKey();
            }
        }
    }

    protected void keyPressed(int keyCode) {
        // Device codes are first mapped by KeyCodeAdapter; four mapped codes drop now, two turn
        // left and two turn right.
        k = KeyCodeAdapter.getInstance().adoptKeyCode(keyCode);
        switch (k) {
            case 205:
            case 208:
            case 222:
            case 225:
                downKey();
                break;
            case 204:
            case 223:
                leftKey();
                break;
            case 206:
            case 224:
                rightKey();
                break;
            // This soft key requests exit the same way as the on-screen exit button, and the next
            // one pauses.
            case -201:
                if (stt_game <= 0) {
                    stt_game = -stt_game;
                    time2 = System.currentTimeMillis();
                    time1 = time2 - time1;
                }
                is_thoat = true;
                break;
            case -202:
                if (!is_thoat) {
                    tam_dung();
                }
                break;
        }
    }

    /**
     * Saves the game into the midlet and shows the midlet's canvas; showing it hides this canvas,
     * which stops the loop.
     */
    private void toMenu() {
        luu_trang_thai();
        midlet.display.setCurrent(midlet.canvas);
    }

    /**
     * Toggles pause while keeping the countdown: paused at 4000 with time1 at 1000 stores 3000
     * elapsed, and resuming at 9000 sets time1 to 6000, so 3000 ms still count as spent. Game over
     * (state 5) cannot be paused.
     */
    private void tam_dung() {
        if (stt_game < 5) {
            stt_game = -stt_game;
            time2 = System.currentTimeMillis();
            time1 = time2 - time1;
        }
    }

    private void leftKey() {
        if (stt_game == 1) {
            // Adding 19 mod 20 steps back one column and wraps 0 to 19.
            o_tha_trai = (o_tha_trai + 19) % 20;
        }
    }

    private void rightKey() {
        if (stt_game == 1) {
            o_tha_trai = (o_tha_trai + 1) % 20;
        }
    }

    private void downKey() {
        if (stt_game == 1) {
            time2 = System.currentTimeMillis();
            // Backdating time1 past the drop time makes the next do_tha call drop at once.
            time1 = time2 - t_do_tha - 1;
        }
    }

    /**
     * Compacting first leaves the saved columns with no marked cells and no gaps, which the resume
     * path needs because ve_cot stops at the first -1. All four piece slots and the elapsed
     * countdown are saved along with the board.
     */
    private void luu_trang_thai() {
        khoi_tao();
        midlet.is_cont = 1;// Dau hieu luu trang thai
        for (i = 0; i < 20; i++) {
            for (j = 0; j < 10; j++) {
                midlet.main_mau_mien[i][j] = a_mau_mien[i][j];
            }
        }
        for (i = 0; i < 4; i++) {
            midlet.main_o_tha[i] = o_tha[i];
        }
        midlet.main_score = diem_so;
        midlet.main_o_vuong = n_o_vuong;
        midlet.main_tha_trai = o_tha_trai;
        time2 = System.currentTimeMillis();
        midlet.r_time = time2 - time1;
    }
}
