/*
 * Tests Klondike, Vegas and Golf scoring, the clock in timed and Time Attack modes, and per-game
 * statistics kept in preferences. It also covers the falling-card win animation with a new game,
 * undo or redo during it, the high-scores dialog, and FreeCell game numbers. The helpers build a
 * chosen table straight into the piles, then play it by touch through Play. They open menu rows by
 * their text and move Robolectric's main-looper clock on to drive the timer and the animation
 * frames. KeepGameTest reuses table, tapStock, winKlondike, dealNumber and menu.
 */
package com.elravo.yukonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.yukonbase.Card.Rank;
import com.elravo.yukonbase.Card.Suit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue "Scores, statistics, timer, game numbers and high scores" (jobs J9, J10). */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest
{
    // ---- helpers: a chosen table ("7H" face up, "KD-" face down), the game menu, dialogs

    static void lay(CardBase pile, String cards)
    {
        // The notation here marks a face-down card with a trailing '-', unlike Play.lay's leading
        // '-'. Cards are appended, not replacing the pile. "KD-" gives index 12 in the rank string
        // (King), index 3 in "SCHD" (Diamonds), face down. An empty spec would fail on charAt,
        // which is why columns skips them.
        for (String c : cards.split(" "))
            pile.cards.add(new Card(Suit.values()["SCHD".indexOf(c.charAt(1))], Rank.values()["A23456789TJQK".indexOf(c.charAt(0))], !c.endsWith("-")));
    }

    /** Empties every pile; a few face-down cards stay on the stock so that the game goes on. */
    static void clearTable()
    {
        for (CardBase p : yukon.AllPiles()) p.cards.clear();
        // The stock is laid 2C, 3C, 4C bottom to top, so 4C is the card a stock tap turns.
        lay(yukon.stock, "2C- 3C- 4C-");
    }

    /** Lays the columns from the left ("" leaves one empty) and draws the table. */
    static void columns(String... specs)
    {
        // Columns are already empty after clearTable, so a skipped spec leaves that column bare.
        for (int i = 0; i < specs.length; i++) if (!specs[i].isEmpty()) lay(yukon.tableaus[i], specs[i]);
        Play.draw();
    }

    static void layFoundation(Foundation f, char suit, int cards)
    {
        // Lays ranks from the ace upward in one suit. ('H', 1) lays just AH, and 13 lays the full
        // suit.
        for (int r = 0; r < cards; r++) lay(f, "A23456789TJQK".charAt(r) + "" + suit);
    }

    static void tapTop(CardBase pile) { Play.tap(pile.GetTopCard()); }
    static void tapStock() { Play.tap(yukon.stock.rect.centerX(), yukon.stock.rect.centerY()); }

    /** Opens the game menu by btnConfig and clicks the row with the given text. */
    static void menu(String item)
    {
        Play.click(R.id.btnConfig);
        // findText walks the dialog's view tree depth-first and returns the first TextView whose
        // text matches.
        TextView row = findText(dialog().getWindow().getDecorView(), item);
        assertNotNull("menu row " + item, row);
        row.performClick();
        ShadowLooper.idleMainLooper();
        Play.draw();
    }

    static TextView findText(View v, String text)
    {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        // The instanceof test sits in the loop condition, so leaf views skip the loop and return
        // null when they do not match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
        {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }
    static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    static void clickIn(Dialog d, int id)
    {
        d.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Play.draw();
    }

    /** Runs the clock a second at a time (each frame drawn moves the looper's clock on a little). */
    static void seconds(int n)
    {
        // idleFor moves the looper clock on and runs every task that is due. Stepping one second
        // at a time lets each per-second tick run in turn.
        for (int i = 0; i < n; i++) Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String timer() { return ((TextView) yukon.context.findViewById(R.id.gameTimer)).getText().toString(); }
    /**
     * Stats are keyed by name plus "_Klondike", e.g. "gamesPlayed_Klondike". A missing key reads
     * as 0.
     */
    static int stat(String key) { return Play.prefs().getInt(key + "_Klondike", 0); }
    static String str(int id) { return yukon.context.getString(id); }

    // ---- scores

    @Test
    public void klondikeScoresWasteMoveTableauMoveAndTurnedCard()
    {
        Play.start("Klondike");
        clearTable();
        lay(yukon.waste, "7H");
        columns("", "8S", "KD- 9C", "TH", "QS AH");

        // 7H goes from the waste onto column 1's 8S.
        Play.drag(yukon.waste.GetTopCard(), yukon.tableaus[1]);       // waste to column: 5
        assertEquals(2, yukon.tableaus[1].cards.size());
        assertEquals(5, yukon.klondikeScore);
        // Column 2's 9C goes onto column 3's TH, leaving KD on top, and it gets turned.
        Play.drag(yukon.tableaus[2].GetTopCard(), yukon.tableaus[3]); // column to column turning a card: 5
        assertTrue(yukon.tableaus[2].GetTopCard().faceUp);
        assertEquals(10, yukon.klondikeScore);
        // AH from column 4 goes up, giving 5 + 5 + 10 = 20 in total.
        tapTop(yukon.tableaus[4]);                                    // column to foundation: 10
        assertEquals(1, Foundation.GetCardCount());
        assertEquals(20, yukon.klondikeScore);
    }

    @Test
    public void cardTakenBackFromAFoundationCostsItsPoints()
    {
        // This preference lets a card be dragged back off a foundation.
        Play.prefs().edit().putBoolean("foundationsInPlay", true).commit();
        Play.start("Klondike");
        clearTable();
        layFoundation(yukon.foundations[0], 'H', 1);
        columns("2H", "3H", "4S");
        tapTop(yukon.tableaus[0]);
        tapTop(yukon.tableaus[1]);
        // 2H and 3H go up on AH, at 10 each.
        assertEquals(20, yukon.klondikeScore);

        Play.drag(yukon.foundations[0].GetTopCard(), yukon.tableaus[2]);
        assertEquals(2, yukon.tableaus[2].cards.size());
        // Taking 3H back onto 4S drops the score from 20 to 5, a loss of 15.
        assertEquals(5, yukon.klondikeScore);
    }

    @Test
    public void vegasBankPaysAtTheDealEarnsPerFoundationCardAndCarriesOver()
    {
        Play.prefs().edit().putBoolean("vegas", true).commit();
        // The bank is read before the deal, so it is whatever was carried in.
        int bank = yukon.vegasScore;
        Play.start("Klondike");
        assertEquals(bank - 52, yukon.vegasScore);
        clearTable();
        lay(yukon.waste, "AH");
        columns("AC", "2C");

        tapTop(yukon.tableaus[0]);
        tapTop(yukon.tableaus[1]);
        tapTop(yukon.waste);
        assertEquals(3, Foundation.GetCardCount());
        // Three foundation cards earn 5 each (15), while the Klondike score stays 0 in Vegas mode.
        assertEquals(bank - 52 + 15, yukon.vegasScore);
        assertEquals(0, yukon.klondikeScore);

        menu(str(R.string.NewGame));                                  // the bank carries into the next deal
        assertEquals(bank - 52 + 15 - 52, yukon.vegasScore);
    }

    @Test
    public void golfStreakAndScoreGrowWithEachPlayAndTheStockEndsTheStreak()
    {
        Play.start("Golf");
        clearTable();
        lay(yukon.foundations[0], "5S");
        columns("9S 6H", "TS 7C");

        // 6H plays on 5S: streak 1, score 1.
        tapTop(yukon.tableaus[0]);
        assertEquals(1, yukon.currentStreak);
        assertEquals(1, yukon.golfScore);
        // 7C plays next: streak 2, and the score adds the streak, 1 + 2 = 3.
        tapTop(yukon.tableaus[1]);
        assertEquals(2, yukon.currentStreak);
        assertEquals(3, yukon.golfScore);

        // The stock turns 4C onto the foundation, which ends the streak and leaves the score at 3.
        tapStock();
        assertEquals(Rank.Four, yukon.foundations[0].GetTopCard().rank);
        assertEquals(0, yukon.currentStreak);
        assertEquals(3, yukon.golfScore);
    }

    // ---- clock

    @Test
    public void timedGameClockRunsInGameTimer()
    {
        // The scoring mode is stored as the Scoring enum's ordinal.
        Play.prefs().edit().putInt("scoring", yukon.Scoring.TimedGame.ordinal()).commit();
        Play.start("Yukon");
        seconds(65);
        assertEquals("1:05", timer());
    }

    /** Runs a Klondike Time Attack game out; returns its end message. */
    static Dialog timeRunsOut()
    {
        Play.prefs().edit().putInt("scoring", yukon.Scoring.TimeAttack.ordinal()).commit();
        Play.start("Klondike");
        // Time Attack counts down from timeLimit. One second short of it, the display reads 0:01.
        seconds(yukon.timeLimit - 1);
        assertEquals("0:01", timer());
        Dialog before = dialog();
        seconds(1);
        assertEquals("0:00", timer());
        // Comparing with the dialog from before the last second makes sure the end message is new
        // rather than an older dialog.
        assertTrue(dialog() != before && dialog().isShowing());
        return dialog();
    }

    @Test
    public void timeAttackEndsTheGameWhenTheTimeRunsOut()
    {
        Dialog end = timeRunsOut();
        assertTrue(text(end, R.id.winMsg).startsWith(str(R.string.TimeHasExpired)));
        int stock = yukon.stock.cards.size();                         // the game is over: the stock no longer deals
        tapStock();
        assertEquals(stock, yukon.stock.cards.size());
    }

    @Test
    public void dealAfterTheTimeRanOutGetsARunningClock()
    {
        clickIn(timeRunsOut(), R.id.btnPositive);
        seconds(1);
        // 9:59 one second after the new deal shows the clock restarted from ten minutes and is
        // counting down again.
        assertEquals("9:59", timer());
    }

    // ---- statistics

    /** Lays out a Klondike game one King short of a win, and plays the King up by touch. */
    static void winKlondike()
    {
        clearTable();
        // With the stock empty too, KD on column 0 is the only card outside the foundations.
        yukon.stock.cards.clear();
        // Spades, clubs and hearts get all 13 cards. Diamonds stops at the Queen, so the King
        // completes 52.
        for (int f = 0; f < 4; f++) layFoundation(yukon.foundations[f], "SCHD".charAt(f), f < 3 ? 13 : 12);
        columns("KD");
        tapTop(yukon.tableaus[0]);
    }

    @Test
    public void winCountsPlayedWonAndStreakThenANewDealCountsOnlyWhenPlayed()
    {
        Play.prefs().edit().putBoolean("playAnimations", false).commit();
        Play.start("Klondike");
        assertEquals(0, stat("gamesPlayed"));
        winKlondike();
        assertEquals(1, stat("gamesPlayed"));
        assertEquals(1, stat("gamesWon"));
        assertEquals(1, stat("consGames"));
        assertTrue(yukon.newHighScore);
        // The score of 10 comes from the single foundation move of KD.
        assertEquals(10, stat("bestScore"));
        assertEquals(str(R.string.YouWon) + "\n" + str(R.string.HighScore) + ": 10", text(dialog(), R.id.winMsg));

        clickIn(dialog(), R.id.btnPositive);                          // deals again
        // The new deal does not count as played yet, so gamesPlayed stays 1 until the stock tap
        // below.
        assertEquals(28, Tableau.GetCardCount());
        assertEquals(1, stat("gamesPlayed"));
        assertEquals(1, stat("consGames"));
        tapStock();
        assertEquals(2, stat("gamesPlayed"));
        menu(str(R.string.NewGame));                                  // a game left unfinished ends the run
        assertEquals(0, stat("consGames"));
        assertEquals(1, stat("gamesWon"));
    }

    @Test
    public void winBelowTheBestScoreIsNoNewHighScore()
    {
        // A best score of 100 is preset, so the win's 10 does not beat it, and the message shows
        // the total score instead.
        Play.prefs().edit().putBoolean("playAnimations", false).putInt("bestScore_Klondike", 100).commit();
        Play.start("Klondike");
        winKlondike();
        assertEquals(1, stat("gamesWon"));
        assertFalse(yukon.newHighScore);
        assertEquals(100, stat("bestScore"));
        assertEquals(str(R.string.YouWon) + "\n" + str(R.string.TotalScore) + ": 10", text(dialog(), R.id.winMsg));
    }

    /** Runs the falling cards a frame at a time, drawing the table after each as a device does. */
    static void frames(int n)
    {
        for (int i = 0; i < n; i++)
        {
            // 30 ms per frame, with a draw after each one so the falling cards' rects move.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Play.draw();
        }
    }

    @Test
    public void everyCardLeavesTheFoundationsAsTheCardsFall()
    {
        Play.start("Klondike");
        winKlondike();
        // Animations are left on here, so after 25 frames all 52 cards are falling, each below the
        // foundation row.
        frames(25);
        assertEquals(52, yukon.fallingCards.size());
        for (Card c : yukon.fallingCards) assertTrue(c.rect.top > yukon.foundations[0].rect.bottom);
    }

    @Test
    public void newGameDuringTheFallDealsWithNoMessage()
    {
        Play.start("Klondike");
        winKlondike();
        frames(5);
        menu(str(R.string.NewGame));
        // Six seconds is enough for any delayed win message to have come up if it were still
        // pending.
        seconds(6);
        assertFalse(dialog().isShowing());
        assertEquals(28, Tableau.GetCardCount());
    }

    @Test
    public void undoDuringTheFallStopsItAndRedoDoesNotCountTheWinAgain()
    {
        Play.start("Klondike");
        winKlondike();
        frames(5);
        Play.click(R.id.btnUndo);
        seconds(6);
        // Undo puts KD back, leaving 51 cards up and no dialog.
        assertEquals(51, Foundation.GetCardCount());
        assertEquals(null, dialog());
        Play.click(R.id.btnRedo);
        seconds(6);
        assertTrue(dialog().isShowing());
        // Redo wins again and shows the message, but the stats still count only one win.
        assertEquals(1, stat("gamesWon"));
        assertEquals(1, stat("consGames"));
    }

    @Test
    public void strictStatsCountEveryDeal()
    {
        // With strictStats, a deal counts as played at once, without needing a move.
        Play.prefs().edit().putBoolean("strictStats", true).commit();
        Play.start("Klondike");
        assertEquals(1, stat("gamesPlayed"));
        menu(str(R.string.NewGame));
        assertEquals(2, stat("gamesPlayed"));
    }

    @Test
    public void highScoresDialogShowsStatsAndClearEmptiesThem()
    {
        // Yukon stats are preset along with one Klondike stat, to show later that clearing touches
        // only the current game's keys.
        Play.prefs().edit().putInt("gamesPlayed_Yukon", 7).putInt("gamesWon_Yukon", 3).putInt("bestConsGames_Yukon", 2)
                .putInt("gamesPlayed_Klondike", 4).commit();
        Play.start("Yukon");
        menu(str(R.string.HighScores));
        Dialog hs = dialog();
        assertEquals(str(R.string.GamesPlayed) + ": 7", text(hs, R.id.gp));
        assertEquals(str(R.string.GamesWon) + ": 3", text(hs, R.id.gw));
        assertEquals(str(R.string.BestConsGames) + ": 2", text(hs, R.id.longestStreak));

        clickIn(hs, R.id.btnNegative);                                // Clear, then Yes
        assertTrue(dialog() != hs && dialog().isShowing());
        clickIn(dialog(), R.id.btnPositive);
        // Clear removes the keys outright rather than writing zeros.
        assertFalse(Play.prefs().contains("gamesPlayed_Yukon"));
        assertFalse(Play.prefs().contains("gamesWon_Yukon"));
        assertEquals(4, stat("gamesPlayed"));                         // other games keep theirs
        menu(str(R.string.HighScores));
        assertEquals(str(R.string.GamesPlayed) + ": 0", text(dialog(), R.id.gp));
    }

    // ---- FreeCell game numbers

    static List<String> table()
    {
        // One string per pile, in AllPiles order, with rank, suit and face for each card, e.g.
        // "JackDiamondstrue ". Rects are not included, so layout changes do not affect the
        // comparison.
        List<String> t = new ArrayList<String>();
        for (CardBase p : yukon.AllPiles())
        {
            StringBuilder sb = new StringBuilder();
            for (Card c : p.cards) sb.append(c.rank).append(c.suit).append(c.faceUp).append(' ');
            t.add(sb.toString());
        }
        return t;
    }

    /** Types the number into the game-number dialog a key at a time and presses OK. */
    static void dealNumber(String typed)
    {
        menu(str(R.string.SelectGameNumber));
        EditTextNumeric number = dialog().findViewById(R.id.gameNumber);
        // The field is emptied and then fed a digit at a time, so EditTextNumeric's range check
        // runs as it does during typing.
        number.setText("");
        for (char ch : typed.toCharArray()) number.append(String.valueOf(ch));
        clickIn(dialog(), R.id.btnPositive);
    }

    @Test
    public void freeCellGameNumberDealsTheSameTableEachTime()
    {
        Play.start("FreeCell");
        dealNumber("1");
        assertEquals(1, yukon.freeCellGame);
        List<String> first = table();
        // deal 1 of the numbered series starts with the Jack of Diamonds
        Card c = yukon.tableaus[0].cards.get(0);
        // The enum names print as "Jack" and "Diamonds", which is what this string check relies
        // on.
        assertEquals("JackDiamonds", c.rank + "" + c.suit);

        dealNumber("2");
        assertNotEquals(first, table());
        dealNumber("1");
        assertEquals(first, table());
    }

    @Test
    public void newGameInFreeCellDealsAnotherNumber()
    {
        Play.start("FreeCell");
        dealNumber("5");
        List<String> five = table();
        menu(str(R.string.NewGame));
        assertNotEquals(5, yukon.freeCellGame);
        assertNotEquals(five, table());
    }

    @Test
    public void gameNumberOutOfRangeIsHeldToItsRange()
    {
        Play.start("FreeCell");
        // 99999 is held to the top of the range, 32000, and 0 is held to the bottom, 1.
        dealNumber("99999");
        assertEquals(32000, yukon.freeCellGame);
        dealNumber("0");
        assertEquals(1, yukon.freeCellGame);
        EditTextNumeric field = new EditTextNumeric(yukon.context);
        field.setMinValue(10);
        field.setMaxValue(99);
        // With a range of 10..99, the 5 is kept even though it is below 10, because the 7 that
        // follows makes 57.
        field.append("5");
        field.append("7");
        assertEquals("a first digit under the minimum waits for the next", 57, field.getValue());
    }
}
