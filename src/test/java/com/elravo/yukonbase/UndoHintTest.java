/*
 * Robolectric tests of undo and redo, hints, the automatic play-up options, the no-moves message
 * and the stock scan, across Klondike, Spider and Canfield. Each test starts a game through Play
 * and then overwrites piles with lay. In the card strings a leading minus marks a face-down card:
 * "-4S" shows as "4S" once the card above it leaves. Snapshots from table() compare the whole
 * layout around a move, its undo and its redo. Preferences are committed before Play.start, and
 * toast texts are compared with the game's string resources.
 */
package com.elravo.yukonbase;

import static com.elravo.yukonbase.Play.drag;
import static com.elravo.yukonbase.Play.lay;
import static com.elravo.yukonbase.Play.names;
import static com.elravo.yukonbase.Play.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Issue "Undo, redo, hints, auto play and the no-moves test". */
@RunWith(RobolectricTestRunner.class)
public class UndoHintTest
{
    private static Tableau t(int i) { return yukon.tableaus[i]; }

    /** Every pile of the table with its cards and faces. */
    private static String table()
    {
        StringBuilder sb = new StringBuilder();
        // Two snapshots are equal only if every pile has the same cards in the same order with the
        // same faces.
        for (CardBase pile : yukon.AllPiles()) sb.append(names(pile)).append(" | ");
        return sb.toString();
    }

    private static void emptyColumnsFrom(int first)
    {
        // Only the columns a test lays itself keep cards, so no other move can spoil a hint or a
        // no-moves check.
        for (int i = first; i < yukon.tableauSpaces; i++) lay(t(i), "");
    }

    private static String text(int id) { return yukon.context.getString(id); }

    @Test
    public void undoAndRedoRestoreATurnedCardAndSetTheButtons()
    {
        Play.start("Klondike");
        View undo = yukon.context.findViewById(R.id.btnUndo), redo = yukon.context.findViewById(R.id.btnRedo);
        // A fresh game has nothing to undo or redo.
        assertFalse(undo.isEnabled() || redo.isEnabled());
        lay(t(0), "-4S 9H");
        lay(t(1), "TS");
        String before = table();
        // Moving 9H onto TS uncovers 4S, which turns face up; undo must also turn it back down.
        drag(t(0).GetTopCard(), t(1));
        String after = table();
        assertEquals("4S", names(t(0)));
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        Play.click(R.id.btnUndo);
        assertEquals(before, table());
        assertTrue(!undo.isEnabled() && redo.isEnabled());
        Play.click(R.id.btnRedo);
        assertEquals(after, table());
        assertTrue(undo.isEnabled() && !redo.isEnabled());
    }

    @Test
    public void aSpiderDealIsUndoneAndRedoneInOneStep()
    {
        Play.start("Spider");
        String before = table();
        // Tapping the stock deals one card to each of the ten columns, taking the stock from 50 to
        // 40.
        tap(yukon.stock.rect.centerX(), yukon.stock.rect.centerY());
        assertEquals(40, yukon.stock.cards.size());
        // Columns 0 to 3 had six cards and the others five, so after the deal they hold seven and
        // six.
        for (int i = 0; i < 10; i++) assertTrue(t(i).GetTopCard().faceUp && t(i).cards.size() == (i < 4 ? 7 : 6));
        String after = table();
        // A single undo takes back all ten dealt cards, and a single redo deals them again.
        Play.click(R.id.btnUndo);
        assertEquals(before, table());
        Play.click(R.id.btnRedo);
        assertEquals(after, table());
    }

    @Test
    public void hintSelectsTheBestMoveAndPlayHintMakesIt()
    {
        Play.start("Klondike");
        emptyColumnsFrom(2);
        lay(t(0), "-4S 9H");
        lay(t(1), "TS");
        // The only move is 9H onto TS, so the hint selects index 1 of column 0 (9H above the
        // face-down 4S) and targets TS's rect.
        Play.click(R.id.btnHint);
        assertSame(t(0), yukon.selectedBase);
        assertEquals(1, t(0).selectedCardIndex);
        assertSame(t(0).GetTopCard(), yukon.hintCard);
        assertEquals(t(1).GetTopCard().rect, yukon.hintDestRect);
        // After 700 ms on the main looper the hinted move has been played and the destination mark
        // cleared.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals("TS 9H", names(t(1)));
        assertNull(yukon.hintDestRect);
    }

    @Test
    public void aDealDropsAPendingHint()
    {
        for (String game : new String[]{"Klondike", "Yukon"})
        {
            Play.start(game);
            emptyColumnsFrom(2);
            lay(t(0), "-4S 9H");
            lay(t(1), "TS");
            Play.click(R.id.btnHint);
            // The new deal must cancel the pending hint, so the table after 700 ms still matches
            // the fresh deal.
            Play.click(R.id.btnDeal);
            String dealt = table();
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
            assertEquals(game, dealt, table());
        }
    }

    @Test
    public void hintIsRefusedWhenThereIsNone()
    {
        Play.start("Klondike");
        emptyColumnsFrom(1);
        lay(t(0), "-2C 5S");
        // With only -2C 5S on the table nothing can move, so the hint first points to the stock.
        Play.click(R.id.btnHint);
        assertEquals(text(R.string.DealFromStock), ShadowToast.getTextOfLatestToast());
        lay(yukon.stock, "");
        // Once the stock is emptied, the no-moves message appears and neither a card nor a pile
        // stays selected.
        Play.click(R.id.btnHint);
        assertEquals(text(R.string.ThereAreNoObviousMoves), ShadowToast.getTextOfLatestToast());
        assertNull(yukon.hintCard);
        assertNull(yukon.selectedBase);
    }

    private static void startKlondike(boolean autoplay, boolean automove, boolean automaxpoints)
    {
        // commit stores the values synchronously, so they are in place before the game starts.
        Play.prefs().edit().putBoolean("autoplay", autoplay).putBoolean("automove", automove)
                .putBoolean("automaxpoints", automaxpoints).commit();
        Play.start("Klondike");
    }

    /** Four columns King to Ace, one suit each, nothing else: AS is tapped home. */
    private static void tapAceOfAnOpenGame()
    {
        emptyColumnsFrom(4);
        lay(yukon.stock, "");
        lay(yukon.waste, "");
        for (int s = 0; s < 4; s++)
        {
            StringBuilder run = new StringBuilder();
            // Reading the rank string from index 12 down to 0 builds King to Ace; suit 0 gives "KS
            // QS ... AS", so the ace lies on top.
            for (int r = 12; r >= 0; r--) run.append("A23456789TJQK".charAt(r)).append("SCHD".charAt(s)).append(' ');
            lay(t(s), run.toString());
        }
        tap(t(0).GetTopCard());
    }

    /** QS is dragged onto KH while AD lies on a column, AH on the waste and one card in the stock. */
    private static void dragQueenOntoKing()
    {
        emptyColumnsFrom(3);
        lay(yukon.stock, "-3C");
        lay(yukon.waste, "AH");
        lay(t(0), "KH");
        lay(t(1), "QS");
        lay(t(2), "AD");
        drag(t(1).GetTopCard(), t(0));
        assertEquals("KH QS", names(t(0)));
    }

    @Test
    public void autoPlayNoneMovesNothingUp()
    {
        startKlondike(false, false, false);
        tapAceOfAnOpenGame();
        // With every auto option off, only the tapped ace reaches a foundation.
        assertEquals(1, Foundation.GetCardCount());
    }

    @Test
    public void automaticallyPlayFinishesAGameWhoseCardsAreAllFaceUp()
    {
        startKlondike(true, false, false);
        dragQueenOntoKing();
        assertEquals("not while the stock holds a card", 0, Foundation.GetCardCount());
        // The rebuilt table has every card face up and no stock or waste, so auto-play carries all
        // 52 cards home.
        tapAceOfAnOpenGame();
        assertEquals(52, Foundation.GetCardCount());
    }

    @Test
    public void playAvailableCardsPlaysThemUpAfterAMove()
    {
        startKlondike(true, true, false);
        dragQueenOntoKing();
        // With automove on, AD from column 2 and AH from the waste go up after the drag, giving
        // two foundation cards.
        assertEquals("", names(t(2)));
        assertEquals("", names(yukon.waste));
        assertEquals(2, Foundation.GetCardCount());
        // Undo reverses the drag and both play-ups at once, so QS returns to column 1 and the aces
        // return to their piles.
        Play.click(R.id.btnUndo);
        assertEquals("the move and what it played up are one undo", "AD AH QS",
                names(t(2)) + " " + names(yukon.waste) + " " + names(t(1)));
    }

    @Test
    public void playForMaximumPointsLeavesTheWasteCardInKlondike()
    {
        startKlondike(true, true, true);
        dragQueenOntoKing();
        assertEquals("", names(t(2)));
        // With automaxpoints the waste AH stays where it is, while AD from the column still goes
        // up.
        assertEquals("AH", names(yukon.waste));
        assertEquals(1, Foundation.GetCardCount());
    }

    @Test
    public void noMovesMessageFollowsTestForNoMoves()
    {
        for (boolean on : new boolean[]{true, false})
        {
            Play.prefs().edit().putBoolean("testForNoMoves", on).commit();
            Play.start("Klondike");
            // Clearing earlier toasts makes showedToast reflect only this round.
            ShadowToast.reset();
            emptyColumnsFrom(2);
            lay(yukon.stock, "");
            lay(t(0), "-5D 9H");
            lay(t(1), "TS");
            // After the move only 5D is left on column 0, with an empty stock and no play for it,
            // so the message depends only on testForNoMoves.
            drag(t(0).GetTopCard(), t(1));
            assertEquals("TS 9H", names(t(1)));
            assertEquals(on, ShadowToast.showedToast(text(R.string.ThereAreNoObviousMoves)));
        }
    }

    @Test
    public void canfieldRedoOfAReserveCardTurnsTheNextOneUpAgain()
    {
        Play.start("Canfield");
        // Builds the base-rank card in the suit after foundation 0's suit, so it can start
        // foundation 1; rank index 6 with suit ordinal 0 gives 7C.
        String base = "A23456789TJQK".charAt(yukon.canfieldBaseRank) + "" + "SCHD".charAt((yukon.foundations[0].GetTopCard().suit.ordinal() + 1) % 4);
        lay(yukon.cells[0], "-4C " + base);
        // Moving the base card up turns the 4C below it face up; undo must turn it down again and
        // redo must turn it up again.
        drag(yukon.cells[0].GetTopCard(), yukon.foundations[1]);
        assertEquals("4C", names(yukon.cells[0]));
        Play.click(R.id.btnUndo);
        assertEquals("-4C " + base, names(yukon.cells[0]));
        Play.click(R.id.btnRedo);
        assertEquals(base, names(yukon.foundations[1]));
        assertEquals("4C", names(yukon.cells[0]));
    }

    @Test
    public void hopelessScanOfAnEmptyStockAndWasteDoesNotThrow()
    {
        Play.prefs().edit().putBoolean("scanStockAndWaste", true).putInt("klondikeStockCards", 1).commit();
        Play.start("Klondike");
        emptyColumnsFrom(1);
        lay(t(0), "TS");
        lay(yukon.stock, "");
        lay(yukon.waste, "9H");
        int x = yukon.stock.rect.centerX(), y = yukon.stock.rect.centerY();
        // Tapping the empty stock recycles the waste and counts one redeal; the second tap turns
        // 9H out again for the drag.
        tap(x, y);
        assertEquals(1, yukon.redeals);
        tap(x, y);
        drag(yukon.waste.GetTopCard(), t(0));
        assertEquals("TS 9H", names(t(0)));
        // Stock and waste both end empty, the case the stock-and-waste scan must get through
        // without throwing.
        assertEquals(0, yukon.stock.cards.size() + yukon.waste.cards.size());
        assertTrue(ShadowToast.showedToast(text(R.string.ThereAreNoObviousMoves)));
        // A separate Stock must also judge the empty waste hopeless.
        assertTrue(new com.elravo.yukongold.Stock().Hopeless(yukon.waste));
    }
}
