package de.vallador.app.scanner;

import de.vallador.app.BaseActivity;

/**
 * The QR code scanner that a platform's code is read with; the website opens it.
 */
public class ScannerActivity extends BaseActivity {
}
