// Put into the map of offers nearby. The page's geolocation comes from the app: a request before
// any position posts "geolocationPermission" (the app answers with an appGeolocationPermission
// event; once granted the script asks for the position), and one whose last position is older than
// five minutes posts "geolocationExpired" (the app sends a new position). Each
// position the app sends is kept in the app_latitude and app_longitude cookies, which the app
// removes again when the map is left.
(function () {
    var app = window.android_cbg3app_interface;
    if (!app || window.mapHandlerInstalled) {
        return 'map-handler-skipped';
    }
    window.mapHandlerInstalled = true;
    var maxAgeMillis = 5 * 60 * 1000;
    var last = null;
    var waiting = [];

    function answer(position) {
        var callbacks = waiting;
        waiting = [];
        callbacks.forEach(function (callback) { callback.success(position); });
    }

    function refuse() {
        var callbacks = waiting;
        waiting = [];
        callbacks.forEach(function (callback) {
            if (callback.error) {
                callback.error({code: 1, PERMISSION_DENIED: 1, message: 'Location permission denied'});
            }
        });
    }

    window.addEventListener('appGeolocation', function (event) {
        last = {
            coords: {latitude: event.detail.latitude, longitude: event.detail.longitude, accuracy: event.detail.accuracy},
            timestamp: Date.now()
        };
        document.cookie = 'app_latitude=' + event.detail.latitude + '; path=/';
        document.cookie = 'app_longitude=' + event.detail.longitude + '; path=/';
        answer(last);
    });
    window.addEventListener('appGeolocationPermission', function (event) {
        if (!event.detail.granted) {
            refuse();
        } else if (waiting.length > 0) {
            app.postMessage('geolocationExpired');
        }
    });

    function getCurrentPosition(success, error) {
        if (last && Date.now() - last.timestamp < maxAgeMillis) {
            success(last);
            return;
        }
        waiting.push({success: success, error: error});
        app.postMessage(last ? 'geolocationExpired' : 'geolocationPermission');
    }

    var geolocation = {
        getCurrentPosition: getCurrentPosition,
        watchPosition: function (success, error) {
            getCurrentPosition(success, error);
            return 0;
        },
        clearWatch: function () {}
    };
    Object.defineProperty(navigator, 'geolocation', {get: function () { return geolocation; }});
    return 'map-handler-ready';
})();
