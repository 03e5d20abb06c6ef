/*
 * Wraps the app's default SharedPreferences in one shared instance that offers typed getters and
 * setters for a few settings. getInstance builds the object on its first call and keeps the
 * Context it receives then. Each setter writes through one shared Editor and commits at once, so
 * the value is on disk before the call returns. Getters fall back to fixed defaults when a key has
 * never been stored.
 */
package com.belvevia.universalremotecontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvevia.universalremotecontrol.managers.SoundManager;

public class Config {

    //SP : SharedPreference
    private static final String SP_KEY_SELECTED_REMOTE_PAGE = "selected_remote_page";
    private static final String SP_KEY_SHOW_HELP_ON_START = "show_help_on_start";
    private static final String SP_KEY_VENDOR_DB_VER = "db_vendor_version";
    private static final String SP_KEY_VERSION_CODE = "version_code";

    private static Config singletonConfig = null;

    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor sharedPreferencesEditor;

    /**
     * The field is tested once without a lock and again inside the synchronized block, so a call
     * that passed the first test while another was creating the instance still returns the
     * existing one. The context of any later call is ignored.
     */
    public static Config getInstance(Context context) {
        if (singletonConfig == null) {
            synchronized (SoundManager.class) {
                if (singletonConfig == null) {
                    singletonConfig = new Config(context);
                }
            }
        }
        return singletonConfig;
    }

    private Config(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.sharedPreferencesEditor = sharedPreferences.edit();
    }


    /**
     * The key comes from a string resource rather than a constant in this class, and the value is
     * false while the preference is unset.
     */
    public boolean getButtonShouldClick() {
        return this.sharedPreferences
                .getBoolean(context.getString(R.string.pref_button_click), false);
    }

    public boolean getButtonShouldVibrate() {
        return this.sharedPreferences
                .getBoolean(context.getString(R.string.pref_button_vibrate), false);
    }

    public int getSelectedRemotePage() {
        return this.sharedPreferences
                .getInt(SP_KEY_SELECTED_REMOTE_PAGE, 0);
    }

    /**
     * Defaults to true, so this reads true until setShowHelpOnStart(false) is stored.
     */
    public boolean getShowHelpOnStart() {
        return this.sharedPreferences
                .getBoolean(SP_KEY_SHOW_HELP_ON_START, true);
    }

    /**
     * Defaults to 1 when no version was ever saved.
     */
    public int getVendorDbVersion() {
        return this.sharedPreferences
                .getInt(SP_KEY_VENDOR_DB_VER, 1);
    }

    public int getVersionCode() {
        return this.sharedPreferences
                .getInt(SP_KEY_VERSION_CODE, 0);
    }


    public void setSelectedRemotePage(int page) {
        this.sharedPreferencesEditor
                .putInt(SP_KEY_SELECTED_REMOTE_PAGE, page);

        // commit writes synchronously and its boolean success result is discarded; the same Editor
        // is reused by every setter.
        this.sharedPreferencesEditor.commit();
    }

    public void setShowHelpOnStart(boolean showHelp) {
        this.sharedPreferencesEditor
                .putBoolean(SP_KEY_SHOW_HELP_ON_START, showHelp);

        this.sharedPreferencesEditor.commit();
    }

    public void setVendorDbVersion(int version) {
        this.sharedPreferencesEditor
                .putInt(SP_KEY_VENDOR_DB_VER, version);

        this.sharedPreferencesEditor.commit();
    }

    public void setVersionCode(int version) {
        this.sharedPreferencesEditor.
                putInt(SP_KEY_VERSION_CODE, version);

        this.sharedPreferencesEditor.commit();
    }

}
