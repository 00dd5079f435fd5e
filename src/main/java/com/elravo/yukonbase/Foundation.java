/*
 * Models a foundation pile: cards added to it are turned face up, only its top card can be
 * selected, and it moves one card at a time. Its on-screen slot is computed from the shared yukon
 * layout values for the current game and handedness. DrawBase paints the empty-slot image under
 * the pile, and Draw then paints the cards over it, shifted by the drag offset while selected.
 * Moves record a one-card undo item, and MoveCards reapplies a recorded flip on redo.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elravo.yukonbase.yukon.GameType;
import com.elravo.yukonbase.yukon.Handedness;

import java.util.ArrayList;

public class Foundation extends CardBase
{
	private static Rect rectSrc = new Rect(0, 0, 0, 0);
	private static Rect rectDest = new Rect();
	private static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	public static int GetCardCount()
	{
		int total = 0;
		// Counts cards across the first foundationCount piles in yukon.foundations.
		for (int i=0; i<yukon.foundationCount; i++) total += yukon.foundations[i].cards.size();
		return total;
	}
	
	public void Add(Card c)
	{
		c.faceUp = true;
		this.cards.add(c);
	}
	
	public int Select(boolean selected, int x, int y)
	{
		Select(selected);
		// The top card is always the selection, whatever point was touched.
		if (selected)  selectedCardIndex = this.cards.size() - 1;
		return selectedCardIndex;
	}

	public Foundation(int index)
	{
		super();
		position = index;
		SetLocationAndSize();
	}
	
	public void SetLocationAndSize()
	{
		int offset;
		if (yukon.gameType == GameType.Golf || yukon.gameType == GameType.TriPeaks) 
		{
			// Golf and TriPeaks put this pile at column tableauSpaces - 2 for right-handed play or
			// at column 1 for left-handed play.
			if (yukon.handedness == Handedness.right) offset = yukon.tableauSpaces - 2;
			else offset = 1;
		}
		else if ((yukon.handedness == Handedness.right && (yukon.gameType == GameType.Yukon || yukon.gameType == GameType.DoubleYukon)) ||
			(yukon.handedness == Handedness.left && yukon.gameType != GameType.Yukon && yukon.gameType != GameType.DoubleYukon))
		{
			// Right-handed Yukon variants and left-handed other games pin the piles to the right
			// edge: with 7 spaces and 4 foundations, position 2 lands in column 5.
			if (yukon.gameType == GameType.DoubleKlondike) offset = yukon.tableauSpaces - 5;
			else offset = yukon.tableauSpaces - yukon.foundationCount;
		}
		else offset = 0;

		if (yukon.gameType == GameType.DoubleKlondike)
		{
			// DoubleKlondike steps piles by three quarters of a column so they overlap;
			// left-handed play shifts them left by a third of a card less one spacing.
			rect.left = yukon.cardMargin + (int)((position + offset) * (yukon.cardWidth + yukon.cardSpacing) * 0.75);
			if (yukon.handedness == Handedness.left) rect.left -= yukon.cardWidth / 3 - yukon.cardSpacing;
		}
		else rect.left = yukon.cardMargin + (position + offset) * (yukon.cardWidth + yukon.cardSpacing);
		rect.top = yukon.dp2px(6);
		rect.right = rect.left + yukon.cardWidth;
		rect.bottom = rect.top + yukon.cardHeight;
	}
	
    private void SetSrcRect()
    {
    	if (yukon.dynamicallyScaleImages)
    	{
    		rectSrc.right = 112;
    		rectSrc.bottom = 145;
    	}
    	else
    	{
			rectSrc.right = yukon.cardWidth;
			rectSrc.bottom = yukon.cardHeight;
    	}
    }

	public void DrawBase(Canvas canvas)
	{
		// The base shows when the pile is empty, when its only card is lifted for a drag, or
		// during an animation that may uncover it.
		if (this.cards.size() == 0 || (this.cards.size() == 1 && selected) || yukon.animDuration > 0)
		{
			SetSrcRect();
			
			rectDest.left = rect.left;
			rectDest.top = rect.top + yukon.yOfs;
			rectDest.right = rectDest.left + yukon.cardWidth;
			rectDest.bottom = rectDest.top + yukon.cardHeight;

			if (yukon.gameType == GameType.DoubleKlondike && position > 0)
			{
				canvas.save();
				// Later DoubleKlondike piles skip their left quarter, which the previous
				// overlapping pile covers.
				canvas.clipRect(rectDest.left + yukon.cardWidth / 4, rectDest.top, rectDest.right, rectDest.bottom);
			}
			if (yukon.gameType == GameType.Canfield)
				canvas.drawBitmap(yukon.canfieldBaseImages[yukon.canfieldBaseRank], rectSrc, rectDest, paint);
			else if (yukon.gameType == GameType.Golf || yukon.gameType == GameType.Scorpion || yukon.gameType == GameType.Spider || yukon.gameType == GameType.TriPeaks)
				canvas.drawBitmap(yukon.stockImage, rectSrc, rectDest, paint);
			else 
				canvas.drawBitmap(yukon.foundationImage, rectSrc, rectDest, paint);
			if (yukon.gameType == GameType.DoubleKlondike && position > 0) canvas.restore();
		}
	}

	public void Draw(Canvas canvas, boolean selectable)
	{
		int x, y;

		if (this.cards.size() > 0)
		{
			// While the top card is lifted or animating, the card under it is drawn at rest so the
			// pile does not look empty.
			if ((this.selected || yukon.animDuration > 0) && this.cards.size() > 1)
			{
				Card c = this.cards.get(this.cards.size() - 2);
				c.Draw(canvas, rect.left, rect.top);
			}
			x = rect.left;
			y = rect.top;
			if (this.selected)
			{
				x += yukon.xDrag;
				y += yukon.yDrag;
			}
			Card topCard = this.GetTopVisibleCard();
			if (topCard != null)
				topCard.Draw(canvas, x, y);
			if (this.selected)
			{
				this.DrawSelected(canvas, x, y);
			}
		}
	}

	/**
	 * Moves this foundation's top card onto dest if this foundation is selected and its top card
	 * CanMoveTo dest's top card (null when dest is empty). The undo item records this
	 * foundation as the origin of one card.
	 */
	public boolean MoveStack(CardBase dest, ArrayList<UndoItem> undo)
	{
		Card targetCard = null;
		int size = dest.cards.size();
		if (size > 0) targetCard = dest.cards.get(dest.cards.size() - 1);

		if (this.cards.size() > 0 && this.selected && this.cards.get(this.cards.size() - 1).CanMoveTo(targetCard))
		{
			if (yukon.animDuration > 0)
			{
				// Points the selection at the top card so AnimatedMove moves just that card.
				selectedCardIndex = this.cards.size() - 1;
				AnimatedMove(dest);
			}
			else 
			{
				dest.cards.add(this.cards.get(this.cards.size() - 1));
				this.cards.remove(this.cards.size() - 1);
			}

			// You have to pass the CORRECT card count to the Undo stack or Redo will fail!  
			undo.add(new UndoItem(this, dest, 1, 1, false));
			Select(false);
			return true;
		}
		return false;
	}
	
	public void MoveCards(UndoItem.UndoOp undoOp, CardBase target, int cardCount, boolean flipped)
	{
		int i;

		super.MoveCards(undoOp, target, cardCount, flipped);

		// On redo, reapply the recorded flip: toggle the new top card of the tableau or cell (the
		// Canfield reserve), or for Stock turn this foundation's top card face up.
		if (undoOp == UndoItem.UndoOp.Redo && flipped)
		{
			if (target instanceof Tableau || target instanceof Cell)
			{
				i = target.cards.size() - 1;
				if (i >= 0) target.cards.get(i).faceUp = !target.cards.get(i).faceUp;
			}
			else if (target instanceof Stock)
			{
				i = this.cards.size() - 1;
				if (i >= 0) this.cards.get(i).faceUp = true;
			}
		}
		// Leaves the pile unselected after an undo or redo move.
		Select(false);
	}

}
