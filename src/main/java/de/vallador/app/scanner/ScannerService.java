/*
 * Checks a scanned QR-code URL with the backend and splits it into subdomain and domain parts.
 * processScannedUrl parses the string, sends only its host to the check endpoint asynchronously,
 * and CallbackAdapter later hands the reply, the URL and the caller's callback to
 * onCheckUrlFinished, which builds a QrCodeProcessingResult. A string that fails to parse, or a
 * URL the pattern does not match, yields an invalid result with no parts, while a transport error
 * yields an ApiException with no result.
 */
package de.vallador.app.scanner;

import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.backend.ApiException;
import de.vallador.app.backend.CallbackAdapter;
import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.function.Callback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

@SuppressWarnings({"squid:MaximumInheritanceDepth", "squid:S1610", "squid:S1602"})
public class ScannerService {
    private static final Logger log = Logger.get(ScannerService.class);

    private final ScannerApi api;

    private Pattern URL_PATTERN = null;

    @SuppressWarnings("squid:S00107")
    @Inject
    public ScannerService(final ApiBuilder apiBuilder) {
        Assert.notNull(apiBuilder, "apiBuilder cannot be null");
        this.api = apiBuilder.get(ScannerApi.class);
        URL_PATTERN = Pattern.compile("^(https?://)?([\\w\\d_-]+)\\.([\\w \\.-]*)");

    }

    public void processScannedUrl(final String urlString, final Callback<QrCodeProcessingResult> callback) {
        Assert.notEmpty(urlString, "urlString cannot be empty");
        Assert.notNull(callback, "callback cannot be null");

        try {
            URL url = new URL(urlString);
            // Only the host is sent, so path and query never reach the check endpoint; this method
            // returns before the answer arrives on the callback.
            api.checkUrl(new CheckUrlRequest(url.getHost())).enqueue(
                    new CallbackAdapter<>(this::onCheckUrlFinished, url, callback));
        }
        catch (MalformedURLException e) {
            log.debug("Passed url " + urlString + " is not a valid URL: " + e.getMessage(), e);
            // A parse failure is reported as an invalid result, not as an error: the error
            // argument is null.
            callback.onFinish(null, new QrCodeProcessingResult(false, null, null));
        }
    }

    private void onCheckUrlFinished(final Throwable err, final CheckUrlResponse response, final URL url, final Callback<QrCodeProcessingResult> cb) {
        if (err != null) {
            // A transport failure reaches the caller as an error with a null result, unlike the
            // invalid-URL cases, which deliver a result.
            cb.onFinish(new ApiException("An error occurred during backend request", err), null);
            return;
        }

        log.debug(url.toString());
        // The whole URL string is matched, not only the host, and the ^ anchor makes find()
        // succeed only at the start of the string.
        Matcher m = URL_PATTERN.matcher(url.toString());
        if (m.find()) {
            String subdomain = m.group(2);
            String domain = m.group(3);
            log.debug("Subdomain: " + subdomain);
            log.debug("Domain: " + domain);

            // A null response counts as invalid, but the subdomain and domain found above are
            // still passed back.
            if (response != null && response.getValid()) {
                cb.onFinish(null, new QrCodeProcessingResult(true, subdomain, domain));
            }
            else {
                cb.onFinish(null, new QrCodeProcessingResult(false, subdomain, domain));
            }

        }
        else {
            // Not a platform URL: the caller still hears that it is invalid.
            log.error("No URL found!");
            cb.onFinish(null, new QrCodeProcessingResult(false, null, null));
        }
    }

}
