/*
 * Dagger module that holds the application instance and provides app-wide objects: the application
 * and context, preference helpers, an event bus, the layered configuration, a DaoMaster and two
 * services. Providers marked @Singleton are created once per component. application, cbApp and
 * context return the same app object each time. configuration reads config.properties, merges an
 * optional extra file over it and wraps the result with the configOverride shared preferences.
 */
package de.vallador.app;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dagger.Module;
import dagger.Provides;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.bookmark.BookmarkService;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.preferences.PreferencesApi;
import de.vallador.app.preferences.RemotePreferenceService;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.DataAccessException;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.PreferencesOverrideConfiguration;
import de.ralsalia.android.common.SharedPreferencesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Singleton;

import net.grandcentrix.tray.AppPreferences;

import org.greenrobot.eventbus.EventBus;

@Module
public class VallaDorModule {

    private static final Logger log = Logger.get(VallaDorModule.class);

    VallaDorApplication app;

    public VallaDorModule(VallaDorApplication app) {
        this.app = app;
    }

    @Provides
    @Singleton
    public SharedPreferencesHelper sharedPreferencesHelper() {
        return new SharedPreferencesHelper(app, "preferences");
    }

    @Provides
    @Singleton
    public AppPreferences getPreferences(VallaDorApplication app) {
        return new AppPreferences(app);
    }

    @Provides
    public Application application() {
        return app;
    }

    @Provides
    public VallaDorApplication cbApp() {
        return app;
    }

    @Provides
    @Singleton
    public EventBus eventBus() {
        return new EventBus();
    }

    @Provides
    @Singleton
    public Configuration configuration(Context overrideContext) {

        // The base properties load first, so putAll lets the additional file win: a key defined in
        // both resolves to the additional file's value.
        Properties properties = loadProperties(overrideContext, "config.properties");
        // The ADDITIONAL_CONFIG string resource selects the file. A value such as "test" loads
        // config-test.properties, and an empty value skips the merge.
        String additionalConfigPropertyFile = overrideContext.getResources().getString(R.string.ADDITIONAL_CONFIG);
        if (additionalConfigPropertyFile != null && !additionalConfigPropertyFile.isEmpty()) {
            // If the named file is missing, loadProperties throws DataAccessException, so
            // configuration fails instead of falling back to the base file.
            Properties additionalProperties = loadProperties(overrideContext, "config-" + additionalConfigPropertyFile + ".properties");

            properties.putAll(additionalProperties);
        }

        return new PreferencesOverrideConfiguration(
                new Configuration(properties),
                overrideContext.getSharedPreferences("configOverride", Context.MODE_PRIVATE));
    }

    @Provides
    @Singleton
    public DaoMaster daoMaster(Context context) {
        DatabaseHelper daoHelper = new DatabaseHelper(context);

        // Opened when DaoMaster is first requested; as a @Singleton, this handle is shared by
        // every consumer, such as BookmarkService.
        SQLiteDatabase db = daoHelper.getWritableDatabase();

        return new DaoMaster(db);
    }

    @Provides
    @Singleton
    public BookmarkService bookmarkService(DaoMaster daoMaster, ApiBuilder apiBuilder, Context context, UserContextService userContextService) {
        return new BookmarkService(daoMaster, apiBuilder, userContextService, context);
    }

    @Provides
    @Singleton
    public RemotePreferenceService preferenceService(ApiBuilder apiBuilder, Configuration configuration, UserContextService userContextService, CustomUrbanAirshipAutopilot autopilot) {
        // Builds the service on a PreferencesApi client obtained from apiBuilder and passes the
        // module's app as the context.
        return new RemotePreferenceService(apiBuilder.get(PreferencesApi.class), userContextService, app, autopilot);
    }

    @Provides
    public Context context(VallaDorApplication app) {
        return app;
    }

    /**
     * Reads one asset file into a fresh Properties object. Any IOException on open or read becomes
     * a DataAccessException naming the file, while a failure on close is only logged.
     */
    private static Properties loadProperties(Context context, String propertiesFileName) {
        Properties properties = new Properties();

        InputStream configStream = null;
        try {
            configStream = context.getAssets().open(propertiesFileName);
            properties.load(configStream);
        } catch (IOException e) {
            throw new DataAccessException("Unable to load properties file: " + propertiesFileName, e);
        } finally {
            if (configStream != null) {
                try {
                    configStream.close();
                } catch (IOException e) {
                    log.error("An error occurred while closing properties file", e);
                }
            }
        }

        return properties;
    }
}
