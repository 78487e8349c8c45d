/*
 * Sets up the app process. It builds the Dagger graph, injects its own fields, subscribes to the
 * event bus, registers offline script and style resources listed in the configuration, starts
 * crash and update services for the current platform, and finally starts the Koin-based shared
 * core. Locale changes travel as events: a UserChangedLocaleEvent that differs from the current
 * locale becomes an ApplicationLocaleChangedEvent, which is saved to preferences and applied, and
 * applyStoredLocale replays the saved values later. It also acts as InjectionSupport for other
 * objects, calling the matching inject overload on the component by reflection, which works only
 * once onCreate has built the component.
 */
package de.vallador.app.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDex;

import de.vallador.app.VallaDorComponent;
import de.vallador.app.VallaDorModule;
import de.vallador.app.DaggerVallaDorComponent;
import de.vallador.app.event.ApplicationLocaleChangedEvent;
import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.platform.Platform;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;
import de.vallador.app.ui.login.faq.FaqViewModelKt;
import de.vallador.app.utils.Constants;
import de.vallador.app.website.UserChangedLocaleEvent;
import de.vallador.shared.CoreApplicationContextKt;
import de.vallador.shared.CoreComponent;
import de.vallador.shared.config.BackendEnvironment;
import de.vallador.shared.config.BuildVariant;
import de.vallador.shared.config.NativeAppHandler;
import de.vallador.shared.config.OperatingSystem;
import de.vallador.shared.config.UrlsConfig;
import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.injection.InjectionSupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.inject.Inject;

import com.google.gson.Gson;

import net.grandcentrix.tray.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.koin.core.context.GlobalContext;

public class VallaDorApplication extends Application implements InjectionSupport {

    @Inject
    EventBus eventBus;

    @Inject
    AppPreferences preferences;

    @Inject
    UserContextService userContextService;

    @Inject
    Configuration configuration;

    @Inject
    OfflineResourceService resourceService;

    @Inject
    ObjectInitializer objectInitializer;

    @Inject
    CustomUrbanAirshipAutopilot urbanAirshipAutopilot;

    @Inject
    PlatformService platformService;

    /**
     * Built in onCreate and read by inject(Object); it is null before that, so no object can be
     * injected earlier.
     */
    private VallaDorComponent component;

    /**
     * Written by onLocaleChanged and read back by applyStoredLocale; language and country are kept
     * under separate keys.
     */
    public static final String PREF_LOCALE_LANGUAGE = "locale:language";
    public static final String PREF_LOCALE_COUNTRY = "locale:country";

    @Override
    public void onCreate() {
        super.onCreate();
        initializeLogging();

        // The module receives this application; inject(this) then fills every @Inject field, and
        // all steps below read those fields, so they must stay after this call.
        component = DaggerVallaDorComponent.builder().vallaDorModule(new VallaDorModule(this)).build();
        component.inject(this);

        // Needs eventBus from the injection above; from here on the two @Subscribe methods receive
        // events.
        eventBus.register(this);

        // Asserts that resourceService and configuration are set, so it has to follow
        // inject(this); a malformed resource URL throws here and aborts startup.
        registerOfflineResources();

        // Both values stay null when no platform is current, and initServices is then called with
        // nulls.
        String platformName = null;
        String platformUrl = null;
        Platform currentPlatform = platformService.getCurrentPlatform();
        if (currentPlatform != null) {
            platformName = currentPlatform.getPlatformName();
            platformUrl = currentPlatform.getPlatformUrl();
        }

        CrashAndUpdateHandling.initServices(this, platformName, platformUrl);

        registerActivityLifecycleCallbacks(CurrentActivityObserver.INSTANCE);

        // Runs last, after the Dagger side is fully set up.
        startCore();
    }

    /**
     * Starts the shared module (Koin) for the Compose app, on the backend that the developer settings
     * chose (BackendEnvironmentDialog), else on the default environment.
     */
    private void startCore() {
        // onCreate may run again in the same process (the tests start the application anew this way);
        // the graph then starts afresh from the settings.
        GlobalContext.INSTANCE.stopKoin();
        // Set before the CoreComponent is created.
        CoreApplicationContextKt.setCoreApplicationContext(this);
        SharedPreferences devMode = getSharedPreferences(Constants.SP_DEV_MODE, MODE_PRIVATE);
        String customApiConfig = devMode.getString(Constants.KEY_CUSTOM_API_CONFIG, null);
        // The developer setting holds a UrlsConfig as JSON; when it is absent, null is passed on.
        UrlsConfig urlsConfig = customApiConfig == null ? null : new Gson().fromJson(customApiConfig, UrlsConfig.class);
        // A debuggable build, such as a debug install, runs as ALPHA; any other build runs as
        // LIVE.
        BuildVariant variant = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? BuildVariant.ALPHA : BuildVariant.LIVE;
        String versionCode;
        try {
            versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Lookup of this app's own package is not expected to fail; "0" keeps the value
            // non-null.
            versionCode = "0";
        }
        // The language is read on each call, so after applyLocale(new Locale("de")) the handler
        // returns "de" without restarting the core.
        NativeAppHandler nativeAppHandler = () -> Locale.getDefault().getLanguage();
        // When no environment is stored, getByKey receives null. initKoin starts the graph, and
        // the app UI module is added on top.
        new CoreComponent(
                variant,
                Constants.INSTANCE.getConfigCountry(),
                BackendEnvironment.Companion.getByKey(devMode.getString(Constants.KEY_ENVIRONMENT, null)),
                urlsConfig,
                // The push SDK offers the app no attributes to set, so there is nothing to tell it.
                platformData -> { },
                nativeAppHandler,
                OperatingSystem.ANDROID,
                versionCode
        ).initKoin().modules(FaqViewModelKt.getAppUiModule());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that secondary dex files are loaded before onCreate touches
        // any class in them.
        MultiDex.install(this);
    }

    private void initializeLogging() {
        // Verbose logging is fixed off; nothing changes it at runtime.
        boolean isVerbose = false;

        Logger.initialize("Corporate-Benefits", isVerbose);
    }

    @Subscribe
    public void onUserChangedLocale(UserChangedLocaleEvent event) {
        Locale newLocale = event.getLocale();
        // The event is posted when either the JVM default or the resource configuration differs.
        // For example, with both at de_DE, a new de_DE posts nothing, while en_US posts.
        if (!Locale.getDefault().equals(newLocale) || !getResources().getConfiguration().locale.equals(newLocale)) {
            eventBus.post(new ApplicationLocaleChangedEvent(newLocale));
        }
    }

    @Subscribe
    public void onLocaleChanged(ApplicationLocaleChangedEvent event) {
        // A locale without a country stores its empty country string, not null.
        preferences.put(PREF_LOCALE_LANGUAGE, event.getNewLocale().getLanguage());
        preferences.put(PREF_LOCALE_COUNTRY, event.getNewLocale().getCountry());
        // The push SDK is told first, then the locale is applied.
        urbanAirshipAutopilot.setAppLanguage(event.getNewLocale());

        applyLocale(event.getNewLocale());
    }

    public void applyLocale(Locale newLocale) {
        // Both the JVM default and the resource configuration are set, because onUserChangedLocale
        // compares the new locale against both.
        Locale.setDefault(newLocale);
        android.content.res.Configuration configuration = getResources().getConfiguration();
        configuration.locale = newLocale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    public void applyStoredLocale() {
        // Does nothing unless a language was saved. Unlike onLocaleChanged, it neither rewrites
        // the preferences nor posts an event.
        if(preferences.getString(PREF_LOCALE_LANGUAGE, null) != null) {
            Locale storedLocale;
            if(preferences.getString(PREF_LOCALE_COUNTRY, null) != null) {
                // The "en" and "US" fallbacks take effect only if a value disappears between the
                // null check and this read.
                storedLocale = new Locale(preferences.getString(PREF_LOCALE_LANGUAGE, "en"), preferences.getString(PREF_LOCALE_COUNTRY, "US"));
            } else {
                storedLocale = new Locale(preferences.getString(PREF_LOCALE_LANGUAGE, "en"));
            }
            urbanAirshipAutopilot.setAppLanguage(storedLocale);
            applyLocale(storedLocale);
        }
    }

    @Override
    public void inject(Object objectToInject) {
        // The runtime class is used as the exact parameter type of the overload to look up.
        Class<?> injectCandidateClass = objectToInject.getClass();

        try {
            // getMethod matches the exact runtime class, so a subclass without its own inject
            // overload is not found. It is looked up on the public interface: the generated
            // implementation is a private class, whose methods a JVM won't invoke from here.
            Method method = VallaDorComponent.class.getMethod("inject", injectCandidateClass);
            // Requires component, so it only works after onCreate.
            method.invoke(component, objectToInject);

        } catch(NoSuchMethodException noSuchMethodException) {
            // The caller would go on with its fields null and fail later, far from the cause.
            throw new IllegalStateException("missing inject method for " + objectToInject, noSuchMethodException);
        } catch (InvocationTargetException e) {
            // Reports the exception that the inject overload itself threw, not the reflective
            // wrapper.
            throw new IllegalStateException("injection failed for " + objectToInject, e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("injection failed for " + objectToInject, e);
        }
    }

    /**
     * Hook that makes the component create the {@link UserContextService} when the application is injected.
     */
    public static class ObjectInitializer {

        /**
         * The argument is not stored; requiring it is what makes the component create
         * UserContextService before it builds this object.
         */
        @Inject
        public ObjectInitializer(UserContextService userContextService) {
            // no-op
        }
    }

    /**
     * Reads numbered keys script1/style1, script2/style2 and so on, up to index 999. The scan
     * stops at the first index where both keys are missing: with script1, style1 and script2 set
     * and nothing at 3, three resources are registered and i=3 ends the loop. A resource listed
     * after such a gap is never read.
     */
    private void registerOfflineResources() {
        Assert.notNull(resourceService, "resourceService is null; make sure inject(this) is called before this method is.");
        Assert.notNull(configuration, "configuration   is null; make sure inject(this) is called before this method is.");

        for (int i = 1; i < 1000; i++) {
            String resource_script_key = "offline.coupon.resources.script" + i;
            String resource_style_key = "offline.coupon.resources.style" + i;

            String resource_script = configuration.getString(resource_script_key);
            String resource_style = configuration.getString(resource_style_key);

            // A pair with only one of its two keys set still counts as present; only the missing
            // key is skipped.
            if (resource_script == null && resource_style == null) {
                break;
            } else {
                if (resource_script != null) {
                    try {
                        // lifetime in minutes (one week)
                        resourceService.register(new URL(resource_script), "text/javascript", 10080);
                    } catch (MalformedURLException e) {
                        throw new RuntimeException("Misconfiguration: malformed resource url", e);
                    }
                }

                if (resource_style != null) {
                    try {
                        resourceService.register(new URL(resource_style), "text/css", 10080);
                    } catch (MalformedURLException e) {
                        throw new RuntimeException("Misconfiguration: malformed resource url", e);
                    }
                }
            }
        }

    }

}
