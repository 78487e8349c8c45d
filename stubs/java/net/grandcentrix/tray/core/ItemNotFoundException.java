// Stand-in for the Tray library (net.grandcentrix.tray), which no registry serves: see the README.
package net.grandcentrix.tray.core;

/**
 * Thrown when a value is read without a default and nothing is stored under its key.
 */
public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
