/*
 * Tests FSA, which builds numbered states from a regex over letters encoded in char order. The run
 * helper steps from the start state through each encoded letter. The checks cover the letter
 * encoding, the error state as a trap, which transitions delimit a pattern, and an alphabet
 * spanning every char.
 */
package edu.bramebex.bddminer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FSATest {

    /** Runs the FSA from its start state over the given letters. */
    private static int run(FSA fsa, String letters) {
        int state = fsa.getStart();
        for (char c : letters.toCharArray())
            state = fsa.getNext(state, fsa.encodeChar(c));
        return state;
    }

    @Test
    public void lettersAreEncodedInCharOrder() {
        FSA fsa = new FSA("ba");
        // The letters of "ba" are coded by char order, not by order of appearance, so a is 0 and b
        // is 1; a char outside the alphabet encodes to -1.
        assertEquals(2, fsa.getAlphabet());
        assertEquals(0, fsa.encodeChar('a'));
        assertEquals(1, fsa.encodeChar('b'));
        assertEquals(-1, fsa.encodeChar('z'));
        assertEquals('b', fsa.decodeChar(1));
        assertTrue(fsa.isAccepting(run(fsa, "ba")));
        assertFalse(fsa.isAccepting(run(fsa, "ab")));
    }

    @Test
    public void unmatchedLettersFallIntoTheErrorStateForGood() {
        FSA fsa = new FSA("(ab)+");
        int error = fsa.getError();
        // The error state is the highest-numbered state, and every letter loops back to it, so
        // once a run leaves the pattern it can never accept again.
        assertEquals(fsa.getStates() - 1, error);
        assertFalse(fsa.isAccepting(fsa.getStart()));
        assertTrue(fsa.isAccepting(run(fsa, "abab")));
        // In (ab)+ a second a after a has nowhere to go but the error state.
        assertEquals(error, run(fsa, "aa"));
        for (int letter = 0; letter < fsa.getAlphabet(); letter++)
            assertEquals(error, fsa.getNext(error, letter));
    }

    @Test
    public void onlyMovesIntoAcceptingStatesDelimitPatterns() {
        FSA plus = new FSA("(ab)+");
        int afterA = run(plus, "a");
        int afterAB = run(plus, "ab");
        assertFalse(plus.isPatternDelimiting(plus.getStart(), afterA));
        assertTrue(plus.isPatternDelimiting(afterA, afterAB));
        assertFalse(plus.isPatternDelimiting(afterAB, run(plus, "aba")));
        // In (ab)+ only the b into the accepting state counts; the a leaving that state goes to a
        // non-accepting one, so the count is 1.
        assertEquals(1, plus.countPatternDelimitingTransitions());

        // leaving an accepting start state for another accepting state counts; a self-loop never
        FSA star = new FSA("(ab*)*");
        int afterStarA = run(star, "a");
        assertTrue(star.isAccepting(star.getStart()));
        assertTrue(star.isPatternDelimiting(star.getStart(), afterStarA));
        assertFalse(star.isPatternDelimiting(afterStarA, run(star, "ab")));
    }

    @Test(timeout = 10000)
    public void aRangeUpToTheHighestCharGivesOneLetterPerChar() {
        FSA fsa = new FSA("a.");
        // The regex '.' covers every char, so the alphabet holds Character.MAX_VALUE + 1 = 65536
        // letters; the timeout bounds the walk over a range ending at the highest char.
        assertEquals(Character.MAX_VALUE + 1, fsa.getAlphabet());
        assertTrue(fsa.isAccepting(run(fsa, "a\uffff")));
    }
}
