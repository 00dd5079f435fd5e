/*
 * Checks that a Klondike or FreeCell game in progress is stored and comes back when the YukonGame
 * activity is torn down and rebuilt. It also checks three cases that lead to a fresh deal instead:
 * restoreGame=false, a finished game, and a start in Vegas mode, where the bank is kept. Further
 * tests check that Settings' export and import carry the saved game through, and that the backup
 * agent covers the game's preferences. The helpers work in sequence: playKlondike plays a seeded
 * deal by touch, table() snapshots every pile and the scores, close() ends the activity and wipes
 * what lived only in memory, and open() rebuilds it. Each test then compares the snapshot taken
 * before close with the one taken after open.
 */
package com.elravo.yukonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupAgentHelper;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import com.elravo.yukongolddemo.YukonGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Issue "Keep the game in progress across restarts" (jobs J12, J14). */
@RunWith(RobolectricTestRunner.class)
public class KeepGameTest
{
    /** Every pile's cards with their faces (ScoresTest.table), then the game and its scores. */
    static List<String> table()
    {
        List<String> t = ScoresTest.table();
        // The scores line is always the last element. restoreGameFalseDealsAnew relies on that
        // when it compares every element but the last.
        t.add(yukon.gameType + " klondike=" + yukon.klondikeScore + " vegas=" + yukon.vegasScore + " golf=" + yukon.golfScore
                + " streak=" + yukon.currentStreak + " redeals=" + yukon.redeals + " number=" + yukon.freeCellGame);
        return t;
    }

    /** Plays the first legal move it sees by dragging it: waste top, then column runs. */
    static boolean dragAMove()
    {
        // Success is judged by the undo list growing. A drop the game refuses leaves the list
        // unchanged, so a move that looks legal here but is rejected returns false.
        int before = yukon.undoList.size();
        Card w = yukon.waste.GetTopCard();
        if (w != null)
        {
            // Foundations are tried before tableaus, so a waste card that fits both goes up.
            for (int f = 0; f < yukon.foundationCount; f++)
                if (w.CanMoveToFoundation(yukon.foundations[f].GetTopCard())) { Play.drag(w, yukon.foundations[f]); return yukon.undoList.size() > before; }
            for (int t = 0; t < yukon.tableauSpaces; t++)
                if (w.CanMoveTo(yukon.tableaus[t].GetTopCard())) { Play.drag(w, yukon.tableaus[t]); return yukon.undoList.size() > before; }
        }
        for (int s = 0; s < yukon.tableauSpaces; s++)
        {
            Tableau from = yukon.tableaus[s];
            // The index is clamped at zero, so a negative value starts the scan at the bottom
            // card. Each face-up card from there up is tried as the head of a run.
            for (int i = Math.max(0, from.GetFirstFaceUpCardIndex()); i < from.cards.size(); i++)
                for (int t = 0; t < yukon.tableauSpaces; t++)
                {
                    Card c = from.cards.get(i), under = yukon.tableaus[t].GetTopCard();
                    // Skips the card's own column and face-down cards. It also skips a whole
                    // column (i == 0) dropping onto an empty column, which would only move the
                    // same pile to another place.
                    if (t != s && c.faceUp && !(i == 0 && under == null) && c.CanMoveTo(under))
                    {
                        Play.drag(c, yukon.tableaus[t]);
                        return yukon.undoList.size() > before;
                    }
                }
        }
        return false;
    }

    /** A seeded Klondike deal played by touch until it has scored. */
    static ActivityController<YukonGame> playKlondike()
    {
        // Seed 7 makes the deal the same on every run, so the check at the end of the method holds
        // repeatably.
        Deck.rand = new Random(7);
        Play.prefs().edit().putBoolean("vegas", false).commit();
        ActivityController<YukonGame> c = Play.start("Klondike");
        // Stops once there is a score and at least three undo steps, or after 30 turns. When no
        // drag is found, a stock tap turns more cards.
        for (int i = 0; i < 30 && (yukon.klondikeScore == 0 || yukon.undoList.size() < 3); i++)
            if (!dragAMove()) ScoresTest.tapStock();
        assertTrue("the deal gave a scoring move", yukon.klondikeScore > 0);
        return c;
    }

    /** Ends the activity as Android does, and forgets what only lived in memory, as a new process would. */
    static void close(ActivityController<YukonGame> c)
    {
        // Pause, stop, destroy is the order Android runs when the activity goes away. The game is
        // expected to store its state somewhere in it.
        c.pause().stop().destroy();
        // Zeroing these means the values read after open() can only come from what the game
        // stored. freeCellGame=1 differs from the 123 used in freeCellGameNumberComesBack.
        yukon.klondikeScore = yukon.vegasScore = yukon.golfScore = yukon.currentStreak = yukon.redeals = 0;
        yukon.freeCellGame = 1;
        yukon.stock = null;
    }

    static ActivityController<YukonGame> open()
    {
        // Unlike Play.start, this writes no preferences, so the game starts from whatever is
        // stored at that point.
        ActivityController<YukonGame> c = Robolectric.buildActivity(YukonGame.class).setup();
        // Drawing places every card's rect, which the later taps and drags need.
        Play.draw();
        return c;
    }

    @Test
    public void gameInProgressComesBackAfterARestart()
    {
        ActivityController<YukonGame> c = playKlondike();
        List<String> before = table();
        close(c);

        open();
        // Equality covers every card's rank, suit and face, plus the scores line.
        assertEquals(before, table());
    }

    @Test
    public void restoreGameFalseDealsAnew()
    {
        ActivityController<YukonGame> c = playKlondike();
        List<String> before = table();
        close(c);
        // Written after close, so only the next start sees it.
        Play.prefs().edit().putBoolean("restoreGame", false).commit();

        open();
        // The scores line is left out so that the piles alone show a new deal. A fresh Klondike
        // deal has 1+2+…+7 = 28 tableau cards.
        assertNotEquals(before.subList(0, before.size() - 1), table().subList(0, before.size() - 1));
        assertEquals(28, Tableau.GetCardCount());
        assertEquals(0, yukon.klondikeScore);
        assertEquals(0, yukon.undoList.size());
    }

    @Test
    public void vegasBankSurvivesAStartThatDealsAnew()
    {
        // Play.start already charges the 52 buy-in. close() zeroes vegasScore, so bank - 52 after
        // open can only come from the stored bank minus one more buy-in for the new deal.
        Play.prefs().edit().putBoolean("vegas", true).commit();
        ActivityController<YukonGame> c = Play.start("Klondike");
        int bank = yukon.vegasScore;
        close(c);
        Play.prefs().edit().putBoolean("restoreGame", false).commit();

        open();
        assertEquals(bank - 52, yukon.vegasScore);
    }

    @Test
    public void finishedGameIsNotRestored()
    {
        // With animations off, the won cards stay on the foundations instead of falling, so the 52
        // can be counted.
        Play.prefs().edit().putBoolean("playAnimations", false).commit();
        ActivityController<YukonGame> c = Play.start("Klondike");
        ScoresTest.winKlondike();
        assertEquals(52, Foundation.GetCardCount());
        close(c);

        open();
        // After a win, open deals anew: empty foundations and 28 tableau cards.
        assertEquals(0, Foundation.GetCardCount());
        assertEquals(28, Tableau.GetCardCount());
    }

    @Test
    public void freeCellGameNumberComesBack()
    {
        ActivityController<YukonGame> c = Play.start("FreeCell");
        ScoresTest.dealNumber("123");
        // Moving a card to a cell makes the stored table differ from a fresh deal of number 123.
        // close() resets the number to 1, so 123 after open proves it was stored.
        Play.drag(yukon.tableaus[0].GetTopCard(), yukon.cells[0]);
        assertEquals(1, yukon.cells[0].cards.size());
        List<String> before = table();
        close(c);

        open();
        assertEquals(123, yukon.freeCellGame);
        assertEquals(before, table());
    }

    // ---- Settings' export and import

    /** Settings comes up over the paused game, with its import/export dialog open. */
    static ActivityController<Settings> openSettings(ActivityController<YukonGame> game)
    {
        // The game is paused first, as when Settings comes in front of it. The handler is called
        // with a null view, and idling the looper lets the dialog show.
        game.pause();
        ActivityController<Settings> s = Robolectric.buildActivity(Settings.class).setup();
        s.get().importExportOnClick(null);
        ShadowLooper.idleMainLooper();
        return s;
    }

    /** Back from Settings: it pauses, the game resumes, Settings goes. */
    static void closeSettings(ActivityController<Settings> s, ActivityController<YukonGame> game)
    {
        // Settings pauses, then the game resumes and re-reads its prefs, then Settings is stopped
        // and destroyed. This is Android's order on going back. The draw places the rects again.
        s.pause();
        game.resume();
        s.stop().destroy();
        Play.draw();
    }

    static void clickInLatest(int id)
    {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedGameSurvivesExportAndImport()
    {
        ActivityController<YukonGame> game = playKlondike();
        List<String> exported = table();
        ActivityController<Settings> s = openSettings(game);
        clickInLatest(R.id.btnExport);
        // Export writes this file into Settings' files directory.
        assertTrue(new File(s.get().getFilesDir(), "BrassKeySettings").exists());
        closeSettings(s, game);
        assertEquals(exported, table());

        ScoresTest.menu(yukon.context.getString(R.string.NewGame));   // another game replaces it
        // The stock tap changes the new deal further, so the assertion below is not left to
        // chance.
        ScoresTest.tapStock();
        assertNotEquals(exported, table());

        s = openSettings(game);
        clickInLatest(R.id.btnImport);
        assertTrue(s.get().isFinishing());
        closeSettings(s, game);                             // the game re-reads its prefs
        assertEquals(exported, table());
    }

    // ---- backup

    @Test
    public void backupAgentIsNamedAndBacksUpTheGamePrefs() throws Exception
    {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        assertEquals(GameBackupAgent.class.getName(), info.backupAgentName);

        // attachBaseContext is protected, so reflection gives the agent the application as its
        // context before onCreate.
        GameBackupAgent agent = new GameBackupAgent();     // as the backup manager makes it
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(agent, RuntimeEnvironment.getApplication());
        agent.onCreate();
        // Reads private fields of BackupAgentHelper and its dispatcher. The check is that exactly
        // one helper is registered and its only preference group is "yukonPrefs", the file
        // Play.prefs() uses.
        Object dispatcher = field(BackupAgentHelper.class, agent, "mDispatcher");
        Map<?, ?> helpers = (Map<?, ?>) field(dispatcher.getClass(), dispatcher, "mHelpers");
        assertEquals(1, helpers.size());
        Object helper = helpers.values().iterator().next();
        String[] groups = (String[]) field(helper.getClass(), helper, "mPrefGroups");
        assertEquals("yukonPrefs", String.join(",", groups));
    }

    static Object field(Class<?> cls, Object o, String name) throws Exception
    {
        // getDeclaredField sees only fields declared on cls itself. That is why the caller passes
        // BackupAgentHelper.class rather than the agent's own subclass.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
