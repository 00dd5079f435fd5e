/*
 * Robolectric checks of start-up: the default Yukon deal after launch, a turn to landscape, and
 * the splash picture fading away. The landscape test must keep the cards and the undo history
 * while the piles move left of the button bar. Assertions read game state through static fields of
 * yukon, so each test starts an activity before reading them. Play and ScoresTest helpers start
 * named games, tap the stock and snapshot the table.
 */
package com.elravo.yukonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.elravo.yukongolddemo.YukonGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void startDealsYukon()
    {
        Robolectric.buildActivity(YukonGame.class).setup();
        assertEquals(yukon.GameType.Yukon, yukon.gameType);
        // Column 0 holds one card and column i holds i face-down cards under five face-up ones, so
        // 1+6+7+8+9+10+11 gives 52.
        int[] sizes = {1, 6, 7, 8, 9, 10, 11};
        int total = 0;
        for (int i = 0; i < 7; i++)
        {
            Tableau t = yukon.tableaus[i];
            assertEquals(sizes[i], t.cards.size());
            for (int j = 0; j < t.cards.size(); j++)
                assertEquals(i == 0 || j >= t.cards.size() - 5, t.cards.get(j).faceUp);
            total += t.cards.size();
        }
        assertEquals(52, total);
        assertTrue(yukon.cardsReady && yukon.cardWidth > 0);
    }

    @Test
    public void turningTheDeviceLaysTheTableOutForLandscape()
    {
        ActivityController<YukonGame> c = Play.start("Klondike");
        ScoresTest.tapStock();
        List<String> before = ScoresTest.table();
        // The "+" prefix adds landscape to the current qualifiers instead of replacing them, and
        // configurationChange hands the new configuration to the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper();                      // the window takes the new size
        Play.draw();
        View main = yukon.context.findViewById(R.id.main), bar = yukon.context.findViewById(R.id.buttons);
        assertTrue(yukon.landscape && main.getWidth() > main.getHeight());
        // In landscape the button bar spans the full height of the main view, beside the table.
        assertEquals(main.getHeight(), bar.getHeight());
        for (CardBase p : yukon.AllPiles())
            assertTrue(p.rect.right < bar.getLeft() && p.rect.bottom + yukon.yOfs <= main.getHeight());
        // Rotation must keep the table exactly and keep the one undo entry made by the stock tap.
        assertEquals(before, ScoresTest.table());
        assertEquals(1, yukon.undoList.size());
    }

    @Test
    public void theSplashPictureShowsThenFadesOut()
    {
        Play.start("Yukon");
        ImageView splash = yukon.context.findViewById(R.id.brass_key_banner);
        // getCreatedFromResId shows the view was filled from the app's brass_key_banner drawable.
        assertEquals(com.elravo.yukongolddemo.R.drawable.brass_key_banner, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertTrue("fading", splash.isShown() && splash.getAnimation() != null);
        // After three seconds of looper time the fade is over and the banner view is gone from the
        // hierarchy.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(yukon.context.findViewById(R.id.brass_key_banner));
    }
}
