// Put into the account, legal and category pages that the app shows in its own frame. Links to the
// offers nearby post "openOffers"; a page that answers with the platform's login form means the
// session has expired, which goes to the app; the push switch on the account page
// (#push-notifications) shows whether the app's notifications are on.
(function () {
    var app = window.android_cbg3app_interface;
    if (!app || window.settingsHandlerInstalled) {
        return 'settings-handler-skipped';
    }
    window.settingsHandlerInstalled = true;
    document.addEventListener('click', function (event) {
        var link = event.target.closest ? event.target.closest('a[href]') : null;
        if (link && /\/nearby(\/|$|\?)/.test(link.getAttribute('href'))) {
            event.preventDefault();
            app.postMessage('openOffers');
        }
    }, true);
    if (document.querySelector('form input[type="password"]')) {
        app.sessionExpired();
        return 'settings-handler-session-expired';
    }
    var pushSwitch = document.getElementById('push-notifications');
    if (pushSwitch) {
        window.addEventListener('appPushNotificationsStatus', function (event) {
            pushSwitch.checked = event.detail.enabled;
        });
        app.requestPushStatus();
    }
    return 'settings-handler-ready';
})();
