/*
 * Reports this device's identifiers and whether notifications are enabled to the backend, but only
 * when a user is logged in. trySendLocalState builds a SetPreferencesRequest from the autopilot
 * object and the application, then runs it with execute(), so it blocks the calling thread until
 * the server answers. Network failures and error replies are logged rather than thrown, and a
 * reply that was not stored is also only logged, so callers learn nothing from the return.
 */
package de.vallador.app.preferences;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Logger;

import java.io.IOException;

import javax.inject.Inject;

import retrofit2.Response;

public class RemotePreferenceService {


    private static final Logger log = Logger.get(RemotePreferenceService.class);
    private PreferencesApi api;
    private CustomUrbanAirshipAutopilot urbanAirshipAutopilot;

    private final Context context;

    private UserContextService userContextService = null;
    private final VallaDorApplication application;


    @Inject
    public RemotePreferenceService(final PreferencesApi api,
                                   final UserContextService userContextService,
                                   final VallaDorApplication application,
                                   final CustomUrbanAirshipAutopilot urbanAirshipAutopilot
                                   ) {

        this.api = api;
        this.userContextService = userContextService;
        this.application = application;
        this.context = application.getBaseContext();
        this.urbanAirshipAutopilot = urbanAirshipAutopilot;
    }


    public void trySendLocalState() {
        // A null user context or a logged-out user skips the request entirely, so nothing is sent
        // before login.
        if (userContextService.getCurrentUserContext() == null || !userContextService.getCurrentUserContext().isLoggedIn()) {
            log.info("No current user config, not setting preferences");
            return;
        }

        try {
            // execute() runs synchronously on this thread; any IOException from the transport
            // lands in the catch below together with the thrown HTTP failure.
            Response<PreferencesResponse> resp =  api.setPreferences(
                    new SetPreferencesRequest(
                            urbanAirshipAutopilot.getInstallationID(),
                            urbanAirshipAutopilot.getIDFV(),
                            NotificationManagerCompat.from(this.application).areNotificationsEnabled()))
                .execute();
            // An error answer has no body; it is logged below like a failed request.
            if (resp.body() == null) {
                throw new IOException("Preferences request failed with HTTP " + resp.code());
            }

            // A successful reply with persistResult false is only logged; the method still returns
            // normally and nothing is retried.
            if (!resp.body().statePersisted) {
                log.error("Server did not persist preferences state.");
            }


        } catch (IOException e) {
            log.error("Failed to submit local preferences.",  e );
        }

    }

}
