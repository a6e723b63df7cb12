package edu.bramebex.bddminer.engine;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;
import dk.brics.automaton.State;
import dk.brics.automaton.Transition;

import edu.bramebex.bddminer.util.SpecMiningOperations;

import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A finite-state automaton with symbolic alphabet and state set.
 * 
 */
public class FSA {
    private final Automaton automaton;

    private final int states;

    private final int alphabet;

    private final char[] alphabetMap;

    private final int start;

    private final int[] accepting;

    private final int error;

    private final int[][] transitions;

    /**
     * The regular expression defining this FSA. If {@link #FSA(Automaton)} was
     * constructed from an Automaton directly, this field is set to the empty
     * string.
     */
    private final String pattern;

    /**
     * Reduces and minimizes the given automaton in place, so a caller's Automaton is changed.
     * States are numbered 0..n-1 in the automaton's iteration order, so the numbers are not stable
     * between runs.
     */
    private FSA(Automaton fsa, String regex)
    {
        pattern = regex;
        automaton = fsa;
        automaton.reduce();
        automaton.minimize();

        Map<State, Integer> stateEncoding = new HashMap<State, Integer>();
        Set<Character> alphSet = new HashSet<Character>();

        int nextState = 0;
        for (State state : automaton.getStates()) {
            stateEncoding.put(state, nextState++);
            for (Transition trans : state.getTransitions()) {
                // Each char in a transition's inclusive range becomes its own letter. A range
                // 'a'..'c' adds three letters.
                for (int c = trans.getMin(); c <= trans.getMax(); c++) {
                    alphSet.add((char) c);
                }
            }
        }

        alphabet = alphSet.size();
        alphabetMap = new char[alphabet];
        Iterator<Character> iter = alphSet.iterator();
        for (int i = 0; i < alphabetMap.length; i++) {
            alphabetMap[i] = iter.next();
        }
        // Sorted so that letter index order matches char order. For example, the chars {c, a}
        // become letters a=0 and c=1.
        Arrays.sort(alphabetMap);

        // The error state takes the number just past the last real state. A minimized automaton
        // with 3 states gives real states q0..q2, error q3 and states = 4.
        error = automaton.getNumberOfStates();
        states = error + 1;

        start = stateEncoding.get(automaton.getInitialState());

        Set<State> acceptingStates = automaton.getAcceptStates();

        accepting = new int[acceptingStates.size()];
        int i = 0;
        for (State acceptingState : acceptingStates) {
            accepting[i] = stateEncoding.get(acceptingState);
            i++;
        }
        
        // keep accepting states in ascending order
        Arrays.sort(accepting);
        
        // Rows include the error state. Its row is never overwritten below, so every letter from
        // it loops back to error.
        transitions = new int[states][alphabet];

        // every transition leads to the error state unless set below
        for (int from = 0; from < states; from++) {
            for (int j = 0; j < alphabet; j++) {
                transitions[from][j] = error;
            }
        }

        for (State state : automaton.getStates()) {
            int encodedCurrentState = stateEncoding.get(state);
            for (Transition trans : state.getTransitions()) {
                int encodedNextState = stateEncoding.get(trans.getDest());
                for (int c = trans.getMin(); c <= trans.getMax(); c++) {
                    // This never yields -1, because every char on every transition was collected
                    // into alphabetMap above.
                    int encodedAlph = encodeChar((char) c);
                    transitions[encodedCurrentState][encodedAlph] = encodedNextState;
                }
            }
        }
    }

    /**
     * Constructs an FSA from a pre-existing BRICS Automaton. This in no way
     * validates that the automaton has a finite-state graph structure with
     * integral, consecutive states and an integral, explicit alphabet.
     * 
     * @param automaton
     */
    public FSA(Automaton automaton)
    {
        // The pattern is empty here, so the warnings print "" as the pattern.
        this(automaton, "");
    }

    public FSA(String regex)
    {
        // The regex is kept only for getPattern and warning messages. All matching uses the
        // minimized automaton built from it.
        this(new RegExp(regex).toAutomaton(), regex);
    }

    public String getPattern()
    {
        return pattern;
    }

    /**
     * Both states may be the error state. Letters are encoded indexes, not chars.
     */
    protected void addTransition(int initialState, int letter, int nextState)
    {
        if (initialState < 0 || initialState >= states) {
            throw new RuntimeException("Invalid initial state.");
        }
        if (nextState < 0 || nextState >= states) {
            throw new RuntimeException("Invalid next state.");
        }
        if (letter < 0 || letter >= alphabet) {
            throw new RuntimeException("Invalid alphabet letter");
        }
        transitions[initialState][letter] = nextState;
    }

    /**
     * No bounds check is done. Out-of-range arguments throw ArrayIndexOutOfBoundsException.
     */
    public int getNext(int currentState, int letter)
    {
        return transitions[currentState][letter];
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        Formatter format = new Formatter(buf);
        format.format("States: q0 .. q%-2d  Alphabet: 0 .. %-2d\n", states - 1,
                alphabet - 1);
        format.format(" start: q%-2d  final: q%s  error: q%-2d\n", start,
                Arrays.toString(accepting), error);
        buf.append("Transition function:\n");

        // print letter header
        buf.append("      ");
        for (int i = 0; i < alphabet; i++) {
            format.format("%3d  ", i);
        }
        buf.append('\n');

        // print hline
        buf.append("     ");
        for (int i = 0; i < alphabet; i++) {
            buf.append("-----");
        }
        buf.append('\n');

        for (int i = 0; i < states; i++) {
            format.format(" q%-2d| ", i);

            for (int j = 0; j < alphabet; j++) {
                // A leading '*' marks transitions that isPatternDelimiting accepts.
                format.format("%sq%-2d ",
                        isPatternDelimiting(i, getNext(i, j)) ? "*" : " ",
                        transitions[i][j]);
            }
            buf.append('\n');
        }

        format.close();

        return buf.toString();
    }

    public int[] getAccepting()
    {
        // Returns the internal sorted array itself, so writing to it changes isAccepting and every
        // caller.
        return accepting;
    }

    public int getStates()
    {
        return states;
    }

    public int getAlphabet()
    {
        return alphabet;
    }

    public int getStart()
    {
        return start;
    }

    public int getError()
    {
        return error;
    }

    public boolean isAccepting(int state)
    {
        for (int acceptingState : accepting) {
            if (state == acceptingState)
                return true;
        }
        return false;
    }
    
    public char decodeChar(int encodedAlph) {
        return alphabetMap[encodedAlph];
    }

    /**
     * Linear search. Returns -1 for a char that labels no transition.
     */
    public int encodeChar(char symbolicLetter) {
        for (int i = 0; i < alphabetMap.length; i++) {
            if (alphabetMap[i] == symbolicLetter) return i;
        }
        return -1;
    }
    
    /**
     * Determines whether a transition on this FSA represents a delimiter for
     * patterns.
     * 
     * @param currentState
     * @param nextState
     * @return true if the states differ, the next state is accepting, and the
     *         current state is either not accepting or the start state; else
     *         false
     */
    public boolean isPatternDelimiting(int currentState, int nextState)
    {
        // exclude self-transitions, i.e. "+"-close our pattern delimiters
        if (nextState == currentState) {
            return false;
        }

        // A move into an accepting state counts when it leaves a non-accepting state, or when it
        // leaves start even if start accepts. A move between two other distinct accepting states
        // never counts.
        boolean nextIsAccepting = isAccepting(nextState);
        return ((!isAccepting(currentState)) && nextIsAccepting)
                || (currentState == start && nextIsAccepting);
    }

    public char[] getSymbolicAlphabet()
    {
        // Returns the internal sorted array, not a copy.
        return alphabetMap;
    }

    public Set<Character> getSymbolicBoxedAlphabet()
    {
        Set<Character> alph = new TreeSet<Character>();
        for (char letter : alphabetMap) {
            alph.add(letter);
        }
        return alph;
    }

    public boolean subsetOf(FSA other)
    {
        return automaton.subsetOf(other.automaton);
    }

    public boolean equivalent(FSA other)
    {
        // Delegates to the brics Automaton equality rather than comparing the encoded transition
        // tables.
        return automaton.equals(other.automaton);
    }

    public int countPatternDelimitingTransitions()
    {
        int pdelim = 0;
        // The error row only loops to itself, so it never adds to the count.
        for (int i = 0; i < states; i++) {
            for (int j = 0; j < alphabet; j++) {
                if (isPatternDelimiting(i, getNext(i, j))) {
                    pdelim++;
                }
            }
        }
        return pdelim;
    }

    /**
     * Checks if all the specified FSAs have the same boxed alphabet, i.e.
     * identical letter sets.
     * 
     * @return false if any FSA in the list has a boxed alphabet that differs
     *         from any other FSA, otherwise true.
     */
    public static boolean alphabetsConsistent(List<FSA> fsas)
    {
        // an empty or one-element list is consistent
        if (fsas.size() < 2) {
            return true;
        }

        // compare every boxed alphabet against the first one
        Set<Character> firstAlphabet = fsas.get(0).getSymbolicBoxedAlphabet();
        for (int i = 1; i < fsas.size(); i++) {
            if (!firstAlphabet.equals(fsas.get(i).getSymbolicBoxedAlphabet())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Issues a warning if the start state is accepting, i.e. the pattern
     * matches the empty string.
     */
    public void verifyAcceptsNontrivialStrings()
    {
        // accepting holds each state once, so this prints at most one warning.
        for (int acceptingState : getAccepting()) {
            if (acceptingState == getStart()) {
                System.out.println("Warning: start and accepting states of pattern \""
                        + pattern
                        + "\" overlap. "
                        + "This may cause a significant"
                        + " number of unintuitive matches"
                        + " against the empty string.  Consider using a \"+\"-closed version of"
                        + " the pattern instead.");
            }
        }
    }
    
    /**
     * If the pattern can be matched against a string not containing one of its
     * letters, issues a warning.
     */
    public void verifyRequiresAllLetters()
    {
        // For each letter, project onto the remaining letters and intersect with the full
        // language. A non-empty result is an accepted string that lacks that letter.
        for (char c : alphabetMap) {
            Set<Character> subAlphabet = new HashSet<Character>();
            for (char d : alphabetMap) {
                if (d != c) {
                    subAlphabet.add(d);
                }
            }
            Automaton subAlphabetAutomaton = SpecMiningOperations.projection(automaton, subAlphabet);
            Automaton common = subAlphabetAutomaton.intersection(automaton);
            if (!common.isEmpty()) {
                System.out.println("Warning: pattern \"" 
                        + pattern
                        + "\" accepts at least one string ["
                        + "\"" + common.getShortestExample(true) + "\"]"
                        + " that does not contain all of its letters.  Consider rewriting the property "
                        + "to meet this constraint to avoid spurious matches.");
                // Only the first offending letter is reported.
                break;
            }
        }
    }
}
