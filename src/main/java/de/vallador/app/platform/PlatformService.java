/*
 * Keeps track of which platform the app is working with: a subdomain plus domain, with name, style
 * sheet URL, colors and metadata. It caches the platform in memory and persists it through
 * PlatformPreferences. Reads go through getCurrentPlatform, which loads the stored platform and
 * otherwise falls back to a default built from configuration. A UserSelectedPlatformEvent replaces
 * the platform with a bare one and posts CurrentPlatformChangedEvent. updateCurrentPlatformAsync
 * then fetches full details from the backend and, if the selection has not changed meanwhile,
 * stores them and posts PlatformDataUpdatedEvent; the service's own monitor guards currentPlatform
 * across these paths.
 */
package de.vallador.app.platform;

import android.content.Context;

import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.backend.CallbackAdapter;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.user.UserContextService;
import de.vallador.app.utils.SentryUtils;
import de.vallador.app.website.UserSelectedPlatformEvent;
import de.smf.setup.SmfSentry;
import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.PreferencesOverrideConfiguration;
import de.ralsalia.android.common.function.Callback;

import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.grandcentrix.tray.TrayPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Singleton
public class PlatformService {

  private static final Logger log = Logger.get(PlatformService.class);

  private final PlatformPreferences preferences;
  private final Configuration configuration;
  private final EventBus eventBus;
  private final ApiBuilder api;
  private final CustomUrbanAirshipAutopilot urbanAirshipAutopilot;

  /**
   * In-memory cache of the active platform. It is null until loaded or selected, and it stays null
   * while nothing valid is stored, so reads fall back to defaultPlatform.
   */
  private Platform currentPlatform;
  /**
   * Built on first use from configuration and then reused.
   */
  private Platform defaultPlatform;

  @Inject
  public PlatformService(PlatformPreferences preferences, Configuration configuration, EventBus eventBus, ApiBuilder platformApi,
      UserContextService userContextService, CustomUrbanAirshipAutopilot urbanAirshipAutopilot) {
    Assert.notNull(preferences);
    Assert.notNull(configuration);
    Assert.notNull(eventBus);
    Assert.notNull(platformApi);
    Assert.notNull(userContextService);
    Assert.notNull(urbanAirshipAutopilot);

    this.preferences = preferences;
    this.configuration = configuration;

    this.eventBus = eventBus;
    this.api = platformApi;
    this.urbanAirshipAutopilot = urbanAirshipAutopilot;

    // Registration is what lets onPlatformSelected receive UserSelectedPlatformEvent posts;
    // without it, selections would never reach this service.
    eventBus.register(this);
  }

  public synchronized Platform getCurrentPlatform() {
    if (currentPlatform != null) {
      return currentPlatform;
    }

    // A null result is not cached, so while preferences hold no usable platform, each call reads
    // them again and returns the default.
    currentPlatform = unserializePlatform(preferences);

    return currentPlatform != null ? currentPlatform : getDefaultPlatform();
  }

  public Platform getDefaultPlatform() {
    if (defaultPlatform == null) {
      // Takes the configuration keys default_url_subdomain and default_url as subdomain and
      // domain.
      defaultPlatform = fromSubdomain(configuration.getString("default_url_subdomain"), configuration.getString("default_url"));
    }

    return defaultPlatform;
  }

  private Platform fromSubdomain(String subdomain, String domain) {
    // Builds a bare platform with no name or style URL, default colors, an unknown id and empty
    // platform name, type and URL; only subdomain and domain come from the caller.
    return new Platform(configuration, null, subdomain, domain, null, Platform.ColorSet.Companion.defaultValues(), Platform.PLATFORM_ID_UNKNOWN, "", "", "");
  }

  private void serializePlatform(Platform platform, PlatformPreferences target) {
    target.setName(platform.getName());
    target.setSubdomain(platform.getSubdomain());
    target.setDomain(platform.getDomain());
    // A missing style URL is passed on as null rather than as the text of a URL.
    target.setCssURL(platform.getPlatformStyleURL() == null ? null : platform.getPlatformStyleURL().toString());
    target.setColors(platform.getColors());
    // setPlatformId takes an Integer, and a null id removes the key, so a later read yields
    // PLATFORM_ID_UNKNOWN.
    target.setPlatformId(platform.getPlatformId());
    target.setPlatformName(platform.getPlatformName());
    target.setPlatformType(platform.getPlatformType());
    target.setPlatformUrl(platform.getPlatformUrl());
  }

  private Platform unserializePlatform(PlatformPreferences source) {
    String name = source.getName();
    String subdomain = source.getSubdomain();
    String domain = source.getDomain();
    String cssURL = source.getCssURL();

    // The subdomain marks a stored platform: if it is absent or empty, nothing was saved, and the
    // null result tells getCurrentPlatform to use the default.
    if (subdomain == null || subdomain.isEmpty()) {
      return null;
    }

    try {
      return new Platform(
          configuration,
          name,
          subdomain,
          domain,
          cssURL == null ? null : new URL(cssURL),
          source.getColors(),
          source.getPlatformId(),
          source.getPlatformName(),
          source.getPlatformType(),
          source.getPlatformUrl()
      );
    } catch (MalformedURLException e) {
      // A stored style URL that no longer parses makes the whole stored platform unusable, and the
      // caller falls back to the default.
      log.error("Failed to unserialize platform object: invalid style url", e);
      return null;
    }
  }

  @Subscribe
  public synchronized void onPlatformSelected(UserSelectedPlatformEvent event) {
    log.debug("Received UserSelectedPlatformEvent, event: " + event.getSubdomain() + ", " + this);

    // The accessed URL is recorded only when the configuration supports overrides; otherwise it is
    // dropped, and the selection still goes ahead.
    if (event.getPlatformAccessedUrl() != null) {
      if (configuration instanceof PreferencesOverrideConfiguration) {
        ((PreferencesOverrideConfiguration) configuration).overrideString("platformAccessedUrl", event.getPlatformAccessedUrl());
      }
    }

    Platform platform = fromSubdomain(event.getSubdomain(), event.getDomain());
    // Persisting the bare platform replaces the previous platform's stored name, style URL, colors
    // and metadata with empty or default values.
    serializePlatform(platform, preferences);
    // Each selection creates a new object, so an update request started for the previous platform
    // sees an identity mismatch and discards its answer.
    currentPlatform = platform;

    log.debug("current platform changed, new platform: " + currentPlatform.getSubdomain());
    eventBus.post(new CurrentPlatformChangedEvent(currentPlatform));
  }

  /**
   * The callback runs on a failed request and after a successful update. It is not called when the
   * response has no CSS URL, no platform is cached, or another platform was selected meanwhile.
   */
  public void updateCurrentPlatformAsync(Callback<Platform> callback) {
    // This may return the default platform without setting the field; the response handler below
    // then finds this.currentPlatform null and stops.
    Platform currentPlatform = getCurrentPlatform();

    // The subdomain "default" and an empty domain are placeholder values, so the stored ones are
    // used instead; a missing stored subdomain becomes "default" again.
    String subdomain = currentPlatform.getSubdomain().equals("default") ? this.preferences.getSubdomain() : currentPlatform.getSubdomain();
    String domain = currentPlatform.getDomain().equals("") ? this.preferences.getDomain() : currentPlatform.getDomain();

    if (subdomain == null) {
      subdomain = "default";
    }

    if (domain == null) {
      // The domain has no fallback: if neither the platform nor the preferences supply one, there
      // is no host to ask for.
      throw new IllegalStateException("Cannot update current platform data: missing domain name");
    }

    // If the domain ends with '-staging' we need to remove that.
    if (domain.matches("^.+?\\-staging\\.\\w+$")) {
      // For example, "example-staging.de" becomes "example.de", and with subdomain "shop" the
      // request host is "shop.example.de". "x-staging.co.uk" is left alone, because only word
      // characters may follow the last dot.
      domain = domain.replaceAll("\\-staging", "");
    }

    // The request runs asynchronously and the lambda may run later on another thread, which is why
    // the field is checked again under the lock.
    api.get(PlatformApi.class).getPlatform(new GetPlatformRequest(subdomain + "." + domain)).enqueue(new CallbackAdapter<>((e, response) -> {
      // A transport error and a missing response both report failure to the callback with a null
      // platform; e may be null when only the response is missing.
      if (e != null || response == null) {
        log.error("Failed to fetch platform definition", e);
        if (callback != null) {
          callback.onFinish(e, null);
        }
        return;
      }

      // The early returns leave the callback uncalled and the stored data unchanged.
      if (response.getCssURL() == null && this.currentPlatform != null) {
        log.debug("CSS URL missing on " + this.currentPlatform.getName());
        return;
      }

      if (this.currentPlatform == null) {
        return;
      }

      try {
        String platformName = response.getPlatformName();
        String platformUrl = response.getPlatformUrl();

        // Error reports are tagged with the response's platform name and URL before the new
        // platform is built, even if the selection later turns out to be stale.
        SentryUtils.setPlatformNameTag(SmfSentry.INSTANCE, platformName);
        SentryUtils.setPlatformUrlTag(SmfSentry.INSTANCE, platformUrl);

        // Subdomain and domain come from the platform captured at the start, not from the response
        // and not from the rewritten staging domain.
        Platform newPlatform = new Platform(
            configuration,
            response.getName(),
            currentPlatform.getSubdomain(),
            currentPlatform.getDomain(),
            new URL(response.getCssURL()),
            response.getColors().toColorSet(),
            response.getPlatformId(),
            platformName,
            response.getPlatformType(),
            platformUrl);

        // Selections and answers arrive on different threads; a platform selected while the
        // request ran wins over the answer for the one before it.
        synchronized (PlatformService.this) {
          // This is an identity comparison, so any replacement by onPlatformSelected, even for the
          // same subdomain, makes this answer stale.
          if (this.currentPlatform != currentPlatform) {
            return;
          }
          // Push setup hears of the new platform before the cache and preferences change, all
          // inside the same lock.
          urbanAirshipAutopilot.onPlatformInfoUpdated(newPlatform);
          this.currentPlatform = newPlatform;

          serializePlatform(this.currentPlatform, preferences);
        }

        log.debug("Platform data updated: " + newPlatform.getName());
        // The event carries the platform captured before the request as the old value and the
        // fetched one as the new value.
        eventBus.post(new PlatformDataUpdatedEvent(currentPlatform, newPlatform));

        if (callback != null) {
          callback.onFinish(null, newPlatform);
        }
      } catch (MalformedURLException e1) {
        // An unparsable CSS URL from the server is rethrown unchecked inside the response handler,
        // so neither the callback nor the stored data sees the update.
        throw new RuntimeException("Server returned invalid CSS URL: " + response.getCssURL(), e1);
      }
    }));
  }

  /**
   * Stores the platform fields as key-value pairs in a Tray preferences module named "platform" at
   * version 1. When a key is absent, the getters return null, PLATFORM_ID_UNKNOWN or a fixed color
   * default.
   */
  @Singleton
  static class PlatformPreferences extends TrayPreferences {
    private static final String PREF_NAME = "platform:name";
    private static final String PREF_SUBDOMAIN = "platform:subdomain";
    private static final String PREF_DOMAIN = "platform:domain";
    private static final String PREF_STYLERESOURCE = "platform:css-url";

    private static final String PREF_COLOR_HEADLINE = "platform:color:headline";
    private static final String PREF_COLOR_PRIMARY = "platform:color:primary";
    private static final String PREF_COLOR_SECONDARY = "platform:color:secondary";
    private static final String PREF_COLOR_HEADER = "platform:color:header";
    private static final String PLATFORM_ID = "platform_id";
    private static final String PLATFORM_NAME = "platform_name";
    private static final String PLATFORM_TYPE = "platform_type";
    private static final String PLATFORM_URL = "platform_url";

    private final Context context;

    @Inject
    public PlatformPreferences(Context context) {
      super(context, "platform", 1);

      Assert.notNull(context, "context cannot be null");
      this.context = context;
    }

    @Override
    public String getName() {
      return getString(PREF_NAME, null);
    }

    public void setName(String name) {
      put(PREF_NAME, name);
    }

    public String getSubdomain() {
      return getString(PREF_SUBDOMAIN, null);
    }

    public String getDomain() {
      return getString(PREF_DOMAIN, null);
    }

    public void setSubdomain(String subdomain) {
      put(PREF_SUBDOMAIN, subdomain);
    }

    public void setDomain(String domain) {
      put(PREF_DOMAIN, domain);
    }

    public String getCssURL() {
      return getString(PREF_STYLERESOURCE, null);
    }

    public void setCssURL(String url) {
      put(PREF_STYLERESOURCE, url);
    }

    public int getPlatformId() { return getInt(PLATFORM_ID, Platform.PLATFORM_ID_UNKNOWN);}

    public void setPlatformId(Integer platformId) {
      if (platformId == null) {
        remove(PLATFORM_ID);
      } else {
        put(PLATFORM_ID, platformId.intValue());
      }
    }

    public String getPlatformName() { return getString( PLATFORM_NAME, null); }

    public void setPlatformName(String platformName) {
      put(PLATFORM_NAME, platformName);
    }

    public String getPlatformType() { return getString(PLATFORM_TYPE, null); }

    public void setPlatformType(String platformType) {
      put(PLATFORM_TYPE, platformType);
    }

    public String getPlatformUrl() { return getString( PLATFORM_URL, null); }

    public void setPlatformUrl(String platformUrl) {
      put(PLATFORM_URL, platformUrl);
    }

    public Platform.ColorSet getColors() {
      //noinspection ResourceType
    int headline = getInt(PREF_COLOR_HEADLINE, 16777216);
    //noinspection ResourceType
    int primary = getInt(PREF_COLOR_PRIMARY, 16777216);
    //noinspection ResourceType
    int secondary = getInt(PREF_COLOR_SECONDARY, 16777216);
    //noinspection ResourceType
    int header = getInt(PREF_COLOR_HEADER, 16777216);

      return new Platform.ColorSet(headline, primary, secondary, header);
    }

    /**
     * All four colors are written together each time; there is no partial update.
     */
    public void setColors(Platform.ColorSet colorSet) {
      put(PREF_COLOR_HEADLINE, colorSet.getHeadline());
      put(PREF_COLOR_PRIMARY, colorSet.getPrimary());
      put(PREF_COLOR_SECONDARY, colorSet.getSecondary());
      put(PREF_COLOR_HEADER, colorSet.getHeader());
    }
  }
}
