/*
 * Holds one trace event (a method name, an instance number and a context), with both strings
 * interned so repeated names share one copy.
 */
package edu.bramebex.javert.trace;

public class Event {
  public final String method;
  public final int instance;
  public final String context;
  public Event(String method, int instance, String context) {
    this.method = method.intern();
    this.instance = instance;
    this.context = context.intern();
  }
}
