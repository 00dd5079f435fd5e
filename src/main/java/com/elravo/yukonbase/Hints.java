/*
 * Holds one suggested move: the source card, its pile and index, the target card and pile, and a
 * weight by which sorting ranks hints.
 */
package com.elravo.yukonbase;

public class Hints implements Comparable<Hints> {
	public Card fromCard;
	public CardBase fromCardBase;
	public int fromCardIndex;

	public Card toCard;
	public CardBase toCardBase;

	public int hintWeight;
	
	public Hints(Card fromCard, CardBase fromCardBase, int fromCardIndex, Card toCard, CardBase toCardBase, int hintWeight) {
		this.fromCard = fromCard;
		this.fromCardBase = fromCardBase;
		this.fromCardIndex = fromCardIndex;
		this.toCard = toCard;
		this.toCardBase = toCardBase;
		this.hintWeight = hintWeight;
	}
	
	/**
	 * Weights 5 and 3 give 3 - 5 = -2, so the weight-5 hint sorts first.
	 */
	@Override
	public int compareTo(Hints hints) {
		// reverse sort by weight
		return hints.hintWeight - this.hintWeight;
	}
}
