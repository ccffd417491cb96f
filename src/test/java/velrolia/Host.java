package velrolia;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

/**
 * Runs velrolia_2 in MicroEmulator headless, once for all tests, and drives it as a player does:
 * the device's raw key codes, touches, and the forms' own commands.
 */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** Menu items without a saved game; a saved game puts RESUME first and moves them down one. */
    static final int RESUME = -1, NEW_GAME = 0, BUY = 1, LANGUAGE = 2, SETTING = 3, HELP = 4, HIGH_SCORE = 5, EXIT = 6;
    private static velrolia_2 midlet;

    /**
     * The running MIDlet on its menu, in English, with start level and speed 0 and no saved game.
     * Below 5 playing times it buys 50, through the tests' own sms connection that delivers.
     */
    static velrolia_2 menu() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "velrolia.velrolia_2"});
            awaitMenu();
        }
        midlet.display.setCurrent(midlet.canvas);
        await(() -> midlet.display.getCurrent() == midlet.canvas);
        serially(() -> {
            midlet.isTV = false;
            midlet.TV_TE = 1;
            midlet.is_cont = 0;
            midlet.start_num[0] = 0;
            midlet.start_num[1] = 0;
        });
        if (Integer.parseInt(midlet.canvas.playingTimes) < 5) {
            Connection.paid = true;
            Connection.closed = false;
            select(midlet, BUY);
            midlet.canvas.commandAction(midlet.canvas.submit, midlet.canvas.ssForm);
            await(() -> Connection.closed);
            Connection.paid = false;
        }
        return midlet;
    }

    /** The host starts the MIDlet again, as a player does after EXIT; the record stores stay. */
    static velrolia_2 start() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = (velrolia_2) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static velrolia_2 awaitMenu() {
        midlet = (velrolia_2) MIDletBridge.getCurrentMIDlet();
        await(() -> midlet.canvas != null && midlet.display.getCurrent() == midlet.canvas);
        return midlet;
    }

    /** Moves the highlight down to the item and opens it. */
    static void select(velrolia_2 m, int item) throws Exception {
        while ((Integer) get(m.canvas, "curMenu") != item + m.is_cont) {
            press(m.canvas, DOWN);
        }
        press(m.canvas, FIRE);
    }

    static Games newGame(velrolia_2 m) throws Exception {
        select(m, NEW_GAME);
        Games g = m.game;
        await(() -> m.display.getCurrent() == g && state(g) == 1);
        return g;
    }

    static void gameOver(velrolia_2 m, long score) throws Exception {
        end(m, newGame(m), score);
    }

    /** A new game with its first pieces dropped and settled. */
    static Games dropped(velrolia_2 m) throws Exception {
        Games g = newGame(m);
        press(g, FIRE);
        settle(g);
        return g;
    }

    /** Fills a column with cells of two alternating colours, drops the pieces on it and waits for the next screen. */
    static void end(velrolia_2 m, Games g, long score) throws Exception {
        int[][] board = (int[][]) get(g, "a_mau_mien");
        for (int row = 0; row < 10; row++) {
            board[3][row] = 60 * (1 + row % 2);
        }
        set(g, "diem_so", score);
        Thread loop = (Thread) get(g, "thr");
        press(g, FIRE);
        settled(loop);
        await(() -> m.display.getCurrent() == (m.rank_now < 100 ? m.form : m.high_score));
    }

    /** Leaves the game by the left soft key; the menu shows once its loop has ended. */
    static void leave(velrolia_2 m, Games g) throws Exception {
        Thread loop = (Thread) get(g, "thr");
        press(g, LEFT_SOFT);
        settled(loop);
        await(() -> m.display.getCurrent() == m.canvas);
    }

    /**
     * The game's loop hands on to the next screen on every frame until the host hides the game, so
     * a test waits for the loop to end before it goes on.
     */
    static void settled(Thread loop) throws Exception {
        loop.join(15000);
        assertTrue("game loop still running", !loop.isAlive());
    }

    static int state(Games g) {
        return (Integer) get(g, "stt_game");
    }

    /** Waits for a drop to start and for the board to settle into the next aim. */
    static void settle(Games g) {
        await(() -> state(g) != 1);
        await(() -> state(g) == 1);
    }

    static void press(Object screen, int... keys) throws Exception {
        Method keyPressed = screen.getClass().getDeclaredMethod("keyPressed", int.class);
        keyPressed.setAccessible(true);
        for (int key : keys) {
            keyPressed.invoke(screen, key);
        }
    }

    static void touch(Object screen, int x, int y) throws Exception {
        Method pointerPressed = screen.getClass().getDeclaredMethod("pointerPressed", int.class, int.class);
        pointerPressed.setAccessible(true);
        pointerPressed.invoke(screen, x, y);
    }

    /** The screen's strings, a line each, as its paint draws them, each followed by @ and its colour. */
    static String paint(Object screen) throws Exception {
        return record(screen).drawn.toString();
    }

    /** The screen's strings, a line each, each followed by @ and the point it is drawn at. */
    static String places(Object screen) throws Exception {
        return record(screen).places.toString();
    }

    private static Recorder record(Object screen) throws Exception {
        Method paint = screen.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        Recorder g = new Recorder();
        serially(() -> {
            try {
                paint.invoke(screen, g);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return g;
    }

    /** Runs on the host's event thread, as its paints do, and waits for it. */
    static void serially(Runnable task) throws Exception {
        Throwable[] failure = {null};
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        assertTrue("timed out", done.await(15, TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** A Graphics that notes the strings drawn and draws nothing. */
    static final class Recorder extends Graphics {
        private final StringBuffer drawn = new StringBuffer(), places = new StringBuffer();
        private int color;
        private Font font = Font.getDefaultFont();

        public void setColor(int rgb) {
            color = rgb;
        }

        public int getColor() {
            return color;
        }

        public void setFont(Font f) {
            font = f;
        }

        public Font getFont() {
            return font;
        }

        public void drawString(String s, int x, int y, int anchor) {
            drawn.append(s).append('@').append(Integer.toHexString(color)).append('\n');
            places.append(s).append('@').append(x).append(',').append(y).append('\n');
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }
    }

    static String times() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("LINE3D", true);
        String times = new String(rs.getRecord(1));
        rs.closeRecordStore();
        return times;
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
