package de.vallador.app.ui.utils

import android.webkit.ConsoleMessage
import com.google.accompanist.web.AccompanistWebChromeClient
import io.github.aakira.napier.Napier

/** The web view's chrome client that also logs the page's console, errors as errors. */
class LoggingWebChromeClient : AccompanistWebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val message = "Line ${consoleMessage.lineNumber()}: ${consoleMessage.message()}"
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            Napier.e(message)
        } else {
            Napier.d(message)
        }
        // the default handling gets the message as well
        return false
    }
}
