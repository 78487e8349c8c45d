package de.ralsalia.android.common.ui.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import de.ralsalia.android.common.Logger;

/**
 * Overrides {@link WebChromeClient#onConsoleMessage(ConsoleMessage)} to
 * log the messages via {@link Logger}
 */
public class LoggingWebChromeClient extends WebChromeClient {

	private static final Logger log = Logger.get(LoggingWebChromeClient.class);

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Only the line number and text are logged. The source id of the message is left out.
		String message = String.format("Line %s: %s", consoleMessage.lineNumber(), consoleMessage.message());
		// Only ERROR goes to the error log. Warnings, tips and plain logs all go to debug.
		if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
			log.error(message);
		} else {
			log.debug(message);
		}
		
		// let default implementation handle the message as well
		return false;
	}
	
}
