/*
 * Records one move for undo and redo: the source and destination piles, how many cards moved, its
 * group, whether the source's top card was flipped, and yukon's current streak and redeal count
 * when the item is built. The five-argument constructor sets streakDelta to zero; the six-argument
 * one takes it from its last argument.
 */
package com.elravo.yukonbase;

public class UndoItem
{
    public enum         UndoOp {Undo, Redo};
    public CardBase     src;
    public CardBase     dest;
    public int          count, groupUndo, streakDelta, currentStreak, redeals;
    public boolean      flipTopCard;


    public UndoItem (CardBase srcPile, CardBase destPile, int cardCount, int group, boolean flip)
    {
        src = srcPile;
        dest = destPile;
        count = cardCount;
        flipTopCard = flip;
        groupUndo = group;
        currentStreak = yukon.currentStreak;
        streakDelta = 0;
        redeals = yukon.redeals;
    }

    public UndoItem (CardBase srcPile, CardBase destPile, int cardCount, int group, boolean flip, int delta)
    {
        src = srcPile;
        dest = destPile;
        count = cardCount;
        flipTopCard = flip;
        groupUndo = group;
        currentStreak = yukon.currentStreak;
        streakDelta = delta;
        redeals = yukon.redeals;
    }
}
