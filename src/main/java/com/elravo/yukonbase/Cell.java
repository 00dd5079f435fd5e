/*
 * A holding pile for one card at a time, drawn in the top row. Its cards are always added face up
 * unless a face-up flag is passed, and static helpers total the cards and empty cells across
 * yukon.cells. A move out needs the cell to be selected and the top card to accept the
 * destination's top card; it then animates or transfers the card directly, records an undo item
 * and clears the selection.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class Cell extends CardBase {
	protected static Rect rectSrc = new Rect(0, 0, 0, 0);
	protected static Rect rectDest = new Rect();
	protected static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	/**
	 * Layout runs in the constructor, so yukon's size fields must already be set.
	 */
	public Cell(int cellPosition) {
		position = cellPosition;
		SetLocationAndSize();
	}
	
	public static int GetCardCount() {
		int cardCount = 0;
		for (int cellNum = 0; cellNum < yukon.cellCount; cellNum++)
			cardCount += yukon.cells[cellNum].cards.size();
		return cardCount;
	}
	
	public static int GetFreeCellCount() {
		int freeCellCount = 0;
		for (int cellNum = 0; cellNum < yukon.cellCount; cellNum++)
			if (yukon.cells[cellNum].cards.size() == 0)
				freeCellCount++;
		return freeCellCount;
	}
	
	@Override
	public void Add(Card card) {
		card.faceUp = true;
		cards.add(card);
	}

	public void Add(Card card, boolean faceUp) {
		card.faceUp = faceUp;
		cards.add(card);
	}

	@Override
	public void SetLocationAndSize() {
		int rightOffset = 0;		
		// Cells stay at the left for right-handed Yukon or for left-handed play of other games;
		// otherwise they shift right by tableauSpaces - 4 columns.
		if (!(yukon.handedness == yukon.Handedness.right && yukon.gameType == yukon.GameType.Yukon ||
			yukon.handedness == yukon.Handedness.left && yukon.gameType != yukon.GameType.Yukon))
			rightOffset = yukon.tableauSpaces - 4;		
		
		rect.left = yukon.cardMargin + (rightOffset + position) * (yukon.cardWidth + yukon.cardSpacing);
		rect.top = yukon.dp2px(6);
		rect.right = rect.left + yukon.cardWidth;
		rect.bottom = rect.top + yukon.cardHeight;
	}
	
	@Override
	public int Select(boolean selected, int x, int y) {
		Select(selected);
		
		// Selecting always picks the top card; an empty cell gives -1.
		if (selected)
			selectedCardIndex = cards.size() - 1;

		return selectedCardIndex;
	}
	
	/**
	 * When images are not scaled dynamically, the source rect matches the card size, so the bitmap
	 * is drawn at a 1:1 scale.
	 */
	protected void SetSrcRect() {
		if (yukon.dynamicallyScaleImages) {
			rectSrc.right = 112;
			rectSrc.bottom = 145;
		} else {
			rectSrc.right = yukon.cardWidth;
			rectSrc.bottom = yukon.cardHeight;
		}
	}
	
	@Override
	public void Draw(Canvas canvas, boolean selectable) {
		SetSrcRect();

		rectDest.left = rect.left;
		rectDest.top = yukon.yOfs + rect.top;
		rectDest.right = rectDest.left + yukon.cardWidth;
		rectDest.bottom = rectDest.top + yukon.cardHeight;

		canvas.drawBitmap(yukon.wasteImage, rectSrc, rectDest, paint);

		if (cards.size() > 0) {
			// The card beneath is drawn at rest so it shows while the top card is dragged by xDrag
			// and yDrag.
			if (cards.size() > 1)
				cards.get(cards.size() - 2).Draw(canvas, rect.left, rect.top);

			int left = rect.left;
			int top = rect.top;

			if (selected) {
				left += yukon.xDrag;
				top += yukon.yDrag;
			}

			cards.get(cards.size() - 1).Draw(canvas, left, top);

			if (selected)
				DrawSelected(canvas, left, top);
		}
	}

	@Override
	public boolean MoveStack(CardBase dest, ArrayList<UndoItem> undoItems) {
		boolean moved = false;
		// A null destination card means the destination is empty; CanMoveTo decides whether that
		// is allowed.
		Card destCard = (dest.cards.size() > 0) ? dest.cards.get(dest.cards.size() - 1) : null;
		int cardCount = cards.size();
		if (cardCount > 0) {
			if (selected) {
				if (cards.get(cardCount - 1).CanMoveTo(destCard)) {
					moved = true;
					if (yukon.animDuration > 0) {
						// Points selectedCardIndex at the top card so that AnimatedMove moves
						// exactly one card.
						selectedCardIndex = cardCount - 1;
						AnimatedMove(dest);
					} else {
						dest.cards.add(cards.get(cardCount - 1));
						cards.remove(cardCount - 1);
					}
					undoItems.add(new UndoItem(this, dest, 1, 1, FlipTopCard()));
					Select(false);
				}
			}
		}
		return moved;
	}
	
	@Override
	public boolean MoveCardToFoundation(Foundation dest, ArrayList<UndoItem> undoItems) {
		boolean moved = false;
		Card destCard = (dest.cards.size() > 0) ? dest.cards.get(dest.cards.size() - 1) : null;
		int cardCount = cards.size();
		if (cardCount > 0) {
			if (selected) {
				if (cards.get(cardCount - 1).CanMoveToFoundation(destCard)) {
					moved = true;
					if (yukon.animDuration > 0) {
						selectedCardIndex = cardCount - 1;
						AnimatedMove(dest);
					} else {
						dest.cards.add(cards.get(cardCount - 1));
						cards.remove(cardCount - 1);
					}
					undoItems.add(new UndoItem(this, dest, 1, 1, FlipTopCard()));
					Select(false);
				}
			}
		}
		return moved;
	}

	@Override
	public void MoveCards(UndoItem.UndoOp op, CardBase dest, int cardCount, boolean flipTopCardInSource) {
		// Pops the top card of dest on each pass, so several cards arrive in reverse order; the
		// loop stops taking cards once dest is empty.
		for (int i = 0; i < cardCount; i++) {
			int cardNum = dest.cards.size() - 1;
			if (cardNum >= 0) {
				cards.add(dest.cards.get(cardNum));
				dest.cards.remove(cardNum);
			}
		}
	}
}
