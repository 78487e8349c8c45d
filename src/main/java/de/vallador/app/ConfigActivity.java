/*
 * Settings screen for the server endpoints. onCreate fills the text fields and the HTTPS checkbox
 * from the injected Configuration. The preset buttons only rewrite those fields. Confirm reads
 * each field back through an onXChanged handler that normalises it, writes it as an override and
 * returns whether it was accepted. If all are accepted, the process restarts at StartActivity.
 * Writes go through overrideConfiguration, which is set only when the injected configuration is a
 * PreferencesOverrideConfiguration.
 */
package de.vallador.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jakewharton.processphoenix.ProcessPhoenix;

import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.PreferencesOverrideConfiguration;
import de.ralsalia.android.common.util.DialogUtil;

import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

public class ConfigActivity extends BaseActivity {

    private static final String FLAVOR_BENELUX = "benelux";
    private static final String FLAVOR_AUSTRIA = "austria";
    private static final String FLAVOR_SPAIN = "spain";
    private static final String FLAVOR_ITALY = "italy";
    private static final String FLAVOR_GERMANY = "germany";


    private Logger log = Logger.get(getClass());
    /**
     * Non-null only when the injected configuration supports overrides; every change handler
     * writes through it.
     */
    private PreferencesOverrideConfiguration overrideConfiguration;

    /**
     * Read in onCreate, so injection must have happened before then.
     */
    @Inject
    Configuration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_config);

        // global settings
        EditText et = (EditText) findViewById(R.id.config_apiBaseURL);
        et.setText(configuration.getString("api.baseURL"));

        et = (EditText) findViewById(R.id.config_pathPrefix);
        et.setText(configuration.getString("server.pathPrefix"));

        et = (EditText) findViewById(R.id.config_platformDomain);
        et.setText(configuration.getString("server.tld"));

        CheckBox cb = (CheckBox) findViewById(R.id.config_platformDomainHTTPS);
        cb.setChecked(configuration.getBoolean("server.https"));

        et = (EditText) findViewById(R.id.config_defaultUrl);
        et.setText(configuration.getString("default_url"));

        // Without override support, the base URL, domain and HTTPS inputs become read-only and
        // overrideConfiguration stays null.
        if (configuration instanceof PreferencesOverrideConfiguration) {
            overrideConfiguration = (PreferencesOverrideConfiguration) configuration;
        } else {
            findViewById(R.id.config_apiBaseURL).setEnabled(false);
            findViewById(R.id.config_platformDomain).setEnabled(false);
            findViewById(R.id.config_platformDomainHTTPS).setEnabled(false);
        }
    }

    /**
     * Saves the base URL only if java.net.URL can parse it. For example, "api.test" has no
     * protocol, so it is rejected with a dialog and returns false, which stops confirm from
     * restarting.
     */
    public boolean onAPIBaseURLChanged() {
        EditText et = (EditText) findViewById(R.id.config_apiBaseURL);
        try {
            // check if valid URL
            new URL(et.getText().toString());
            overrideConfiguration.overrideString("api.baseURL", et.getText().toString());

            return true;
        } catch (MalformedURLException e) {
            log.error("Invalid API base URL", e);

            DialogUtil.showMessageDialogAsync(
                    this,
                    "Fehlerhafte Eingabe",
                    "Die angegebene URL ist ungültig: " + e.getMessage(),
                    null);

            return false;
        }
    }

    /**
     * Saves the domain and the HTTPS flag together, after rejecting input that begins with http,
     * so the scheme is carried only by the checkbox.
     */
    public boolean onPlatformBaseDomainChanged() {
        EditText et = (EditText) findViewById(R.id.config_platformDomain);

        // reject input that includes http(s)://
        String domain = et.getText().toString();
        if (domain.startsWith("http")) {
            DialogUtil.showMessageDialogAsync(
                    this,
                    "Fehlerhafte Eingabe",
                    "Bitte nur die Domain (ohne http(s)://) eingeben",
                    null);

            return false;
        } else {
            // strip trailing slash
            if (domain.endsWith("/")) {
                // Only one trailing slash is removed: "shop.test/" becomes "shop.test".
                domain = domain.substring(0, domain.length() -1);
            }

            overrideConfiguration.overrideString("server.tld", domain);

            CheckBox cb = (CheckBox) findViewById(R.id.config_platformDomainHTTPS);
            overrideConfiguration.overrideBoolean("server.https", cb.isChecked());

            return true;
        }
    }

    /**
     * Always accepted. One leading and one trailing slash are stripped, so "/api/v2/" is stored as
     * "api/v2", and an empty field stores an empty prefix.
     */
    public boolean onPathPrefixChanged() {
        EditText et = (EditText) findViewById(R.id.config_pathPrefix);

        String pathPrefix = et.getText().toString();
        if (pathPrefix.startsWith("/")) {
            pathPrefix = pathPrefix.substring(1);
        }
        if (pathPrefix.endsWith("/")) {
            pathPrefix = pathPrefix.substring(0, pathPrefix.length()-1);
        }

        overrideConfiguration.overrideString("server.pathPrefix", pathPrefix);

        return true;
    }

    public boolean onDefaultUrlChanged() {
        EditText et = (EditText) findViewById(R.id.config_defaultUrl);
        overrideConfiguration.overrideString("default_url", et.getText().toString());

        return true;
    }



    /**
     * The presets fill the form only; nothing is stored until confirm.
     */
    public void onAlphaClicked() {
        Config config = new Config();
        config.apiBaseUrl = "https://api.staging.example/trunk/";
        config.defaultUrl = "staging.example";
        config.platformDomain = "staging.example";

        applyConfig(config);
    }

    public void onLiveClicked() {
        Config config = new Config();
        config.apiBaseUrl = "https://api.live.example";
        config.defaultUrl = "live.example";
        config.platformDomain = "live.example";

        applyConfig(config);
    }

    /**
     * Copies a preset into the form; the path prefix is empty and HTTPS is checked unless the
     * preset sets them otherwise.
     */
    private void applyConfig(Config config) {
        EditText et = (EditText) findViewById(R.id.config_apiBaseURL);
        et.setText(config.apiBaseUrl);

        et = (EditText) findViewById(R.id.config_defaultUrl);
        et.setText(config.defaultUrl);

        et = (EditText) findViewById(R.id.config_pathPrefix);
        et.setText(config.pathPrefix);

        et = (EditText) findViewById(R.id.config_platformDomain);
        et.setText(config.platformDomain);

        CheckBox cb = (CheckBox) findViewById(R.id.config_platformDomainHTTPS);
        cb.setChecked(config.platformDomainHttps);
    }

    public void onConfirmClicked() {
        // success stays true only if all four handlers return true.
        boolean success = true;
        // manually read all views to avoid short-circuiting the logical&
        success &= onPlatformBaseDomainChanged();
        success &= onAPIBaseURLChanged();
        success &= onPathPrefixChanged();
        success &= onDefaultUrlChanged();

        if (success) {
            Intent startIntent = new Intent(this, StartActivity.class);
            // Configuration is a singleton in VallaDorModule, so the new overrides take effect
            // through a process restart, and the app reopens at StartActivity.
            ProcessPhoenix.triggerRebirth(this, startIntent);
        }
    }

    private static class Config {
        String defaultUrl;
        String platformDomain;
        String pathPrefix = "";
        boolean platformDomainHttps = true;
        String apiBaseUrl;
    }
}
