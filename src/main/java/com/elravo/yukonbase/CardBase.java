/*
 * Shared base for card piles. It holds a pile's cards from bottom to top, its screen rect and its
 * selection state, and gives subclasses default hooks for layout, hit testing, drawing and moves,
 * mostly no-ops or permissive answers. A move either transfers cards directly or goes through
 * AnimatedMove, which appends the selected run to the destination, hides it, and flies a temporary
 * view from source to destination before showing the cards again. Select(false) also clears
 * yukon.selectedBase, so the pile and the global selection are reset together. MoveCards pulls
 * cards back into this pile from another one for undo and redo.
 */
package com.elravo.yukonbase;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class CardBase {
	
	/**
	 * Index 0 is the bottom card and the last index is the top card.
	 */
	public ArrayList<Card> cards = new ArrayList<Card>(104);
	public boolean selected = false;
	/**
	 * A value of -1 means no card is selected; otherwise it is the index of the first card of the
	 * selected run, which AnimatedMove moves along with every card above it.
	 */
	public int selectedCardIndex = -1;
	public int position = 0;
	public Rect rect = new Rect();

	/**
	 * Static scratch rectangle shared by every pile's selection outline; each draw overwrites its
	 * values.
	 */
	protected static RectF rectSelect = new RectF();

	public void SetLocationAndSize() {}

	public boolean HitTest(int x, int y) {
		return rect.contains(x, y);
	}
	
	public Card GetTopCard() {
		Card card = null;
		if (cards.size() > 0)
			card = cards.get(cards.size() - 1);
		return card;
	}

	/**
	 * Scans from the top down and returns the first visible card, or null if the pile is empty or
	 * every card is hidden.
	 */
	protected Card GetTopVisibleCard() {
		Card card = null;
		int cardCount = cards.size();
		if (cardCount > 0) {
			for (int c = cardCount - 1; c >= 0; c--) {
				if (cards.get(c).visible) {
					card = cards.get(c);
					break;
				}
			}
		}
		return card;
	}

	/**
	 * Matches by identity and returns the card directly beneath the given one; returns null if
	 * that card is the bottom card or is not in this pile.
	 */
	protected Card GetTopBaseCard(Card card) {
		Card base = null;
		int baseCardIndex = 0;
		int cardCount = cards.size();
		for (int i = 0; i < cardCount; i++) {
			if (cards.get(i) == card) {
				if (i != 0) {
					baseCardIndex = i - 1;
					base = cards.get(baseCardIndex);
				}
				break;
			}
		}
		return base;
	}
	
	public boolean TopCardMovable() {
		return true;
	}
	
	/**
	 * Counts from the bottom and stops at the first invisible card, so cards hidden while in
	 * flight and anything above them are not counted; for example [down, up, up-hidden] gives 1.
	 */
	protected int GetFaceUpCardCount() {
		int faceUpCardCount = 0;
		int cardCount = cards.size();
		for (int i = 0; i < cardCount; i++) {
			if (!cards.get(i).visible)
				break;
			if (cards.get(i).faceUp)
				faceUpCardCount++;
		}
		return faceUpCardCount;
	}

	/**
	 * The loop runs to the end, but only the first face-up index is kept; the result is -1 if no
	 * card is face up.
	 */
	public int GetFirstFaceUpCardIndex() {
		int faceUpCardIndex = -1;
		int cardCount = cards.size();
		if (cardCount > 0) {
			for (int i = 0; i < cardCount; i++) {
				if (faceUpCardIndex == -1 && cards.get(i).faceUp)
					faceUpCardIndex = i;
			}
		}
		return faceUpCardIndex;
	}

	/**
	 * Layout is recomputed because some piles size their rect from their contents.
	 */
	public void Clear() {
		cards.clear();
		selected = false;
		SetLocationAndSize();
	}

	public int Select(boolean selected, int x, int y) { return 0; }

	public int Select(boolean selected) {
		this.selected = selected;
		
		if (!selected) {
			selectedCardIndex = -1;
			yukon.selectedBase = null;
		}
		else
			selectedCardIndex = -1;

		yukon.yellowPen.setAlpha(128);
		
		return selectedCardIndex;
	}

	/**
	 * The outline is inset by one pixel and shifted down by yOfs; its corner radius is
	 * cardWidth/18 - 1, so a 90 px card gives a 4 px radius.
	 */
	protected void DrawSelected(Canvas canvas, int left, int top) {
		rectSelect.left = left + 1;
		rectSelect.top = top + yukon.yOfs + 1;
		rectSelect.right = left + yukon.cardWidth - 1;
		rectSelect.bottom = top + yukon.yOfs + yukon.cardHeight - 1;
		canvas.drawRoundRect(rectSelect, (float)yukon.cardWidth / 18.0f - 1.0f, (float)yukon.cardWidth / 18.0f - 1.0f, yukon.yellowPen);
	}

	public boolean StackInOrderWithFreeCells(boolean moveToEmpty, int selectedIndex) {
		return true;
	}

	public boolean SpiderStackInOrder(int index) {
		return true;
	}

	/**
	 * Needs a valid selectedCardIndex. The run is marked hidden and face up and is added to dest
	 * at once, so the game state is already updated while the animation plays. The source cards
	 * are removed only after AnimateStack, because it reads cards.get(selectedCardIndex) to find
	 * the start position.
	 */
	protected void AnimatedMove(CardBase dest) {
		ArrayList<Card> movingCards = new ArrayList<Card>();
		int cardCount = cards.size();
		for (int i = selectedCardIndex; i < cardCount; i++) {
			Card card = cards.get(i);
			card.visible = false;
			card.faceUp = true;
			dest.cards.add(card);
			movingCards.add(card);
		}

		AnimateStack(dest, movingCards);

		if (cardCount > selectedCardIndex)
			cards.subList(selectedCardIndex, cardCount).clear();
	}

	private void AnimateStack(final CardBase dest, ArrayList<Card> cardStack) {
		final CardAnim anim = new CardAnim(yukon.context);
		anim.animStack = cardStack;
		anim.dest = dest;

		// Honeycomb can set the view position directly; older platforms use zero-duration
		// animators from the nineoldandroids library to place it.
		if (yukon.isHoneycomb) {
			anim.setX(cards.get(selectedCardIndex).rect.left);
			anim.setY(yukon.yOfs + cards.get(selectedCardIndex).rect.top);
		} else {
			ObjectAnimator xAnim = ObjectAnimator.ofFloat(anim, "x", cards.get(selectedCardIndex).rect.left).setDuration(0);
			ObjectAnimator yAnim = ObjectAnimator.ofFloat(anim, "y", yukon.yOfs + cards.get(selectedCardIndex).rect.top).setDuration(0);
			AnimatorSet firstPosition = new AnimatorSet();
			firstPosition.play(xAnim).with(yAnim);
			firstPosition.start();
		}

		final MainRelativeLayout v = yukon.context.findViewById(R.id.main);

		// Sizes the flying view to the part of the pile below the selected card; with rect top
		// 100, height 300 and card top 250, the height is 150. A value of zero or less falls back
		// to the full pile height.
		int dynamicYDim = rect.height() - (cards.get(selectedCardIndex).rect.top - rect.top);
		if (dynamicYDim <= 0)
			dynamicYDim = rect.height();
		v.addView(anim, 0, new ViewGroup.LayoutParams(rect.width(), dynamicYDim));

		final ObjectAnimator hide;

		float xEnd = dest.rect.left;
		float yEnd = yukon.yOfs + dest.rect.top;
		// The moving cards are already in dest, so GetTopBaseCard returns the card they land on.
		// On a Tableau the landing y sits below that card by a half or a full vertical offset.
		Card destTopCard = dest.GetTopBaseCard(cardStack.get(0));
		if (dest instanceof Tableau && destTopCard != null)
			yEnd = yukon.yOfs + destTopCard.rect.top + (Tableau.autoSpacing && dest.GetFaceUpCardCount() > 1 ? Tableau.halfVOffset : yukon.cardVOffset);
		// Staggers moves that run at the same time: the third card in flight with animDelay 50
		// starts after 100 ms. The counter goes back down in End.
		int currentDelay = yukon.cardsInFlight.getAndIncrement() * yukon.animDelay;

		ObjectAnimator xAnim = ObjectAnimator.ofFloat(anim, "x", xEnd).setDuration(yukon.animDuration);
		xAnim.setInterpolator(new DecelerateInterpolator());
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(anim, "y", yEnd).setDuration(yukon.animDuration);
		yAnim.setInterpolator(new DecelerateInterpolator());

		hide = ObjectAnimator.ofFloat(anim, "alpha", 0).setDuration(0);
		
		AnimatorSet set = new AnimatorSet();
		set.play(xAnim).with(yAnim);
		set.setStartDelay(currentDelay);
		set.addListener(new Animator.AnimatorListener() {
			// End and cancel can both fire; the flag makes sure cards are shown, the view is
			// removed and the counter is decremented only once.
			private boolean ended = false;
			private void End() {
				if (!ended) {
					ended = true;

					for (Card card : anim.animStack)
						card.visible = true;

					hide.start();
					v.removeView(anim);
					yukon.cardsInFlight.getAndDecrement();
				}
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				End();
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
				End();
			}
			@Override
			public void onAnimationRepeat(Animator arg0) { }
			@Override
			public void onAnimationStart(Animator arg0) { }
		});
		
		// The slide sound is delayed to match the start of the animation.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				yukon.PlayRandomSlide();
			}
		}, currentDelay);
		
		set.start();		
	}
	
	public void Draw(Canvas canvas, boolean selectable) {
	}

	public boolean MoveStack(CardBase dest, ArrayList<UndoItem> undoItems) {
		return false;
	}
	
	public boolean MoveCardToFoundation(Foundation dest, ArrayList<UndoItem> undoItems) {
		return false;
	}
	
	public boolean MoveCardToCell(Cell dest, ArrayList<UndoItem> undoItems) {
		return false;
	}

	/**
	 * Moves the top cardCount cards of dest back onto this pile in their original order. Each pass
	 * removes at the fixed index firstDestCard, so the next card shifts into that slot; with 5
	 * cards in dest and cardCount 2, indices 3 and 4 move. Nothing moves if dest holds fewer
	 * cards.
	 */
	public void MoveCards(UndoItem.UndoOp op, CardBase dest, int cardCount, boolean flipTopCardInSource) {
		int destCardCount = dest.cards.size();
		if (destCardCount >= cardCount) {
			int firstDestCard = destCardCount - cardCount;
			for (int i = firstDestCard; i < destCardCount; i++) {
				cards.add(dest.cards.get(firstDestCard));
				dest.cards.remove(firstDestCard);
			}
		}
	}

	public void Add(Card card) {
	}
	
	/**
	 * Turns the top card face up only if it is face down. The returned flag is stored in undo
	 * items so the flip can be reversed.
	 */
	protected boolean FlipTopCard() {
		boolean flipped = false;
		if (cards.size() > 0) {
			int cardNum = cards.size() - 1;
			if (cards.get(cardNum).faceUp == false) {
				cards.get(cards.size() - 1).faceUp = true;
				flipped = true;
			}
		}
		return flipped;
	}
}
