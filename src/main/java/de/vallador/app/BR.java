/*
 * Holds data-binding variable ids; only _all, with value 0, is defined.
 */
package de.vallador.app;

public class BR {
  public static final int _all = 0;
}
