// Put into the platform's home page after a SAML login. The platform hands the login's uid and
// hash to the page's address; they go to the app as "samlToken:{"uid":...,"hash":...}" so that it
// can log in with them. Accepting the consent then posts "consent", declining dismisses the page; the
// page's own buttons are #consent-accept and #consent-decline.
(function () {
    var app = window.android_cbg3app_interface;
    if (!app || window.consentHandlerInstalled) {
        return 'consent-handler-skipped';
    }
    window.consentHandlerInstalled = true;
    var query = new URLSearchParams(window.location.search);
    var uid = query.get('uid');
    var hash = query.get('hash');
    if (uid && hash) {
        app.postMessage('samlToken:' + JSON.stringify({uid: uid, hash: hash}));
    }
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
