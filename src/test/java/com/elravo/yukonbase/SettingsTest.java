/*
 * Tests the Settings activity in the demo build, and how the game picks up its changes. The areas
 * covered are single tap, handedness, autoplay, background colour, card spacing, export and
 * import, demo locks, help pages, game options, and starting the game when none is running. open()
 * reaches Settings through the game menu as a user would. It captures the Intent the game started
 * and builds Settings from it while the game is paused. back() closes Settings in Android's order,
 * so the game resumes and redraws. The game controller is kept in a field, so open() deals Yukon
 * only on its first call in a test.
 */
package com.elravo.yukonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elravo.yukonbase.Card.Rank;
import com.elravo.yukonbase.Card.Suit;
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
import java.nio.file.Files;
import java.util.List;

/** Issue "The Settings screen, and the game applying its changes". */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * Null until open() or the test itself starts the game.
     */
    private ActivityController<YukonGame> game;
    private ActivityController<Settings> settings;

    /** Deals Yukon (once), then opens Settings from the game menu's last row, as a user does. */
    private Settings open()
    {
        // Tests that called Play.start themselves keep their own table here.
        if (game == null) game = Play.start("Yukon");
        Play.click(R.id.btnConfig);
        TextView row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.Settings));
        assertNotNull("menu row Settings", row);
        row.performClick();
        // Robolectric does not launch the activity. The recorded Intent is checked and then used
        // to build Settings, so Settings gets what the game put in it.
        Intent next = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        game.pause();
        settings = Robolectric.buildActivity(Settings.class, next).setup();
        ShadowLooper.idleMainLooper();
        return settings.get();
    }

    /** Closes Settings and brings the game back, in Android's order. */
    private void back()
    {
        // After an import, Settings is already finishing, so the close handler is not run a second
        // time.
        if (!settings.get().isFinishing()) settings.get().closeOnClick(null);
        // Settings pauses, the game resumes, then Settings is stopped and destroyed, matching
        // Android's order on going back.
        settings.pause();
        game.resume();
        settings.stop().destroy();
        ShadowLooper.idleMainLooper();
        Play.draw();
    }

    private static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /**
     * A depth-first search for the first TextView with exactly this text, or null if there is
     * none.
     */
    private static TextView find(View v, String text)
    {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    private static Dialog dialog()
    {
        // Idling first lets a dialog posted by the click come up. The assertion fails on one that
        // is already dismissed.
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Picks row pos of a Settings list dialog. */
    private static void pick(Dialog d, int pos)
    {
        ListView list = d.findViewById(R.id.list);
        // The row's view is made by the adapter and handed over with the position used as its id
        // too.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Settings a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** 7H on column 0, 8S on column 1, AC over a face-down card on column 2; nothing else. */
    private static void layTable()
    {
        for (CardBase p : yukon.AllPiles()) p.cards.clear();
        yukon.tableaus[0].cards.add(new Card(Suit.Hearts, Rank.Seven, true));
        yukon.tableaus[1].cards.add(new Card(Suit.Spades, Rank.Eight, true));
        yukon.tableaus[2].cards.add(new Card(Suit.Diamonds, Rank.King, false));
        yukon.tableaus[2].cards.add(new Card(Suit.Clubs, Rank.Ace, true));
        Play.draw();
    }

    @Test
    public void singleTapCheckBoxAndRowReachTheGame()
    {
        Settings s = open();
        View chk = s.findViewById(R.id.setChkSingleTap);
        assertTrue(chk.isEnabled());
        // Turning the check box off makes a tap select a card instead of playing it.
        chk.performClick();                                   // check box: off
        back();
        layTable();
        Play.tap(yukon.tableaus[0].GetTopCard());            // a tap now only selects
        assertEquals(1, yukon.tableaus[0].cards.size());
        game.pause().stop().destroy();
        // Play.start writes no singleTap value, so this checks the setting was stored.
        game = Play.start("Yukon");                          // a cold start keeps it too
        layTable();
        Play.tap(yukon.tableaus[0].GetTopCard());
        assertEquals(1, yukon.tableaus[0].cards.size());

        s = open();
        assertFalse(((CheckBox) s.findViewById(R.id.setChkSingleTap)).isChecked());
        // Clicking the row rather than the box also toggles the setting.
        s.findViewById(R.id.singleTap).performClick();        // row: on again
        back();
        layTable();
        Play.tap(yukon.tableaus[0].GetTopCard());            // a tap plays 7H onto 8S
        assertEquals(0, yukon.tableaus[0].cards.size());
        assertEquals(2, yukon.tableaus[1].cards.size());
    }

    @Test
    public void backFromSettingsKeepsUndo()
    {
        game = Play.start("Yukon");
        layTable();
        Play.drag(yukon.tableaus[0].GetTopCard(), yukon.tableaus[1]);  // 7H onto 8S
        open();
        back();
        Play.click(R.id.btnUndo);
        // Undo still reverses the move made before the round trip through Settings.
        assertEquals(1, yukon.tableaus[0].cards.size());
        assertEquals(1, yukon.tableaus[1].cards.size());
    }

    @Test
    public void listDialogsSetHandednessAndAutoplay()
    {
        game = Play.start("Yukon");
        // The rects are copied, since the live ones are compared after the new layout.
        Rect stock = new Rect(yukon.stock.rect), found = new Rect(yukon.foundations[0].rect);
        Settings s = open();
        s.findViewById(R.id.handedness).performClick();
        // Row 0 of the handedness list is left-handed play, and row 2 of the autoplay list is play
        // available cards.
        pick(dialog(), 0);
        assertEquals(str(R.string.LeftHandedPlay), text(s, R.id.handednessSample));
        s.findViewById(R.id.autoplay).performClick();
        pick(dialog(), 2);
        assertEquals(str(R.string.PlayAvailableCards), text(s, R.id.autoplaySample));
        back();
        assertTrue("stock moves left", yukon.stock.rect.left < stock.left);
        assertNotEquals(found, yukon.foundations[0].rect);

        layTable();
        Play.drag(yukon.tableaus[0].GetTopCard(), yukon.tableaus[1]);
        assertEquals(2, yukon.tableaus[1].cards.size());
        // After the move, autoplay sends AC up, leaving only the face-down KD on column 2.
        assertEquals("autoplay puts the ace up", 1, yukon.tableaus[2].cards.size());
    }

    @Test
    public void colourPickerTintsTheTable()
    {
        Settings s = open();
        int before = yukon._bgColors[yukon._currentBackground];
        s.findViewById(R.id.bgColor).performClick();
        Dialog d = dialog();
        View box = d.findViewById(R.id.colorBox), picker = box;
        while (!(picker instanceof ColorPickerView)) picker = (View) picker.getParent();
        assertTrue(box.getWidth() > 0);
        // A point near the box's top right corner, 90% across and 10% down.
        int x = box.getLeft() + box.getWidth() * 9 / 10, y = box.getTop() + box.getHeight() / 10;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
        {
            MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
            picker.dispatchTouchEvent(e);
            e.recycle();
        }
        int picked = ColorPickerView.mCurrentColor;
        assertNotEquals(before, picked);
        d.findViewById(R.id.btnPositive).performClick();
        assertEquals(picked, ((ColorDrawable) s.findViewById(R.id.bgColorSample).getBackground()).getColor());
        back();
        assertEquals(picked, yukon._bgColors[yukon._currentBackground]);
        // The game tints its main view's background with a SCREEN filter of the chosen colour.
        assertEquals(new PorterDuffColorFilter(picked, PorterDuff.Mode.SCREEN),
                yukon.context.findViewById(R.id.main).getBackground().getColorFilter());
    }

    @Test
    public void cardSpacingIsLockedAndNotKeptInDemo()
    {
        Settings s = open();
        assertFalse(s.findViewById(R.id.cardSpacing).isEnabled());
        List<Card> col = yukon.tableaus[6].cards;
        // Yukon's last column holds 11 cards, so indexes 9 and 10 exist. The gap is the step
        // between two cards.
        int gap = col.get(10).rect.top - col.get(9).rect.top;
        s.cardSpacingOnClick(null);                            // the locked row's handler, called directly
        Dialog d = dialog();
        ((SeekBar) d.findViewById(R.id.seekCardSpacing)).setProgress(30);
        d.findViewById(R.id.btnOK).performClick();
        assertEquals("30% " + str(R.string.OfCardHeight), text(s, R.id.cardSpacingSample));
        // cardVOffset is 30% of the card height, with integer division.
        assertEquals(30 * yukon.cardHeight / 100, yukon.cardVOffset);   // applied for the session
        back();
        col = yukon.tableaus[6].cards;
        // After back(), the spacing is back to the gap measured before.
        assertEquals("demo does not keep it", gap, col.get(10).rect.top - col.get(9).rect.top);
    }

    @Test
    public void exportThenImportRestoresSingleTap() throws Exception
    {
        open();
        back();                                               // Settings saved singleTap=true
        Settings s = open();
        s.importExportOnClick(null);                          // the locked row's handler
        dialog().findViewById(R.id.btnExport).performClick();
        File file = new File(s.getFilesDir(), "BrassKeySettings");
        // Each line holds a key, its type and an encoded value, separated by commas.
        List<String> lines = Files.readAllLines(file.toPath());
        assertTrue(lines.contains("singleTap,Boolean,AioVFQgaGIn6ih2n00XtYg=="));   // AES-128/ECB of "true"
        // Turning single tap off after the export makes the import's effect visible.
        s.findViewById(R.id.setChkSingleTap).performClick();
        back();
        assertFalse(yukon.singleTap);

        s = open();
        s.importExportOnClick(null);
        dialog().findViewById(R.id.btnImport).performClick();
        // Import finishes Settings itself, so back() skips its close handler.
        assertTrue(s.isFinishing());
        back();
        assertTrue(yukon.singleTap);
        assertTrue(Play.prefs().getBoolean("singleTap", false));
    }

    /**
     * LOCKED has 27 rows, a count the test asserts, so the array and the assertion must change
     * together.
     */
    private static final int[] LOCKED = {R.id.gameOptions, R.id.scoring, R.id.testForNoMoves, R.id.scanStockAndWaste,
            R.id.foundationsInPlay, R.id.hintMode, R.id.strictStats, R.id.peekMode, R.id.import_export, R.id.bgTexture,
            R.id.increaseContrast, R.id.cardFaces, R.id.cardBacks, R.id.menuTheme, R.id.highVisibility, R.id.screenRotation,
            R.id.fullScreen, R.id.cardSpacing, R.id.visualHints, R.id.cardCount, R.id.cardMovement, R.id.playAnimations,
            R.id.buttonBarSidePort, R.id.buttonBarSide, R.id.showGameName, R.id.showSoundIcon, R.id.playSlideSound};
    private static final int[] LOCKED_CHK = {R.id.setChkTestForNoMoves, R.id.setChkScanStockAndWaste,
            R.id.setChkFoundationsInPlay, R.id.setChkStrictStats, R.id.setChkPeekMode, R.id.setChkIncreaseContrast,
            R.id.setChkHighVisibility, R.id.setChkFullscreen, R.id.setChkVisualHints, R.id.setChkPlayAnimations,
            R.id.setChkShowGameName, R.id.setChkShowSoundIcon, R.id.setChkPlaySlideSound};
    private static final int[] OPEN = {R.id.autoplay, R.id.singleTap, R.id.setChkSingleTap, R.id.bgColor, R.id.handedness,
            R.id.about, R.id.enableSound, R.id.setChkEnableSound};

    @Test
    public void demoLocksHoldAcrossResume()
    {
        Settings s = open();
        // The second pass runs after a pause and resume. It checks that the locks are applied
        // again and the demo message comes up again.
        for (int pass = 0; pass < 2; pass++)
        {
            assertEquals(27, LOCKED.length);
            for (int id : LOCKED) assertFalse(s.getResources().getResourceEntryName(id), s.findViewById(id).isEnabled());
            for (int id : LOCKED_CHK) assertFalse(s.getResources().getResourceEntryName(id), s.findViewById(id).isEnabled());
            for (int id : OPEN) assertTrue(s.getResources().getResourceEntryName(id), s.findViewById(id).isEnabled());
            Dialog d = dialog();
            assertEquals(str(R.string.DemoModeSettings), ((TextView) d.findViewById(R.id.specialMsg)).getText().toString());
            d.findViewById(R.id.btnPositive).performClick();
            assertFalse(d.isShowing());
            // Running pause and resume again brings the locks and the message back for the next
            // pass.
            settings.pause().resume();
        }
    }

    @Test
    public void helpIconsLoadTheSettingsPage() throws Exception
    {
        Settings s = open();
        String page = "file:///android_res/raw/help_settings.html";
        int[] icons = {R.id.helpGame, R.id.helpDisplay, R.id.helpSound};
        // Each help icon loads the same page, the second and third at anchors that the page's HTML
        // must define.
        String[] urls = {page, page + "#displaysettings", page + "#soundsettings"};
        for (int i = 0; i < icons.length; i++)
        {
            s.findViewById(icons[i]).performClick();
            assertEquals(urls[i], shadowOf((WebView) dialog().findViewById(R.id.help_text)).getLastLoadedUrl());
        }
        String html = new String(s.getResources().openRawResource(R.raw.help_settings).readAllBytes(), "UTF-8");
        assertTrue(html.contains("id=\"displaysettings\"") && html.contains("id=\"soundsettings\""));
    }

    @Test
    public void gameOptionsDialogListsTheVariants()
    {
        Settings s = open();
        s.gameOptionsOnClick(null);                            // the locked row's handler (toArray slip)
        Dialog d = dialog();
        ListView list = d.findViewById(R.id.list);
        // Three variants are listed, and the third is "Alaska". Picking it sets the sample text
        // and closes the dialog.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Alaska", list.getAdapter().getItem(2));
        pick(d, 2);
        assertEquals("Alaska", text(s, R.id.gameOptionsSample));
        assertFalse(d.isShowing());
    }

    @Test
    public void withoutTheGameSettingsStartsTheLauncher()
    {
        // With yukon.context cleared, Settings finds no game. It starts YukonGame by explicit
        // component and finishes, and only create() is needed.
        yukon.context = null;
        Settings s = Robolectric.buildActivity(Settings.class).create().get();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(new ComponentName("com.elravo.yukongolddemo", "com.elravo.yukongolddemo.YukonGame"), next.getComponent());
        // resolveActivity confirms that the manifest declares the launched activity.
        assertNotNull(s.getPackageManager().resolveActivity(next, 0));
        assertTrue(s.isFinishing());
    }
}
