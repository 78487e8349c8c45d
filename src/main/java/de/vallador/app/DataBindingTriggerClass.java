/*
 * Declares an empty public class with no fields or methods.
 */
package de.vallador.app;

public class DataBindingTriggerClass {
}
