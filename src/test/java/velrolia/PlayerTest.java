/*
 * Plays velrolia_2 through Host the way a player would, with one test for each thing a player
 * does. Each test starts from the menu that menu() prepares, presses keys or touches a screen, and
 * waits for the screen it expects. It then checks the MIDlet's fields, the record stores, or what
 * a paint draws. Private fields are reached by name, so a renamed field makes Host.get fail with
 * an AssertionError. The MIDlet that Host keeps is shared, so a field a test changes, and that
 * menu() does not reset, carries into later tests.
 */
package velrolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static velrolia.Host.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

/**
 * One test for each thing a player does. Touches are at points of the host's 176x220 screen: the strips
 * beside the board at y 100, the buttons below it at y 212.
 */
public class PlayerTest {
    private velrolia_2 m;

    @Before
    public void toMenu() throws Exception {
        m = menu();
        // menu() may have bought times through the sms connection. Clearing the noted address
        // means a test sees only the sms it opens itself.
        Connection.opened = null;
    }

    @Test
    public void startShowsTheSplashThenTheMenuWithTenTimesOnAFirstRun() throws Exception {
        select(m, EXIT);
        // Deleting both stores after EXIT makes the next start a first run: default ranks,
        // Vietnamese, and ten playing times.
        RecordStore.deleteRecordStore("luu_tru");
        RecordStore.deleteRecordStore("LINE3D");
        velrolia_2 next = start();
        await(() -> next.display.getCurrent() instanceof SunnetFlash);
        m = awaitMenu();
        assertNull(velrolia_2.sunnetFlash);
        assertEquals("10", m.canvas.playingTimes);
        assertEquals("10", times());
        assertTrue(m.isTV);
        String menu = paint(m.canvas);
        assertTrue(menu.contains("Bạn có 10 lượt chơi@"));
        // The highlighted item stands out from the others.
        int i = menu.indexOf("THOÁT@") + 5;
        // THOÁT has five characters, so i lands on its @. plain is therefore THOÁT's colour plus
        // newline, the colour of an item that is not highlighted. BUY has that colour; NEW GAME,
        // highlighted on a fresh start, does not.
        String plain = menu.substring(i, menu.indexOf('\n', i) + 1);
        assertTrue(menu.contains("THÊM LƯỢT CHƠI" + plain));
        assertFalse(menu.contains("VÁN MỚI" + plain));
        // The default ranks start with Noname1 and end at 100 points.
        assertEquals("Noname1", m.rank_name[0]);
        assertEquals(100, m.rank_score[9]);
    }

    @Test
    public void menuHighlightWrapsAndFireOpensTheItem() throws Exception {
        // Whatever item is highlighted, UP and then DOWN must give 6 and then 0. So UP wraps to
        // the last of the seven items and DOWN wraps back to the first.
        press(m.canvas, UP);
        int top = (Integer) get(m.canvas, "curMenu");
        press(m.canvas, DOWN);
        assertEquals(6, top);
        assertEquals(0, get(m.canvas, "curMenu"));
        // is_cont is set on the event thread, which is where paints read it. With a saved game
        // there are eight items, so UP from 0 wraps to 7.
        serially(() -> m.is_cont = 1);
        press(m.canvas, UP);
        assertEquals(7, get(m.canvas, "curMenu"));
        // With is_cont at 1, select walks to item HIGH_SCORE + 1, which is 6.
        select(m, HIGH_SCORE);
        await(() -> m.display.getCurrent() == m.high_score);
    }

    @Test
    public void newGameSpendsATimeAndWithNoneLeftAsksToBuy() throws Exception {
        // With one time left, the new game spends it and the store holds "0".
        m.canvas.playingTimes = "1";
        newGame(m);
        assertEquals("0", times());
        m.display.setCurrent(m.canvas);
        await(() -> m.display.getCurrent() == m.canvas);
        // A second NEW GAME with no times left shows the question form instead of a game, and
        // spends nothing.
        select(m, NEW_GAME);
        Form question = m.canvas.ssForm;
        await(() -> m.display.getCurrent() == question);
        // The text is English because menu() set TV_TE to 1.
        assertEquals("Your playing times is zero!", ((StringItem) question.get(0)).getText());
        assertEquals("0", times());
    }

    @Test
    public void piecesTurnWithKeysAndTouchAndDropWhereTheyPoint() throws Exception {
        Games g = newGame(m);
        // The aim starts at column 3. Digit 6 moves it right like RIGHT, and digit 4 moves it
        // left: 4, 5, 4.
        press(g, '6', RIGHT, '4');
        assertEquals(4, get(g, "o_tha_trai"));
        // A touch on the left strip moves the aim left, and one on the right strip moves it right:
        // 3, 2, 3. LEFT then RIGHT gives 2 and 3.
        touch(g, 10, 100);
        touch(g, 10, 100);
        touch(g, 160, 100);
        press(g, LEFT, RIGHT);
        assertEquals(3, get(g, "o_tha_trai"));
        set(g, "o_tha", new int[] {1, 2, 0, 0});
        press(g, FIRE);
        settle(g);
        set(g, "o_tha", new int[] {3, 4, 0, 0});
        // A touch in the middle of the button row drops the pieces like FIRE does.
        touch(g, 88, 212);
        settle(g);
        int[][] board = (int[][]) get(g, "a_mau_mien");
        // Cells hold colour × 60, and -1 when empty. Colours 1 and 2 filled row 0 of columns 3 and
        // 4 with 60 and 120, and colours 3 and 4 landed on top as 180 and 240.
        assertArrayEquals(new int[] {60, 180, -1}, new int[] {board[3][0], board[3][1], board[3][2]});
        assertArrayEquals(new int[] {120, 240, -1}, new int[] {board[4][0], board[4][1], board[4][2]});
    }

    @Test
    public void leftSoftKeySavesTheBoardAndTheMenuOffersResume() throws Exception {
        Games g = dropped(m);
        // This is the game's own array. After leaving, it is compared, 20 columns of 10 rows, with
        // the copy the MIDlet keeps for resuming.
        int[][] board = (int[][]) get(g, "a_mau_mien");
        leave(m, g);
        assertEquals(1, m.is_cont);
        for (int column = 0; column < 20; column++) {
            for (int row = 0; row < 10; row++) {
                assertEquals(board[column][row], m.main_mau_mien[column][row]);
            }
        }
        set(m.canvas, "curMenu", 0);
        // With the saved game the menu has eight items, so UP from 0 wraps to 7.
        press(m.canvas, UP);
        assertEquals(7, get(m.canvas, "curMenu"));
    }

    @Test
    public void resumeRebuildsTheSavedGame() throws Exception {
        Games g = dropped(m);
        // The aim moves to 4 and the score is set, so both must come back from the save.
        press(g, '6');
        set(g, "diem_so", 1234L);
        int[] pieces = ((int[]) get(g, "o_tha")).clone();
        int[][] board = (int[][]) get(g, "a_mau_mien");
        // The wait gives the drop timer at least 300 ms of elapsed time to save as r_time.
        Thread.sleep(300);
        leave(m, g);
        // RESUME is item -1, so select walks to -1 + is_cont, which is 0.
        select(m, RESUME);
        await(() -> m.display.getCurrent() == m.game && m.game != g);
        Games resumed = m.game;
        // The resumed game's time1 sits r_time before it starts, so the drop timer goes on from
        // where it was left instead of from zero.
        long elapsed = System.currentTimeMillis() - (Long) get(resumed, "time1");
        assertTrue(elapsed >= m.r_time && elapsed < m.r_time + 1000 && m.r_time >= 300);
        assertEquals(1234L, get(resumed, "diem_so"));
        assertEquals(4, get(resumed, "o_tha_trai"));
        assertArrayEquals(pieces, (int[]) get(resumed, "o_tha"));
        int[][] rebuilt = (int[][]) get(resumed, "a_mau_mien");
        for (int column = 0; column < 20; column++) {
            assertArrayEquals(board[column], rebuilt[column]);
        }
    }

    @Test
    public void fullColumnEndsTheGameAndAPlacedScoreTakesANameAndMayBePublished() throws Exception {
        // 5000 beats every default score, so it takes rank 0 and the name form shows.
        gameOver(m, 5000);
        Form_score form = m.form;
        assertEquals(0, m.rank_now);
        assertEquals(5000, m.rank_score[0]);
        ((TextField) form.get(0)).setString("Lan★");
        form.commandAction((Command) get(form, "save"), form);
        await(() -> m.display.getCurrent() == form.ssForm);
        form.commandAction(form.submit, form.ssForm);
        await(() -> m.display.getCurrent() == m.high_score);
        assertEquals("Lan★", m.rank_name[0]);
        await(() -> "sms://6511".equals(Connection.opened));
        // ★ is outside the characters Designer draws, so the table shows ? in its place.
        assertTrue(paint(m.high_score).contains("Lan?@"));
    }

    @Test
    public void highScoreTableReturnsToTheMenuByKeyFireOrTouch() throws Exception {
        select(m, HIGH_SCORE);
        Diem_cao table = m.high_score;
        await(() -> m.display.getCurrent() == table);
        // The last rank is changed just before the paint, and the paint shows it, so the table
        // reads the ranks as it paints.
        m.rank_name[9] = "Thảo";
        m.rank_score[9] = 90;
        // Colours are hex digits after @, so removing @ and the word characters after it leaves
        // only the drawn texts.
        String shown = paint(table).replaceAll("@\\w+", "");
        assertTrue(shown.startsWith("HIGH SCORE\n"));
        assertTrue(shown.endsWith("\nThảo\n90\nMenu\n"));
        press(table, LEFT_SOFT);
        await(() -> m.display.getCurrent() == m.canvas);
        select(m, HIGH_SCORE);
        await(() -> m.display.getCurrent() == table);
        press(table, FIRE);
        await(() -> m.display.getCurrent() == m.canvas);
        select(m, HIGH_SCORE);
        await(() -> m.display.getCurrent() == table);
        // The table returns to the menu by the left soft key, by FIRE, and by a touch near its
        // bottom-left corner.
        touch(table, (Integer) get(table, "neo_x") + 2, (Integer) get(table, "height") - 2);
        await(() -> m.display.getCurrent() == m.canvas);

        // Below a background shorter than the screen, Menu and its touch sit at the image's
        // bottom, and Exit, drawn in Vietnamese, at its right.
        Image background = m.hinh_nen_chung;
        // The background is swapped only while the shorter table is built, and the finally block
        // puts the original back.
        m.hinh_nen_chung = Image.createImage(176, 200);
        Diem_cao shorter;
        try {
            shorter = new Diem_cao(m);
        } finally {
            m.hinh_nen_chung = background;
        }
        Font font = (Font) get(shorter, "fontMenu");
        int bottom = shorter.getHeight() - font.getHeight();
        // isTV is set on the event thread for the paint; menu() turns it off again in the next
        // test.
        serially(() -> m.isTV = true);
        String placed = places(shorter);
        assertTrue(placed.endsWith("\nMenu@0," + bottom + "\n"));
        assertTrue(placed.contains("\nExit@" + (shorter.getWidth() - font.stringWidth("Exit")) + "," + bottom + "\n"));
        m.display.setCurrent(shorter);
        await(() -> m.display.getCurrent() == shorter);
        touch(shorter, 2, shorter.getHeight() - 2);
        await(() -> m.display.getCurrent() == m.canvas);
    }

    @Test
    public void buyingSendsTheSmsAndOnlyADeliveredOneAddsFiftyTimes() throws Exception {
        String before = times();
        int times = Integer.parseInt(m.canvas.playingTimes);
        select(m, BUY);
        await(() -> m.display.getCurrent() == m.canvas.ssForm);
        // Submit sends the sms and returns to the menu. With paid false the connection opens to
        // null, so nothing is delivered and neither the count nor the store changes.
        m.canvas.commandAction(m.canvas.submit, m.canvas.ssForm);
        await(() -> m.display.getCurrent() == m.canvas);
        await(() -> "sms://6711".equals(Connection.opened));
        // The pause gives the send time to change the count, were it going to.
        Thread.sleep(200);
        assertEquals(before, m.canvas.playingTimes);
        assertEquals(before, times());

        // With paid set, the connection delivers. Its close marks the end of the delivery, and by
        // then the count has grown by 50, both in memory and in LINE3D.
        Connection.paid = true;
        Connection.closed = false;
        try {
            select(m, BUY);
            m.canvas.commandAction(m.canvas.submit, m.canvas.ssForm);
            await(() -> Connection.closed);
            assertEquals(times + 50 + "", m.canvas.playingTimes);
            assertEquals(times + 50 + "", times());
            assertEquals("QQLINE3D buy_times", Connection.sent);
        } finally {
            // paid is reset even when an assertion fails, so no later test gets a delivery.
            Connection.paid = false;
        }

        // Cancel must open no connection at all, so the noted address stays null.
        Connection.opened = null;
        select(m, BUY);
        m.canvas.commandAction(m.canvas.cancel, m.canvas.ssForm);
        await(() -> m.display.getCurrent() == m.canvas);
        Thread.sleep(200);
        assertNull(Connection.opened);
    }

    @Test
    public void languageSwitchesEveryScreenAndSetsTvTe() throws Exception {
        select(m, SETTING);
        press(m.tuy_chon, FIRE);
        select(m, HELP);
        press(m.chi_dan, FIRE);
        // From English, LANGUAGE turns to Vietnamese: isTV is true, TV_TE is 0, and the settings,
        // help and game texts point at their Vietnamese arrays.
        select(m, LANGUAGE);
        assertTrue(m.isTV);
        assertEquals(0, m.TV_TE);
        assertSame(m.tuy_chon.menuVietSet, m.tuy_chon.menuSet);
        assertSame(m.chi_dan.chu_thich_TV, m.chi_dan.chu_thich);
        assertSame(get(newGame(m), "chu_TV"), get(m.game, "chu_chen"));
        m.display.setCurrent(m.canvas);
        await(() -> m.display.getCurrent() == m.canvas);
        // A second LANGUAGE returns to English with TV_TE 1, and the menu text follows.
        select(m, LANGUAGE);
        assertEquals(1, m.TV_TE);
        assertTrue(paint(m.canvas).contains("You have " + m.canvas.playingTimes + " times to play@"));
        assertSame(m.tuy_chon.menuEnglishSet, m.tuy_chon.menuSet);
        assertSame(m.chi_dan.chu_thich_TE, m.chi_dan.chu_thich);
    }

    @Test
    public void settingsChangeStartLevelAndSpeedWithinTheirRange() throws Exception {
        select(m, SETTING);
        Setting setting = m.tuy_chon;
        await(() -> m.display.getCurrent() == setting);
        // The cursor starts on the start level: RIGHT, RIGHT, LEFT, RIGHT gives 2. DOWN moves to
        // speed, where LEFT stays at 0 and RIGHT gives 1.
        press(setting, RIGHT, RIGHT, LEFT, RIGHT, DOWN, LEFT, RIGHT);
        assertArrayEquals(new int[] {2, 1}, m.start_num);
        m.start_num[1] = 19;
        // From speed 19, two RIGHTs stop at 20. UP goes back to level, where three LEFTs from 2
        // stop at 0.
        press(setting, RIGHT, RIGHT, UP, LEFT, LEFT, LEFT);
        assertArrayEquals(new int[] {0, 20}, m.start_num);
        m.start_num[1] = 1;
        press(setting, RIGHT, RIGHT, FIRE);
        await(() -> m.display.getCurrent() == m.canvas);
        Games g = newGame(m);
        assertEquals(2, get(g, "level"));
        // Speed 1 makes the drop interval 9500 ms, which is 500 less than speed 0's 10000.
        assertEquals(9500, get(g, "t_do_tha"));
    }

    @Test
    public void helpStepsThroughSixPagesAndReturnsToPageZero() throws Exception {
        select(m, HELP);
        Huong_dan help = m.chi_dan;
        await(() -> m.display.getCurrent() == help);
        // Page 0 does not wrap backwards, so LEFT and digit 4 keep it at 0.
        press(help, LEFT, '4');
        assertEquals(0, get(help, "current_menu"));
        // RIGHT and digit 6 go forward and digit 4 goes back: 1, 2, 3, 2, 3.
        press(help, RIGHT, '6', '6', '4', '6');
        assertEquals(3, get(help, "current_menu"));
        // Page 3 wraps at spaces into lines that fit three quarters of the width, between the arrows.
        String[] lines = paint(help).replaceAll("@\\w+", "").split("\n");
        int width = (Integer) get(help, "width") * 3 / 4;
        StringBuffer page = new StringBuffer();
        for (int line = 1; line < lines.length - 2; line++) {
            assertTrue(help.fontText.stringWidth(lines[line]) <= width);
            page.append(line > 1 ? " " : "").append(lines[line]);
        }
        // More than four lines means the page text wrapped onto at least two lines.
        assertTrue(lines.length > 4);
        assertEquals(help.chu_thich_TE[3], page.toString());
        // The pages stop at 5: four RIGHTs from 3 give 4, 5, 5, 5.
        press(help, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(5, get(help, "current_menu"));
        press(help, LEFT_SOFT);
        await(() -> m.display.getCurrent() == m.canvas);
        // Leaving by the left soft key resets the page to 0, and so does leaving by FIRE.
        assertEquals(0, get(help, "current_menu"));
        select(m, HELP);
        press(help, RIGHT, FIRE);
        await(() -> m.display.getCurrent() == m.canvas);
        assertEquals(0, get(help, "current_menu"));
    }

    @Test
    public void exitWritesFiftyRecordsThatTheNextStartReadsBack() throws Exception {
        Games g = dropped(m);
        press(g, '6');
        leave(m, g);
        // These are copies, because the next start replaces the MIDlet and its arrays.
        int[][] board = new int[20][];
        for (int column = 0; column < 20; column++) {
            board[column] = m.main_mau_mien[column].clone();
        }
        int[] pieces = m.main_o_tha.clone();
        m.rank_name[2] = "Mai";
        m.rank_score[2] = 4321;
        // TV_TE 0 should make the next start Vietnamese, which isTV checks below.
        m.TV_TE = 0;
        m.start_num[0] = 3;
        m.start_num[1] = 4;
        m.max_level = 7;
        // A pause and resume on the way keeps the menu and all that is in memory.
        MIDletAccess host = MIDletBridge.getMIDletAccess(m);
        host.pauseApp();
        host.startApp();
        assertSame(m.canvas, m.display.getCurrent());
        select(m, EXIT);
        RecordStore rs = RecordStore.openRecordStore("luu_tru", false);
        // EXIT writes exactly 50 records. RulesTest shows that a store with a different count
        // loads the defaults.
        assertEquals(50, rs.getNumRecords());
        rs.closeRecordStore();
        velrolia_2 previous = m;
        // start() makes a new MIDlet instance, which reads everything back from luu_tru.
        start();
        m = awaitMenu();
        assertTrue(m != previous && m.isTV);
        assertEquals("Mai", m.rank_name[2]);
        assertEquals(4321, m.rank_score[2]);
        assertArrayEquals(new int[] {3, 4}, m.start_num);
        assertEquals(7, m.max_level);
        assertEquals(1, m.is_cont);
        assertEquals(4, m.main_tha_trai);
        assertEquals(previous.r_time, m.r_time);
        assertArrayEquals(pieces, m.main_o_tha);
        for (int column = 0; column < 20; column++) {
            assertArrayEquals(board[column], m.main_mau_mien[column]);
        }
    }
}
