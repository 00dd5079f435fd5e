package com.elravo.yukonbase;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the cards of animStack that are still in dest, stacked from this view's top-left.
 */
public class CardAnim extends View
{
    public CardBase dest;
    public ArrayList<Card> animStack;

    public CardAnim(Context context)
    {
        super(context);
        setWillNotDraw(false);
    }

    public CardAnim(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isInEditMode())
            return;

        if (!yukon.cardsReady)
            return;

        int oldyOfs = yukon.yOfs;
        // yOfs is zeroed so the cards draw relative to this view. It is put back at the end.
        yukon.yOfs = 0;
        int y = 0;
        int lastIndex;
        boolean doCompress = (yukon.cardVSpacing == 0) && yukon.collapseCards;
        int ofs = yukon.cardVOffset;

        lastIndex = animStack.size() - 1;

        for (int i = 0; i <= lastIndex; i++)
        {
            // While compressing, every card but the last uses halfVOffset. Once set, ofs keeps
            // that value.
            if (doCompress && (i < lastIndex))
                ofs = yukon.halfVOffset;

            Card c = animStack.get(i);
            // A card that has left dest is skipped and takes no vertical space.
            if (dest.cards.contains(c))
            {
                // covered cards only need their top strip drawn, unless animating
                int visibleHeight = (i == lastIndex) || (yukon.animDuration > 0) ? yukon.cardHeight : Math.min(yukon.cardHeight, ofs + yukon.cornerRadius);
                c.ForceDraw(canvas, 0, y, visibleHeight);
                y += ofs;
            }
        }
        yukon.yOfs = oldyOfs;
    }
}
