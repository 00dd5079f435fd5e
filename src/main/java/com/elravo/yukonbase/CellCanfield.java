/*
 * A Canfield variant of the cell that sits in the second row and holds a fanned column, where any
 * face-up card can be picked and dragged along with the cards above it. Drawing lays out the cards
 * below the selection as a fan, offsets the selected run by the drag distance and stretches
 * rect.bottom to the last card so hit tests cover the whole fan. Undo and redo adjust face-up
 * flags around the inherited move and then deselect.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;

public class CellCanfield extends Cell {

	public CellCanfield(int cellPosition) {
		super(cellPosition);
	}

	@Override
	public void SetLocationAndSize() {
		// Uses column 5 for right-handed play and column 1 otherwise, placed below the first card
		// row.
		int leftColumn = yukon.handedness == yukon.Handedness.right ? 5 : 1;

		rect.left = yukon.cardMargin + leftColumn * (yukon.cardWidth + yukon.cardSpacing);
		rect.top =  yukon.cardHeight + yukon.dp2px(12);
		rect.right = rect.left + yukon.cardWidth;
		rect.bottom = rect.top + yukon.cardHeight;
	}

	@Override
	public int Select(boolean selected, int x, int y) {
		Select(selected);
		
		selectedCardIndex = -1;
		if (selected) {
			int cardCount = cards.size();
			// Checks from the top down so overlapping cards resolve to the card visually in front;
			// face-down cards are ignored.
			for (int i = cardCount - 1; i >= 0; i--) {
				if (cards.get(i).faceUp) {
					if (cards.get(i).rect.contains(x, y)) {
						selectedCardIndex = i;
						break;
					}
				}
			}
		}
		
		return selectedCardIndex;
	}
	
	@Override
	public void Draw(Canvas canvas, boolean selectable) {
		int cardCount = cards.size();

		// The empty placeholder also shows when the only card is being dragged away.
		if (cardCount == 0 || (cardCount == 1 && selected)) {
			SetSrcRect();
			rectDest.left = rect.left;
			rectDest.top = yukon.yOfs + rect.top;
			rectDest.right = rectDest.left + yukon.cardWidth;
			rectDest.bottom = rectDest.top + yukon.cardHeight;
			canvas.drawBitmap(yukon.stockXImage, rectSrc, rectDest, paint);
		}

		int selectedIndex = selectedCardIndex;
		// With no selection, every card is treated as resting.
		if (selectedIndex < 0 || selectedIndex > cardCount)
			selectedIndex = cardCount;

		int top = rect.top;
		int lastCardIndex = selectedIndex - 1;
		int i = 0;
		while (i < selectedIndex) {
			// Face-down cards are packed more tightly unless threeDown is set. Cards covered by
			// the next one are clipped to the visible strip plus the corner radius, but only when
			// no animation runs.
			int yOffset = (cards.get(i).faceUp || yukon.threeDown) ? Tableau.cardVOffset : Tableau.smallVOffset;
			cards.get(i).Draw(
					canvas,
					yukon.threeDown,
					rect.left, top,
						((i != lastCardIndex && yukon.animDuration <= 0)) ? 
							Math.min(yukon.cardHeight, yukon.cornerRadius + yOffset) 
							: yukon.cardHeight);
			top += yOffset;
			i++;
		}

		if (i < cardCount) {
			int yOffset = Tableau.cardVOffset;
			int left = rect.left + yukon.xDrag;
			top += yukon.yDrag;
			for (; i < cardCount; i++, top += yOffset)
				cards.get(i).Draw(
					canvas, 
					left, top, 
						((i != cardCount - 1 && yukon.animDuration <= 0))
							? Math.min(yukon.cardHeight, yukon.cornerRadius + yOffset)
							: yukon.cardHeight);
		}

		// Keeps rect.bottom at the last card so HitTest covers the whole fan.
		if (cardCount > 0)
			rect.bottom = cards.get(cardCount - 1).rect.bottom;
		else
			rect.bottom = rect.top + yukon.cardHeight;

		if (selectable && selected) {
			if (selectedCardIndex >= 0 && selectedCardIndex < cardCount) {
				rectSelect.left = cards.get(selectedCardIndex).rect.left + 1;
				rectSelect.top = yukon.yOfs + cards.get(selectedCardIndex).rect.top + 1;
				rectSelect.right = cards.get(selectedCardIndex).rect.left + yukon.cardWidth - 1;
				// The outline runs from the selected card down to the pile bottom, so it frames
				// the whole dragged run.
				rectSelect.bottom = yukon.yOfs + rect.bottom - 1;
				canvas.drawRoundRect(rectSelect, (float) yukon.cardWidth / 18.0f - 1.0f, (float) yukon.cardWidth / 18.0f - 1.0f, yukon.yellowPen);
			}
		}
	}
	
	@Override
	public void MoveCards(UndoItem.UndoOp op, CardBase dest, int cardCount, boolean flipTopCardInSource) {
		// On undo, the source's top card is flipped back if the original move turned it face up.
		if (op == UndoItem.UndoOp.Undo) {
			if (flipTopCardInSource && cards.size() > 0)
				cards.get(cards.size() - 1).faceUp = !cards.get(cards.size() - 1).faceUp;
		}
		else if (op == UndoItem.UndoOp.Redo) {
			if ((dest instanceof Stock) && dest.cards.size() > 0)
				dest.cards.get(dest.cards.size() - 1).faceUp = true;
		}

		super.MoveCards(op, dest, cardCount, flipTopCardInSource);

		// On redo, the destination's new top card is flipped again to repeat the original flip.
		if (op == UndoItem.UndoOp.Redo) {
			if ((dest instanceof Tableau || dest instanceof Cell) 
				&& flipTopCardInSource 
				&& dest.cards.size() > 0)
				dest.cards.get(dest.cards.size() - 1).faceUp = !dest.cards.get(dest.cards.size() - 1).faceUp;
		}
		
		Select(false);
	}
}
