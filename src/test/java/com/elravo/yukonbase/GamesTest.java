/*
 * Deals each game variant under Robolectric and checks its rules by replaying play. Play.start
 * deals a named game and Play.lay sets a pile to the cards written as rank-suit codes. drag, tap
 * and touch replay the player's gestures, and names reads a pile back for the asserts. A leading
 * minus in those codes marks a face-down card: when a covered card turns up, names shows it
 * without the minus. The deal test compares counts, faces and pile classes with the DEALS table;
 * each other test builds a small position and checks that one rule accepts the legal move and
 * refuses the illegal one.
 */
package com.elravo.yukonbase;

import static com.elravo.yukonbase.Play.drag;
import static com.elravo.yukonbase.Play.lay;
import static com.elravo.yukonbase.Play.names;
import static com.elravo.yukonbase.Play.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elravo.yukongolddemo.YukonGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Issue "Deal and play all eleven games": deals, moves by touch for each rule family, the stock, a win. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest
{
    // game, cards per column and face-down cards per column (base-36 digits), foundations:cards on them,
    // stock, cells:cards in them, deck, classes of tableaus[0], stock, foundations[0]
    private static final String[] DEALS = {
            "Klondike 1234567 0123456 4:0 24 0:0 52 Tableau Stock Foundation",
            "DoubleKlondike 123456789 012345678 8:0 59 0:0 104 Tableau Stock Foundation",
            "Yukon 16789ab 0123456 4:0 0 0:0 52 Tableau Stock Foundation",
            "DoubleYukon 189abbcdef 0123456789 8:0 0 0:0 104 Tableau Stock Foundation",
            "FreeCell 77776666 00000000 4:0 0 4:0 52 Tableau Stock Foundation",
            "Canfield 1111000 0000000 4:1 34 1:13 52 TableauCanfield Stock Foundation",
            "Golf 5555555 0000000 1:1 16 0:0 52 TableauGolf StockGolf FoundationGolf",
            "TriPeaks 4324324321 0000000000 1:1 23 0:0 52 TableauTriPeaks StockTriPeaks FoundationTriPeaks",
            "Spider 6666555555 5555444444 8:0 50 0:0 104 Tableau StockSpider Foundation",
            "Scorpion 7777777 3333000 4:0 3 0:0 52 Tableau StockScorpion Foundation",
            "FortyThieves 4444444444 0000000000 8:0 64 0:0 104 Tableau Stock Foundation"};

    @Test
    public void everyGameDealsItsCountsAndFaces()
    {
        // One DEALS row per game type, so a new type with no row fails here before any deal is
        // checked.
        assertEquals(DEALS.length, yukon.GameType.values().length);
        for (String deal : DEALS)
        {
            // Splitting on spaces and colons gives twelve fields: Klondike yields name, "1234567",
            // "0123456", 4, 0, 24, 0, 0, 52 and the three class names, read below as d[0] to
            // d[11].
            String[] d = deal.split("[ :]");
            Play.start(d[0]);
            assertEquals(d[0], yukon.gameType.name());
            assertEquals(d[0], d[1].length(), yukon.tableauSpaces);
            int total = 0;
            for (int i = 0; i < yukon.tableauSpaces; i++)
            {
                Tableau t = yukon.tableaus[i];
                // Base-36 digits let a column hold more than nine cards: Yukon's "16789ab" reads
                // 1, 6, 7, 8, 9, 10, 11, which is 52 cards with an empty stock.
                assertEquals(d[0] + " column " + i, Character.digit(d[1].charAt(i), 36), t.cards.size());
                for (int j = 0; j < t.cards.size(); j++)
                    assertEquals(d[0] + " column " + i, j >= Character.digit(d[2].charAt(i), 36), t.cards.get(j).faceUp);
                total += t.cards.size();
            }
            assertEquals(d[0], Integer.parseInt(d[3]), yukon.foundationCount);
            assertEquals(d[0], Integer.parseInt(d[4]), Foundation.GetCardCount());
            assertEquals(d[0], Integer.parseInt(d[5]), yukon.stock.cards.size());
            assertEquals(d[0], 0, yukon.waste.cards.size());
            assertEquals(d[0], Integer.parseInt(d[6]), yukon.cellCount);
            assertEquals(d[0], Integer.parseInt(d[7]), Cell.GetCardCount());
            // Every stock card must start face down.
            for (Card c : yukon.stock.cards) assertTrue(d[0], !c.faceUp);
            for (int i = 0; i < yukon.cellCount; i++)
                for (Card c : yukon.cells[i].cards) assertEquals("only the reserve's top shows", c == yukon.cells[i].GetTopCard(), c.faceUp);
            // The waste is already asserted empty, so tableaus, foundations, stock and cells must
            // account for the whole deck: Canfield gives 4 + 1 + 34 + 13 = 52.
            total += Foundation.GetCardCount() + yukon.stock.cards.size() + Cell.GetCardCount();
            assertEquals(d[0], Integer.parseInt(d[8]), total);
            assertEquals(d[0], d[9], yukon.tableaus[0].getClass().getSimpleName());
            assertEquals(d[0], d[10], yukon.stock.getClass().getSimpleName());
            assertEquals(d[0], d[11], yukon.foundations[0].getClass().getSimpleName());
            if (yukon.gameType == yukon.GameType.Canfield)
            {
                assertTrue(yukon.cells[0] instanceof CellCanfield);
                // The single card dealt to Canfield's first foundation sets the base rank every
                // other foundation must start from.
                assertEquals(yukon.foundations[0].GetTopCard().rank.ordinal(), yukon.canfieldBaseRank);
            }
        }
    }

    @Test
    public void klondikeBuildsDownInAlternateColours()
    {
        Play.start("Klondike");
        lay(yukon.tableaus[0], "-2C QH");
        lay(yukon.tableaus[1], "JD");
        lay(yukon.tableaus[2], "JS");
        // JD on QH is red on red, so the drag must leave both columns as they were.
        drag(yukon.tableaus[1].GetTopCard(), yukon.tableaus[0]);
        assertEquals("red on red is refused", "JD", names(yukon.tableaus[1]));
        assertEquals("-2C QH", names(yukon.tableaus[0]));
        drag(yukon.tableaus[2].GetTopCard(), yukon.tableaus[0]);
        assertEquals("-2C QH JS", names(yukon.tableaus[0]));
        assertEquals("", names(yukon.tableaus[2]));
    }

    @Test
    public void freeCellTakesACellAndLimitsRunsToTheFreeSpace()
    {
        Play.start("FreeCell");
        lay(yukon.cells[0], "2C");
        lay(yukon.cells[1], "3C");
        lay(yukon.tableaus[0], "TC 9H 8S 7H 6S");
        lay(yukon.tableaus[1], "TS");
        lay(yukon.tableaus[2], "9D");
        // After this, cells 0 to 2 are full and only cell 3 is free, while every column still
        // holds cards.
        drag(yukon.tableaus[0].GetTopCard(), yukon.cells[2]);
        assertEquals("6S", names(yukon.cells[2]));
        // one free cell and no empty column: runs of two at most
        drag(yukon.tableaus[0].cards.get(1), yukon.tableaus[1]);
        assertEquals("a run of three is refused", "TC 9H 8S 7H", names(yukon.tableaus[0]));
        // Index 2 lifts just 8S 7H, within the two-card limit.
        drag(yukon.tableaus[0].cards.get(2), yukon.tableaus[2]);
        assertEquals("9D 8S 7H", names(yukon.tableaus[2]));
        assertEquals("TC 9H", names(yukon.tableaus[0]));
    }

    @Test
    public void spiderMovesOnlyRunsOfOneSuit()
    {
        Play.start("Spider");
        lay(yukon.tableaus[0], "QD 8H 7S");
        lay(yukon.tableaus[1], "9S");
        lay(yukon.tableaus[2], "8C 7C");
        // 8H 7S fits on 9S by rank but mixes suits, so it is refused.
        drag(yukon.tableaus[0].cards.get(1), yukon.tableaus[1]);
        assertEquals("a mixed run is refused", "QD 8H 7S", names(yukon.tableaus[0]));
        // The clubs run may land on a spade: only the moved run must be one suit.
        drag(yukon.tableaus[2].cards.get(0), yukon.tableaus[1]);
        assertEquals("9S 8C 7C", names(yukon.tableaus[1]));
    }

    @Test
    public void spiderSendsACompletedSuitToAFoundation()
    {
        Play.start("Spider");
        lay(yukon.tableaus[0], "-5H KS QS JS TS 9S 8S 7S 6S 5S 4S 3S 2S");
        lay(yukon.tableaus[1], "AS");
        // AS completes king to ace in spades. The whole run leaves the column, the foundation
        // lists it ace upward, and the face-down 5H beneath turns up.
        drag(yukon.tableaus[1].GetTopCard(), yukon.tableaus[0]);
        assertEquals("5H", names(yukon.tableaus[0]));
        assertEquals("AS 2S 3S 4S 5S 6S 7S 8S 9S TS JS QS KS", names(yukon.foundations[0]));
    }

    @Test
    public void golfAndTriPeaksPlayOneRankUpOrDownToTheFoundation()
    {
        Play.start("Golf");
        lay(yukon.foundations[0], "5H");
        lay(yukon.tableaus[0], "KC 6C");
        lay(yukon.tableaus[1], "9D");
        // 9D is four ranks from 5H, so the tap plays nothing.
        tap(yukon.tableaus[1].GetTopCard());
        assertEquals("5H", names(yukon.foundations[0]));
        tap(yukon.tableaus[0].GetTopCard());
        assertEquals("5H 6C", names(yukon.foundations[0]));
        // One card played to the foundation so far gives a streak of one.
        assertEquals(1, yukon.currentStreak);

        Play.start("TriPeaks");
        lay(yukon.foundations[0], "KS");
        lay(yukon.tableaus[8], "2S AD");
        lay(yukon.tableaus[9], "QH");
        tap(yukon.tableaus[8].GetTopCard());
        // Ranks wrap in TriPeaks, so an ace follows a king.
        assertEquals("King to Ace wraps", "KS AD", names(yukon.foundations[0]));
        // 2S is now covered by the last peak's QH
        tap(yukon.tableaus[8].GetTopCard());
        assertEquals("KS AD", names(yukon.foundations[0]));
        assertEquals("2S", names(yukon.tableaus[8]));
        // Emptying the last peak uncovers 2S for the next tap.
        lay(yukon.tableaus[9], "");
        tap(yukon.tableaus[8].GetTopCard());
        assertEquals("uncovered, it goes up", "KS AD 2S", names(yukon.foundations[0]));
    }

    @Test
    public void canfieldFoundationsStartAtTheBaseRank()
    {
        Play.start("Canfield");
        // The mod 13 wraps a king base to an ace for the rank above.
        char base = "A23456789TJQK".charAt(yukon.canfieldBaseRank), above = "A23456789TJQK".charAt((yukon.canfieldBaseRank + 1) % 13);
        // The suit after the dealt foundation's, so foundations[1] is started in a suit other than
        // foundation 0's.
        char suit = "SCHD".charAt((yukon.foundations[0].GetTopCard().suit.ordinal() + 1) % 4);
        lay(yukon.tableaus[0], "" + above + suit);
        // The base-rank card sits on top of the reserve, with a face-down 4C under it.
        lay(yukon.cells[0], "-4C " + base + suit);
        drag(yukon.tableaus[0].GetTopCard(), yukon.foundations[1]);
        assertEquals("only the base rank starts a foundation", "", names(yukon.foundations[1]));
        drag(yukon.cells[0].GetTopCard(), yukon.foundations[1]);
        assertEquals("" + base + suit, names(yukon.foundations[1]));
        assertEquals("the reserve's next card turns up", "4C", names(yukon.cells[0]));
    }

    @Test
    public void yukonMovesACoveredRun()
    {
        Play.start("Yukon");
        lay(yukon.tableaus[0], "-2D 7H KS QD");
        lay(yukon.tableaus[1], "8C");
        lay(yukon.tableaus[2], "9D");
        // 7H is not one rank below 9D and is red on red, so the group stays put.
        drag(yukon.tableaus[0].cards.get(1), yukon.tableaus[2]);
        assertEquals("-2D 7H KS QD", names(yukon.tableaus[0]));
        // Yukon lets 7H carry the KS QD above it, although they are not in sequence, and the
        // face-down 2D beneath turns up.
        drag(yukon.tableaus[0].cards.get(1), yukon.tableaus[1]);
        assertEquals("8C 7H KS QD", names(yukon.tableaus[1]));
        assertEquals("2D", names(yukon.tableaus[0]));
    }

    @Test
    public void aCancelledTouchPlaysNothing()
    {
        Play.start("Klondike");
        Tableau t = yukon.tableaus[0];
        lay(t, "AS");
        // A press then a cancel at the same point, with no lift, must neither move the card to a
        // foundation nor leave the column selected.
        Play.touch(MotionEvent.ACTION_DOWN, t.rect.centerX(), t.rect.centerY());
        Play.touch(MotionEvent.ACTION_CANCEL, t.rect.centerX(), t.rect.centerY());
        Play.draw();
        assertEquals("AS", names(t));
        assertEquals(0, Foundation.GetCardCount());
        assertFalse(t.selected);
    }

    @Test
    public void stockTapTurnsThreeCardsToTheWaste()
    {
        Play.start("Klondike");
        lay(yukon.stock, "-5S -4C -3H -2D");
        // The stock's last card, 2D, is turned first, so three turns leave the waste reading 2D 3H
        // 4C and only 5S in the stock.
        tap(yukon.stock.rect.centerX(), yukon.stock.rect.centerY());
        assertEquals("-5S", names(yukon.stock));
        assertEquals("2D 3H 4C", names(yukon.waste));
    }

    @Test
    public void theLastCardHomeWins() throws Exception
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);      // the sounds load at once
        ActivityController<YukonGame> game = Play.start("Klondike");
        for (int s = 0; s < 4; s++)
        {
            StringBuilder run = new StringBuilder();
            // Three full suits plus ace to queen of the fourth put 51 cards home, leaving KD as
            // the last.
            for (int r = 0; r < (s == 3 ? 12 : 13); r++) run.append("A23456789TJQK".charAt(r)).append("SCHD".charAt(s)).append(' ');
            lay(yukon.foundations[s], run.toString());
        }
        for (int i = 1; i < 7; i++) lay(yukon.tableaus[i], "");
        lay(yukon.stock, "");
        lay(yukon.tableaus[0], "KD");
        // Tapping KD completes the deck, which starts the 52-card fall instead of ending at once.
        tap(yukon.tableaus[0].GetTopCard());
        assertEquals("the cards fall", 52, yukon.fallingCards.size());
        assertTrue("the fall sound", played(R.raw.fall));
        // Running ten seconds of queued main-thread work lets the fall finish, after which the win
        // dialog shows.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, yukon.fallingCards.size());
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertTrue(((TextView) dlg.findViewById(R.id.winMsg)).getText().toString().startsWith(yukon.context.getString(R.string.YouWon)));
        // Both counters are read from the preferences under the game's name, so the win is counted
        // once for Klondike.
        assertEquals(1, Play.prefs().getInt("gamesWon_Klondike", 0));
        assertEquals(1, Play.prefs().getInt("gamesPlayed_Klondike", 0));
        dlg.findViewById(R.id.btnPositive).performClick();
        // A fresh Klondike deal leaves 24 cards in the stock.
        assertEquals("a new deal follows", 24, yukon.stock.cards.size());
        assertTrue("the shuffle sound", played(R.raw.shuffle));
        // The pool is taken before pausing so the release check reads the one used during play.
        SoundPool old = pool();
        // The player state field is declared on SoundPool's superclass, not on SoundPool itself.
        Field state = SoundPool.class.getSuperclass().getDeclaredField("mState");
        state.setAccessible(true);
        game.pause();
        assertEquals("a pause releases the sounds", 0, state.getInt(old));   // PLAYER_STATE_RELEASED
    }

    private static SoundPool pool() throws Exception
    {
        // sndPool is a private static field of SoundManager, so it is read by reflection with a
        // null instance.
        Field pool = SoundManager.class.getDeclaredField("sndPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(null);
    }

    private static boolean played(int sound) throws Exception
    {
        // Robolectric's shadow records each resource the pool played.
        return shadowOf(pool()).wasResourcePlayed(sound);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void golfCoveredCardsShowTheirWholeLabel()
    {
        Play.start("Golf");
        lay(yukon.tableaus[0], "QH QH");
        Card under = yukon.tableaus[0].cards.get(0), top = yukon.tableaus[0].GetTopCard();
        Bitmap b = Play.draw();
        // the label is the first run of red rows at the left of the top card, which shows it whole
        int y = 0;
        while (!red(b, top, y)) y++;
        while (red(b, top, y)) y++;
        // After the two loops y is the row just below the top card's label. The covered card's
        // visible strip must be at least that tall to show its label whole.
        assertTrue(y + " rows, strip " + (top.rect.top - under.rect.top), y <= top.rect.top - under.rect.top);
    }

    private static boolean red(Bitmap b, Card c, int y)
    {
        // Only the left quarter of the card is scanned, on the row y below the card's top, offset
        // by yukon.yOfs.
        for (int x = c.rect.left; x < c.rect.left + yukon.cardWidth / 4; x++)
        {
            int p = b.getPixel(x, c.rect.top + yukon.yOfs + y);
            // A pixel counts as red when its red channel is above 150 and its green is below 100.
            if (Color.red(p) > 150 && Color.green(p) < 100) return true;
        }
        return false;
    }
}
