package de.vallador.app.ui.login.faq

sealed class FaqEffect {
    /** The FAQ asks for the QR scanner. */
    data object OpenScan : FaqEffect()
}
