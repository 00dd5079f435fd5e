package com.elravo.yukonbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.elravo.yukongolddemo.YukonGame;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: starts the game with chosen preferences and plays it by touch, as a user would.
 */
public class Play
{
    public static SharedPreferences prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("yukonPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Starts YukonGame on a new deal of the given game, without animations; more preferences may
     * be set before.
     */
    public static ActivityController<YukonGame> start(String gameType)
    {
        prefs().edit().putString("gameType", gameType).putInt("animMultiplier", 0).putInt("animDuration", 0)
                .putBoolean("restoreGame", false).commit();
        ActivityController<YukonGame> c = Robolectric.buildActivity(YukonGame.class).setup();
        draw();
        return c;
    }

    /** Draws the table, which places every card's rect, and returns the picture. */
    public static Bitmap draw()
    {
        View main = yukon.context.findViewById(R.id.main);
        Bitmap b = Bitmap.createBitmap(Math.max(1, main.getWidth()), Math.max(1, main.getHeight()), Bitmap.Config.ARGB_8888);
        main.draw(new Canvas(b));
        return b;
    }

    static void touch(int action, int x, int y)
    {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y + yukon.yOfs, 0);
        yukon.context.findViewById(R.id.main).dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on the card (or empty slot) at play-area point (x, y). */
    public static void tap(int x, int y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
        draw();
    }

    public static void tap(Card c)
    {
        tap(c.rect.centerX(), c.rect.top + yukon.dp2px(4));
    }

    /** Drags from one play-area point to another, drawing the table after each move as a device does. */
    public static void drag(int x, int y, int toX, int toY)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        draw();
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        draw();
        touch(MotionEvent.ACTION_UP, toX, toY);
        ShadowLooper.idleMainLooper();
        draw();
    }

    public static void drag(Card c, CardBase dest)
    {
        Card top = dest.GetTopCard();
        int toX = dest.rect.centerX(), toY = top != null ? top.rect.centerY() : dest.rect.top + yukon.cardHeight / 2;
        drag(c.rect.centerX(), c.rect.top + yukon.dp2px(4), toX, toY);
    }

    public static void click(int id)
    {
        yukon.context.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        draw();
    }

    /** A card named by rank and suit, e.g. "QH", "TS", "AD"; a leading '-' makes it face down. */
    public static Card card(String name)
    {
        boolean down = name.startsWith("-");
        String s = down ? name.substring(1) : name;
        return new Card(Card.Suit.values()["SCHD".indexOf(s.charAt(1))], Card.Rank.values()["A23456789TJQK".indexOf(s.charAt(0))], !down);
    }

    /** Lays a pile out anew, bottom card first (e.g. "-4S 9H"; "" empties it), then draws the table. */
    public static void lay(CardBase pile, String cards)
    {
        pile.cards.clear();
        for (String name : cards.trim().split("\\s+"))
            if (name.length() > 0) pile.cards.add(card(name));
        draw();
    }

    /** A pile's cards in lay's notation, bottom card first. */
    public static String names(CardBase pile)
    {
        StringBuilder sb = new StringBuilder();
        for (Card c : pile.cards)
            sb.append(sb.length() > 0 ? " " : "").append(c.faceUp ? "" : "-")
                    .append("A23456789TJQK".charAt(c.rank.ordinal())).append("SCHD".charAt(c.suit.ordinal()));
        return sb.toString();
    }
}
