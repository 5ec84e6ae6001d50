/*
 * Stores whether the user agreed to the privacy policy in a private SharedPreferences file. While
 * DEBUG_MODE is true, isPrivacyPolicyAgreed never reads the stored flag and answers false.
 */
package cn.belvilor.belvilor.tour.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    private static final String PREF_NAME = "belvilor_tour_prefs";
    private static final String KEY_PRIVACY_POLICY_AGREED = "privacy_policy_agreed";

    // 开发模式：总是每次启动都显示隐私政策弹窗
    private static final boolean DEBUG_MODE = true;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public PreferenceManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is reused by every write; apply updates memory at once and saves to disk in
        // the background.
        editor = sharedPreferences.edit();
    }

    public boolean isPrivacyPolicyAgreed() {
        // 开发模式：总是返回 false，每次都显示弹窗
        if (DEBUG_MODE) {
            return false;
        }
        return sharedPreferences.getBoolean(KEY_PRIVACY_POLICY_AGREED, false);
    }

    public void setPrivacyPolicyAgreed(boolean agreed) {
        editor.putBoolean(KEY_PRIVACY_POLICY_AGREED, agreed);
        editor.apply();
    }

    public void clear() {
        // Removes every key in this preferences file, not only the agreement flag.
        editor.clear();
        editor.apply();
    }
}
