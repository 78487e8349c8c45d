// Put into the platform's home page while it asks for consent (login with e-mail and password).
// Accepting posts "consent" to the app, declining dismisses the page; the page's own buttons are
// #consent-accept and #consent-decline.
(function () {
    var app = window.android_cbg3app_interface;
    if (!app || window.consentHandlerInstalled) {
        return 'consent-handler-skipped';
    }
    window.consentHandlerInstalled = true;
    document.addEventListener('click', function (event) {
        var target = event.target.closest ? event.target.closest('#consent-accept, #consent-decline') : null;
        if (!target) {
            return;
        }
        if (target.id === 'consent-accept') {
            app.postMessage('consent');
        } else {
            app.dismiss();
        }
    }, true);
    return 'consent-handler-ready';
})();
