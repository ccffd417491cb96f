/*
 * Checks the rules of play by giving a game a known board and pieces, then reading its private
 * fields once the board settles. Each cell holds colour × 60, or -1 when empty. The board is
 * indexed by column 0..19, then by row from 0 at the bottom, and column 19 is next to column 0.
 * Every test starts on the menu from Host.menu(), which resets start level, speed and language.
 */
package velrolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static velrolia.Host.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The rules of play, played out on given boards and pieces. */
public class RulesTest {
    private velrolia_2 m;

    @Before
    public void toMenu() throws Exception {
        m = menu();
        // Clears any address menu() noted, so only this test's sms counts.
        Connection.opened = null;
    }

    /** Pauses the game, lays the cells (column, row, colour) and the pieces, aims at column 0 and drops. */
    private int[][] drop(Games g, int[] cells, int... pieces) throws Exception {
        // The board is laid while the game is paused, and the second RIGHT_SOFT resumes it. Three
        // LEFTs take the aim from column 3 to 0, so the two pieces fall into columns 0 and 1.
        press(g, RIGHT_SOFT);
        int[][] board = (int[][]) get(g, "a_mau_mien");
        for (int i = 0; i < cells.length; i += 3) {
            board[cells[i]][cells[i + 1]] = 60 * cells[i + 2];
        }
        set(g, "o_tha", new int[] {pieces[0], pieces[1], 0, 0});
        press(g, RIGHT_SOFT, LEFT, LEFT, LEFT, FIRE);
        settle(g);
        return board;
    }

    @Test
    public void regionsOfThreeClearAcrossTheRingAndChainedClearsScoreMorePower() throws Exception {
        Games g = newGame(m);
        set(g, "n_o_vuong", 37);
        // Piece 5 lands on row 3 of column 0, and piece 1 on row 1 of column 1, next to the 1s of
        // columns 0 and 2. Once they clear, column 0's 2 falls to row 1, beside the two 2s of
        // column 19.
        int[][] board = drop(g, new int[] {
            0, 0, 6, 0, 1, 1, 0, 2, 2,
            1, 0, 4,
            2, 0, 6, 2, 1, 1,
            19, 0, 3, 19, 1, 2, 19, 2, 2, 19, 3, 5}, 5, 1);
        // 3 of colour 1 at power 1, then the colour 2 that falls beside column 19 at power 2.
        assertEquals(50L + 100L, get(g, "diem_so"));
        // power is back at 0 once the chain of clears ends.
        assertEquals(0, get(g, "power"));
        // The 5 that fell beside the other 5 across the wrap: a region of 2 stays.
        assertArrayEquals(new int[] {360, 300, -1}, new int[] {board[0][0], board[0][1], board[0][2]});
        assertArrayEquals(new int[] {180, 300, -1}, new int[] {board[19][0], board[19][1], board[19][2]});
        assertArrayEquals(new int[] {240, -1}, new int[] {board[1][0], board[1][1]});
        // 43 cleared cells: level 1 after its banner, and the drop 500 ms sooner.
        assertEquals(43, get(g, "n_o_vuong"));
        assertEquals(1, get(g, "level"));
        assertEquals(2, get(g, "next_level"));
        assertEquals(9500, get(g, "t_do_tha"));
    }

    @Test
    public void rowAndColumnBombsClearTheirLinesAndSpreadIntoEachOther() throws Exception {
        Games g = newGame(m);
        // A row bomb of colour 1 lands beside two 1s; row 0 holds a column bomb (colour 3 + 14) in column 10.
        int[][] board = drop(g, new int[] {
            2, 0, 1,
            5, 0, 2,
            10, 0, 17, 10, 1, 4, 10, 2, 5, 10, 3, 6,
            15, 0, 2, 15, 1, 4}, 8, 1);
        // 50 for the region, 50 for each of the 6 cells the bombs caught.
        assertEquals(350L, get(g, "diem_so"));
        // The region's 3 cells plus the 6 caught cells: column 5, rows 0 to 3 of column 10, and
        // column 15.
        assertEquals(9, get(g, "n_o_vuong"));
        // Row 0 is now empty except for column 15, whose 4 fell from row 1.
        for (int column = 0; column < 20; column++) {
            assertEquals(column == 15 ? 240 : -1, board[column][0]);
        }
        assertEquals(-1, board[10][1]);
        assertEquals(-1, board[15][1]);
    }

    @Test
    public void piecesPerDropAndDropIntervalFollowLevelAndSpeed() throws Exception {
        int[] levels = {0, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 20};
        int[] pieces = {2, 2, 3, 3, 2, 2, 3, 3, 4, 4, 3, 3, 4, 4};
        for (int i = 0; i < levels.length; i++) {
            m.start_num[0] = levels[i];
            // Games is built directly with 0 to read n_tha, the number of pieces per drop, for
            // each start level.
            assertEquals("level " + levels[i], pieces[i], get(new Games(m, 0), "n_tha"));
        }
        // The level loop leaves start level 20 set, so these intervals are checked at that level.
        int[] speeds = {0, 18, 19, 20};
        int[] intervals = {10000, 1000, 750, 750};
        for (int i = 0; i < speeds.length; i++) {
            m.start_num[1] = speeds[i];
            assertEquals("speed " + speeds[i], intervals[i], get(new Games(m, 0), "t_do_tha"));
        }
        m.main_o_vuong = 60;
        // A Games built with 1, with main_o_vuong at 60, starts with a 500 ms interval.
        assertEquals(500, get(new Games(m, 1), "t_do_tha"));
    }

    @Test
    public void gameOverRecordsTheMaxSpeedBackFromTheDropInterval() throws Exception {
        // 1000 ms is speed 18's interval and 750 ms is speed 19's. 500 ms still records 20, and a
        // stored 20 is not lowered by 750.
        int[] intervals = {1000, 750, 750, 500};
        int[] stored = {0, 0, 20, 0};
        int[] expected = {18, 19, 20, 20};
        for (int i = 0; i < intervals.length; i++) {
            menu();
            m.max_speed = stored[i];
            Games g = newGame(m);
            set(g, "t_do_tha", intervals[i]);
            // Score 0 earns no rank, so end waits for the high score table.
            end(m, g, 0);
            assertEquals("interval " + intervals[i], expected[i], m.max_speed);
        }
    }

    @Test
    public void aTieRanksBelowAndNoStoresTheNameWithoutSending() throws Exception {
        for (int i = 0; i < 10; i++) {
            m.rank_score[i] = 1000 - 100 * i;
            m.rank_name[i] = "P" + i;
        }
        m.start_num[0] = 3;
        m.max_level = 0;
        gameOver(m, 500);
        // 500 ties rank 5's score and goes below it, to index 6. The start level of 3 raises
        // max_level from 0.
        assertEquals(6, m.rank_now);
        assertEquals(3, m.max_level);
        assertArrayEquals(new long[] {1000, 900, 800, 700, 600, 500, 500, 400, 300, 200}, m.rank_score);
        Form_score form = m.form;
        ((TextField) form.get(0)).setString("Binh");
        form.commandAction((Command) get(form, "save"), form);
        // Cancel on the publish question still stores the name, but opens no sms.
        form.commandAction(form.cancel, form.ssForm);
        await(() -> m.display.getCurrent() == m.high_score);
        assertEquals("Binh", m.rank_name[6]);
        assertEquals("P5", m.rank_name[5]);
        // The ranks below move down by one, so P6 is now at 7.
        assertEquals("P6", m.rank_name[7]);
        Thread.sleep(200);
        assertNull(Connection.opened);

        menu();
        gameOver(m, 150);
        // 150 is below the last score of 200. rank_now is 100, meaning no rank, and the table
        // stays as it was.
        assertEquals(100, m.rank_now);
        assertEquals(200, m.rank_score[9]);
    }

    @Test
    public void pauseKeepsTheElapsedDropTimeAndExitWhilePausedSavesIt() throws Exception {
        Games g = newGame(m);
        Thread.sleep(300);
        press(g, RIGHT_SOFT);
        assertTrue(state(g) < 0);
        // While paused, time1 holds the elapsed drop time, not a start time.
        long elapsed = (Long) get(g, "time1");
        Thread.sleep(500);
        // The bottom-right button resumes. time1 becomes a start time that counts the 300 ms of
        // play but not the 500 ms paused.
        touch(g, 170, 212);
        assertEquals(1, state(g));
        long now = System.currentTimeMillis() - (Long) get(g, "time1");
        assertTrue(now >= elapsed && now < elapsed + 200 && elapsed >= 300);
        press(g, RIGHT_SOFT);
        elapsed = (Long) get(g, "time1");
        Thread.sleep(300);
        Thread loop = (Thread) get(g, "thr");
        // The bottom-left button, pressed while paused, leaves the game and saves the paused
        // elapsed time as r_time.
        touch(g, 10, 212);
        settled(loop);
        await(() -> m.display.getCurrent() == m.canvas);
        assertEquals(1, m.is_cont);
        assertTrue(m.r_time >= elapsed && m.r_time < elapsed + 200);
    }

    @Test
    public void theTimerDropsThePiecesWithoutAKey() throws Exception {
        Games g = newGame(m);
        set(g, "t_do_tha", 300);
        int[][] board = (int[][]) get(g, "a_mau_mien");
        // A 300 ms interval drops the two pieces into columns 3 and 4 without any key being
        // pressed.
        await(() -> board[3][0] != -1 && board[4][0] != -1);
    }

    @Test
    public void aStoreOfAnotherCountLoadsTheDefaults() throws Exception {
        m.rank_name[0] = "Mai";
        m.TV_TE = 1;
        m.is_cont = 1;
        select(m, EXIT);
        RecordStore rs = RecordStore.openRecordStore("luu_tru", false);
        // One more record makes 51. A store with a count other than 50 loads the defaults:
        // Noname1, Vietnamese, no saved game, and the aim at column 3.
        rs.addRecord(new byte[] {'1'}, 0, 1);
        rs.closeRecordStore();
        start();
        m = awaitMenu();
        assertEquals("Noname1", m.rank_name[0]);
        assertEquals(0, m.TV_TE);
        assertEquals(0, m.is_cont);
        assertEquals(3, m.main_tha_trai);
    }
}
