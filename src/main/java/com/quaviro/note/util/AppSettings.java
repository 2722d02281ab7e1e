package com.quaviro.note.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.note.MyApplication;

/**
 * App settings kept in SharedPreferences under the application context. MyApplication must have
 * been created before the first getInstance call.
 */
public class AppSettings {
    private static final String PREFS_NAME = "note_settings";

    private static final String KEY_THEME_COLOR = "theme_color";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PASSWORD_ENABLED = "password_enabled";
    /**
     * A prefix; the tip type is appended, so type 3 is stored under "tip_shown_3".
     */
    private static final String KEY_TIP_SHOWN = "tip_shown_";
    private static final String KEY_SAVE_COUNT = "save_count";
    private static final String KEY_SPLASH_AD_ENABLED = "splash_ad_enabled";
    private static final String KEY_SPLASH_AD_SHOWN = "splash_ad_shown";
    private static final String KEY_LOCATION_ASKED = "location_asked";

    /**
     * Default theme colour, a blue.
     */
    private static final int DEFAULT_THEME_COLOR = 0xff3f8ee8;
    /**
     * Default note text size in sp; it falls in the "normal" range of the size dialog (15 up to 20).
     */
    private static final float DEFAULT_TEXT_SIZE = 16f;

    /**
     * Created from the application context on first use; later calls share it.
     */
    private static AppSettings instance;
    private SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized static AppSettings getInstance() {
        if (instance == null)
            instance = new AppSettings(MyApplication.getAppContext());

        return instance;
    }

    public int getThemeColor() {
        return preferences.getInt(KEY_THEME_COLOR, DEFAULT_THEME_COLOR);
    }

    public void setThemeColor(int color) {
        // apply writes to disk in the background; reads through this instance see the new value at
        // once.
        preferences.edit().putInt(KEY_THEME_COLOR, color).apply();
    }

    public float getTextSize() {
        return preferences.getFloat(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    public void setTextSize(float size) {
        preferences.edit().putFloat(KEY_TEXT_SIZE, size).apply();
    }

    /**
     * The pattern is stored as the digit string PatternPasswordView builds.
     */
    public void setPassword(String password) {
        preferences.edit().putString(KEY_PASSWORD, password).apply();
    }

    /**
     * Returns "" when no password has been stored.
     */
    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, "");
    }

    public void setPasswordEnabled(boolean enabled) {
        // The stored password is kept when the lock is switched off; hasPassword then returns
        // false.
        preferences.edit().putBoolean(KEY_PASSWORD_ENABLED, enabled).apply();
    }

    public boolean isPasswordEnabled() {
        return preferences.getBoolean(KEY_PASSWORD_ENABLED, false);
    }

    /**
     * True only when the lock is switched on and a password is stored.
     */
    public boolean hasPassword() {
        return isPasswordEnabled() && getPassword().length() > 0;
    }

    /**
     * Records that the tip of this type was dismissed with "next", so it is not offered again.
     */
    public void setTipShown(int type) {
        preferences.edit().putBoolean(KEY_TIP_SHOWN + type, true).apply();
    }

    public boolean isTypeAllowed(int type) {
        // True for every type until setTipShown has been called for it.
        return !preferences.getBoolean(KEY_TIP_SHOWN + type, false);
    }

    public void setSaveCount(int count) {
        preferences.edit().putInt(KEY_SAVE_COUNT, count).apply();
    }

    /**
     * The backup tip is offered once at least one note has been saved.
     */
    public boolean isDefaultEnabled() {
        // A missing count reads as 0, so the tip stays off until setSaveCount stores a positive
        // number.
        return preferences.getInt(KEY_SAVE_COUNT, 0) > 0;
    }

    /**
     * The PIN tip is offered only while the pattern lock is off.
     */
    public boolean isOptionalEnabled() {
        return isPasswordEnabled();
    }

    /**
     * Splash ads are on unless the setting has been turned off.
     */
    public boolean isSplashAdEnabled() {
        return preferences.getBoolean(KEY_SPLASH_AD_ENABLED, true);
    }

    /**
     * Records the time a splash ad was last shown.
     */
    public void onSplashAdShown() {
        // Milliseconds since the epoch, from the device clock.
        preferences.edit().putLong(KEY_SPLASH_AD_SHOWN, System.currentTimeMillis()).apply();
    }

    /**
     * True only on the first call, so location permission is asked for once and not on every
     * start.
     */
    public boolean needLocationPermission() {
        if (preferences.getBoolean(KEY_LOCATION_ASKED, false)) {
            return false;
        }
        // Marked before returning, so even if the request is never shown or is refused, later
        // calls return false.
        preferences.edit().putBoolean(KEY_LOCATION_ASKED, true).apply();
        return true;
    }
}
