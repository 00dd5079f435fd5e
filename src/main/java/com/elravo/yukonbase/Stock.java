/*
 * Models the face-down draw pile. It places itself from shared layout values in yukon and draws
 * its top card, or an empty-pile image, with an optional count. It moves cards to the waste,
 * foundations and tableaus, pushing an UndoItem for each move. MoveCardsToWaste turns over groups
 * of Waste.CardsToMove() cards, and when the stock is empty it redeals the waste back; Hopeless
 * scans those same groups for a playable card. The static hopeless flag, text scratch objects and
 * rectangles are shared by all stock instances and subclasses.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class Stock extends CardBase {
	protected static String countText;
	private static final Rect rectSrc = new Rect();
	private static final Rect rectDest = new Rect();
	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG
			| Paint.DITHER_FLAG);
	/**
	 * Set by MoveCardsToWaste: cleared on each turn-over, and on a redeal set true when no card
	 * was played since the previous redeal. Hopeless starts from this value.
	 */
	public static boolean hopeless = false;
	protected static String turns = null;
	/**
	 * Scratch bounds: first measured on "00" to size the count's background box, then on the
	 * actual count text to centre it vertically.
	 */
	protected static Rect rectUnder = new Rect();
	protected static StringBuilder stockBuilder = new StringBuilder(16);
	
	protected int countX, countY;

	public Stock() {
		SetLocationAndSize();
	}

	/**
	 * Each card entering the stock is turned face down and snapped to the stock's corner, so
	 * callers need not do either.
	 */
	public void Add(Card c) {
		c.faceUp = false;
		cards.add(c);
		c.SetLocationAndSize(rect.left, rect.top);
	}

	/**
	 * Right-handed layouts put the stock over the last tableau column and others over the first;
	 * with 7 spaces, for example, it uses column 6.
	 */
	public void SetLocationAndSize() {
		int column = yukon.handedness == yukon.Handedness.right ? yukon.tableauSpaces - 1 : 0;
		rect.left = yukon.cardMargin + column * (yukon.cardWidth + yukon.cardSpacing);
		rect.top = yukon.dp2px(6);
		rect.right = rect.left + yukon.cardWidth;
		rect.bottom = rect.top + yukon.cardHeight;
	}

	/**
	 * Only right and bottom are written, so left and top stay at zero and the source is the
	 * bitmap's top-left region, fixed at 112 by 145 when images are scaled dynamically.
	 */
	private void SetSrcRect() {
		if (yukon.dynamicallyScaleImages) {
			rectSrc.right = 112;
			rectSrc.bottom = 145;
		} else {
			rectSrc.right = yukon.cardWidth;
			rectSrc.bottom = yukon.cardHeight;
		}
	}
	
	public void Draw(Canvas canvas, boolean selectable)
	{
		if (cards.size() == 0) {
			SetSrcRect();

			rectDest.left = rect.left;
			rectDest.top = yukon.yOfs + rect.top;
			rectDest.right = rectDest.left + yukon.cardWidth;
			rectDest.bottom = rectDest.top + yukon.cardHeight;

			// The crossed empty-stock image is used for these cases, which line up with cases
			// where MoveCardsToWaste does not redeal, such as Vegas Klondike once redeals reaches
			// klondikeStockCards - 1.
			if ((yukon.gameType == yukon.GameType.Canfield && yukon.canfieldStockCards == 1)
					|| (yukon.gameType == yukon.GameType.Golf)
					|| (yukon.gameType == yukon.GameType.Klondike && yukon.vegas
							&& yukon.redeals >= yukon.klondikeStockCards - 1)
					|| (yukon.gameType == yukon.GameType.FortyThieves)
					|| (yukon.gameType == yukon.GameType.Scorpion)
					|| (yukon.gameType == yukon.GameType.Spider)
					|| (yukon.gameType == yukon.GameType.TriPeaks)) {
				canvas.drawBitmap(yukon.stockXImage, rectSrc, rectDest, paint);
			} else {
				canvas.drawBitmap(yukon.stockImage, rectSrc, rectDest, paint);
			}
		} else {
			cards.get(cards.size() - 1).Draw(canvas, rect.left, rect.top);
			if (yukon.showCardCount)
				DrawCardCount(canvas);
		}
	}
	
	public void DrawCardCount(Canvas canvas) {
		DrawCardCount(canvas, cards.size());
	}
	
	public void DrawCardCount(Canvas canvas, int count)
	{
		// the text bounds of "00" are measured again on every call
		int textBuffer, cx, cy;
		Paint pen = (yukon.dialogTheme == 3) ? yukon.whitePen : yukon.blackPen;
		int halfTextSize = Math.round(pen.getTextSize() / 2);
		pen.getTextBounds("00", 0, 2, rectUnder);
		stockBuilder.setLength(0);
		stockBuilder.append(count);
		countText = stockBuilder.toString();
		// The count is centred on the stock unless high visibility is on. Otherwise it is anchored
		// at the workspace's bottom-right, shifted past a left button bar in landscape or above a
		// bottom bar in portrait.
		if (yukon.showCardCountOnStock && !yukon.highVisibility) {
			textBuffer = Math.round(pen.getTextSize() / 3);
			cx = rect.left + (rect.width() / 2);
			cy = yukon.yOfs + rect.top + (rect.height() / 2);
		}
		else {
			textBuffer = Math.round(pen.getTextSize() / 2.5f);
			// Keeps the right edge of the padded background box one pixel inside the workspace:
			// half the "00" width plus both paddings.
			cx = yukon.workspaceWidth - (rectUnder.width() / 2)
					- textBuffer - textBuffer - 1;
			if (yukon.landscape
					&& yukon.buttonBarSideLand == yukon.Handedness.left)
				cx += MainRelativeLayout.buttonBarWidth;
			cy = yukon.workspaceHeight - (rectUnder.height() / 2)
					- halfTextSize - halfTextSize;
			if (!yukon.landscape
					&& yukon.buttonBarSidePort == yukon.ButtonSide.bottom)
				cy -= MainRelativeLayout.buttonBarHeight;
		}
		DrawCardCount(canvas, cx, cy, pen, textBuffer, halfTextSize, count);
	}

	/**
	 * Nothing is drawn for an empty stock, whatever count is passed. The box is sized from the
	 * "00" bounds before rectUnder is re-measured for the real text, so that order must hold. The
	 * shared pen's alignment is restored to LEFT afterwards.
	 */
	protected void DrawCardCount(Canvas canvas, int x, int y, Paint pen, int xslop, int yslop, int numCards) {
		if (cards.size() != 0) {
			stockBuilder.setLength(0);
			stockBuilder.append(numCards);
			countText = stockBuilder.toString();
			MainRelativeLayout.DrawScoreGradient(canvas,
					x - (rectUnder.width() / 2) - xslop,
					y - (rectUnder.height() / 2) - yslop,
					x + (rectUnder.width() / 2) + xslop,
					y + (rectUnder.height() / 2) + yslop);
			pen.getTextBounds(countText, 0, countText.length(), rectUnder);
			pen.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(countText, x, y + rectUnder.height() / 2f, pen);
			pen.setTextAlign(Paint.Align.LEFT);
		}
	}

	/**
	 * Returns the stored flag unless stock scanning is on and at least one redeal happened. In
	 * that case each card that could surface is briefly turned face up and tested against the
	 * tableaus and every foundation, stopping at the first playable card.
	 */
	public boolean Hopeless(Waste waste) {
		boolean hopeless = Stock.hopeless;
		if (yukon.scanStockAndWaste && yukon.redeals > 0) {
			// check the cards that can be turned over from the stock
			int cardsToMove = Waste.CardsToMove();
			hopeless = true;
			// Walks down from the first group's top; for example, 7 cards turned 3 at a time tests
			// indexes 4 and 1, leaving i at -2.
			int i = cards.size() - cardsToMove;
			while (hopeless && i >= 0) {
				// check the top card of every group dealt from the stock
				Card card = cards.get(i);
				card.faceUp = true;
				hopeless = !yukon.FindAllTableauMoves(this, i, true, false);
				for (int j = 0; hopeless && j < yukon.foundationCount; j++)
					hopeless = !card.CanMoveToFoundation(yukon.foundations[j]
							.GetTopCard());
				card.faceUp = false;
				i -= cardsToMove;
			}
			// An i above -cardsToMove means a short bottom group is untested, so index 0 is
			// checked. With 6 cards in threes, i ends at -3 and index 0 was already tested.
			if (hopeless && i > -cardsToMove) {
				// check the bottom card of the stock
				Card card = cards.get(0);
				card.faceUp = true;
				hopeless = !yukon.FindAllTableauMoves(this, 0, true, false);
				for (int j = 0; hopeless && j < yukon.foundationCount; j++)
					hopeless = !card.CanMoveToFoundation(yukon.foundations[j]
							.GetTopCard());
				card.faceUp = false;
			}
			if (hopeless && waste != null) {
				// Lists the waste bottom to top, followed by the stock top to bottom with stock
				// cards turned face up.
				CardBase combinedWasteAndStock = new CardBase();
				for (i = 0; i < waste.cards.size(); i++)
					combinedWasteAndStock.cards.add(waste.cards.get(i));
				for (i = (cards.size() - 1); i >= 0; i--) {
					Card card = cards.get(i);
					card.faceUp = true;
					combinedWasteAndStock.cards.add(card);
				}
				// Tests indexes cardsToMove-1, 2*cardsToMove-1 and so on; for example, 8 cards in
				// threes tests 2 and 5, leaving i at 8.
				for (i = cardsToMove - 1; hopeless
						&& i < combinedWasteAndStock.cards.size(); i += cardsToMove) {
					// check the top card of every group in the combined waste + stock
					if (i < combinedWasteAndStock.cards.size()) {
						hopeless = !yukon.FindAllTableauMoves(
								combinedWasteAndStock, i, true, false);
						Card card = combinedWasteAndStock.cards.get(i);
						for (int j = 0; hopeless && j < yukon.foundationCount; j++)
							hopeless = !card
									.CanMoveToFoundation(yukon.foundations[j]
											.GetTopCard());
					}
				}
				// With i past the end, the final card, which ends a short last group, is tested
				// too; in the 8-card example that is index 7.
				if (hopeless && i >= combinedWasteAndStock.cards.size() && combinedWasteAndStock.cards.size() > 0) {
					// check the last card of the combined waste + stock
					Card card = combinedWasteAndStock.cards
							.get(combinedWasteAndStock.cards.size() - 1);
					hopeless = !yukon.FindAllTableauMoves(combinedWasteAndStock,
							combinedWasteAndStock.cards.size() - 1, true, false);
					for (int j = 0; hopeless && j < yukon.foundationCount; j++)
						hopeless = !card.CanMoveToFoundation(yukon.foundations[j]
								.GetTopCard());
				}
				// Only stock cards are turned back face down, since waste cards were not flipped
				// here.
				for (i = (cards.size() - 1); i >= 0; i--) {
					Card card = cards.get(i);
					card.faceUp = false;
				}
			}
		}
		return hopeless;
	}
	
	/**
	 * Turns over up to cardsToMove top cards one at a time, and i ends as the number moved. For
	 * example, 3 to move from 2 cards gives 2, and from 5 cards gives 3.
	 */
	public void MoveCardsToWaste(Waste waste, ArrayList<UndoItem> undoStack) {
		if (cards.size() > 0) {
			int cardsToMove = Waste.CardsToMove();
			int i = 0;
			for (i = 0; i < cardsToMove - 1 && cards.size() > 0; i++) {
				waste.Add(cards.get(cards.size() - 1));
				cards.remove(cards.size() - 1);
			}
			if (cards.size() > 0) {
				i++;
				waste.Add(cards.get(cards.size() - 1));
				cards.remove(cards.size() - 1);
			}
			undoStack.add(new UndoItem(this, waste, i, 1, false));
			if (yukon.handedness == yukon.Handedness.left && cardsToMove == 3)
				waste.SetLocationAndSize();
			hopeless = false;
		} else if (((yukon.gameType == yukon.GameType.Canfield && yukon.canfieldStockCards == 3) || (yukon.gameType == yukon.GameType.Klondike && (!yukon.vegas || yukon.redeals < yukon.klondikeStockCards - 1))) || (yukon.gameType == yukon.GameType.DoubleKlondike)) {
			// a redeal without any card played since the last one means no progress
			hopeless = !yukon.cardPlayed;
			// Reset so the next redeal can tell whether any card was played in between.
			yukon.cardPlayed = false;
			// Popping the waste from its top and appending to the stock reverses it, so the
			// waste's bottom card becomes the stock's top again.
			int size = waste.cards.size();
			while (waste.cards.size() > 0) {
				Add(waste.cards.get(waste.cards.size() - 1));
				waste.cards.remove(waste.cards.size() - 1);
			}
			undoStack.add(new UndoItem(waste, this, size, 1, false));
			// Counted after the move; in Vegas Klondike, both Draw and the redeal condition
			// compare this with klondikeStockCards - 1.
			yukon.redeals++;
		}
	}

	@Override
	public boolean MoveCardToFoundation(Foundation foundation,
			ArrayList<UndoItem> undoStack) {
		// Only the top card moves. An empty stock returns false and records no undo.
		int size = cards.size();
		boolean ret = false;
		if (size > 0) {
			ret = true;
			if (yukon.animDuration > 0) {
				// AnimatedMove reads selectedCardIndex to pick the card, so it is set to the top
				// index only for the call and reset to -1 after.
				selectedCardIndex = size - 1;
				AnimatedMove(foundation);
				selectedCardIndex = -1;
			} else {
				foundation.Add(cards.get(size - 1));
				cards.remove(size - 1);
			}
			undoStack.add(new UndoItem(this, foundation, 1, 1,
					true));
		}
		return ret;
	}

	/**
	 * Deals one top card to each tableau from the left until tableaus or cards run out. Each move
	 * gets its own UndoItem carrying cardsPerDeal, 3 for Scorpion and 10 otherwise.
	 */
	public void DealCardsToTableaus(ArrayList<UndoItem> undoStack) {
		int tableaus_to_deal_to = yukon.tableauSpaces;
		int cardsPerDeal = 10;
		if (yukon.gameType == yukon.GameType.Scorpion)
			cardsPerDeal = 3;
		for (int i = 0; i < tableaus_to_deal_to && cards.size() > 0; i++) {
			if (yukon.animDuration > 0) {
				selectedCardIndex = cards.size() - 1;
				Card card = cards.get(selectedCardIndex);
				// Snapped to the stock's corner so the animation starts from the stock.
				card.SetLocationAndSize(rect.left, rect.top);
				AnimatedMove(yukon.tableaus[i]);
				selectedCardIndex = -1;
			} else {
				yukon.tableaus[i].Add(cards.get(cards.size() - 1));
				cards.remove(cards.size() - 1);
			}
			undoStack.add(new UndoItem(this, yukon.tableaus[i], 1,
					cardsPerDeal, true));
		}
	}

	/**
	 * Pulls up to numCards from the top of source, stopping quietly if source runs out. Add turns
	 * each card face down, and op and flipped are not used.
	 */
	@Override
	public void MoveCards(UndoItem.UndoOp op, CardBase source,
			int numCards, boolean flipped) {
		for (int i = 0; i < numCards; i++) {
			int cardIndex = source.cards.size() - 1;
			if (cardIndex >= 0) {
				Add(source.cards.get(cardIndex));
				source.cards.remove(cardIndex);
			}
		}
	}

}
