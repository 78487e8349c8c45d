// Put into the platform's home page in the home tab. Links to the offers nearby open the app's own
// nearby tab: they post "openOffers" instead of loading the page's map.
(function () {
    var app = window.android_cbg3app_interface;
    if (!app || window.homeHandlerInstalled) {
        return 'home-handler-skipped';
    }
    window.homeHandlerInstalled = true;
    document.addEventListener('click', function (event) {
        var link = event.target.closest ? event.target.closest('a[href]') : null;
        if (link && /\/nearby(\/|$|\?)/.test(link.getAttribute('href'))) {
            event.preventDefault();
            app.postMessage('openOffers');
        }
    }, true);
    return 'home-handler-ready';
})();
