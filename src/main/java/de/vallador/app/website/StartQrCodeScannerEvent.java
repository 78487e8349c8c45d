/*
 * A marker event with no fields, so only its type carries meaning to subscribers.
 */
package de.vallador.app.website;

public class StartQrCodeScannerEvent {
}
