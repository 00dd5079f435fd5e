/*
 * Builds a card list from one or more decks and reorders it, either randomly with a shared Random
 * or by a seeded deal that picks cards through a fixed 0..51 numbering. The Random is static and
 * is seeded from the clock only if none is set yet. FreeCellShuffle needs cards to already hold
 * all 52 distinct cards, since it looks each one up.
 */
package com.elravo.yukonbase;

import android.text.format.Time;

import com.elravo.yukonbase.Card.Rank;
import com.elravo.yukonbase.Card.Suit;

import java.util.ArrayList;
import java.util.Random;

public class Deck 
{
    private static long seed;
    public static Random rand;

    public ArrayList<Card> cards;

    public Deck(int numberOfDecks, int suits)
    {
        if (rand == null)
        {
            Time t = new Time();
            t.setToNow();
            long millis = t.toMillis(true);
            rand = new Random(millis);
        }

        cards = new ArrayList<>();
        
        for (int i=0; i < numberOfDecks; i++)
            AddCards(suits);
    }

    private void AddCards(int suits)
    {
        Suit[] suitList = new Suit[4];
        int rounds = 4;
        
        // One suit repeats four times and two suits twice, so each choice yields 52 cards per
        // deck; otherwise all four suits appear once, in random order.
        if (suits == 1)
        	suitList[0] = Suit.Spades;
        else if (suits == 2)
        {
        	suitList[0] = Suit.Spades;
        	suitList[1] = Suit.Hearts;
        	rounds = 2;
        }
        else
        {
        	rounds = 1;
        	suits = 4;
            ArrayList<Suit> suitStack = new ArrayList<>();
            suitStack.add(Suit.Spades);
            suitStack.add(Suit.Hearts);
            suitStack.add(Suit.Clubs);
            suitStack.add(Suit.Diamonds);

            int index = 0;
            while (!suitStack.isEmpty())
            {
                int j = rand.nextInt(suitStack.size());
                suitList[index++] = suitStack.get(j);
                suitStack.remove(j);
            }
        }

        for (int k = 0; k < rounds; k++)
        	for (int i = 0; i < suits; i++)
        		for (int j = 12; j >= 0; j--)
        			cards.add(new Card(suitList[i], Rank.values()[j]));
    }
    
    public void Shuffle()
    {
        ArrayList<Card> newStack = new ArrayList<>();

        while (cards.size() > 0)
        {
            int i = rand.nextInt(cards.size());
            newStack.add(cards.get(i));
            cards.remove(i);
        }

        cards = newStack;
    }
    
    // MS's custom srand() and rand() implementation
    public void srand(long _seed)
    {
    	seed = _seed;
    }

    public int rand()
    {
		seed = seed * 214013 + 2531011;
		// Keeps bits 16 to 30 of the seed, so results range from 0 to 32767.
		int retval = (int) (seed >> 16 & 0x7FFF);
		return retval;
    }
    
    private Suit MSCardToSuit(int index)
    {
    	// Numbers run rank-major: 5 gives suit 5 % 4 = 1, Diamonds, and rank index 5 / 4 = 1.
    	index %= 4;
    	Suit[] ss = { Suit.Clubs, Suit.Diamonds, Suit.Hearts, Suit.Spades };
    	return ss[index];
    }
    
    private Rank MSCardToRank(int index)
    {
    	return Rank.values()[index / 4];
    }
    
    private Card FindCard(Suit suit, Rank rank)
    {
    	for (Card c : cards)
    		if (c.suit == suit && c.rank == rank) return c;
    	return null;
    }
    
    public void FreeCellShuffle(long _seed)
    {
        int[] indices = new int[52];
        ArrayList<Card> newStack = new ArrayList<>();

        int i;
        for (i = 0; i < 52; i++) indices[i] = i;

        srand(_seed);
        for (i = 0; i < 52; i++)
        {
        	int index = rand() % (52 - i);
        	newStack.add(FindCard(MSCardToSuit(indices[index]), MSCardToRank(indices[index])));
        	// The taken slot is refilled with the last unused number, so each pick comes from the
        	// 52 - i numbers left, without repeats.
        	indices[index] = indices[51 - i];
        }
        cards = newStack;
    }
}
