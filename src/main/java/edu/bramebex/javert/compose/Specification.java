/*
 * Base type for mined specifications, printed as their regex form.
 */
package edu.bramebex.javert.compose;

public abstract class Specification {
    public abstract String asRegex();
    
    @Override
    public String toString() {
    	return asRegex();
    }
}
