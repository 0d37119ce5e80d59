/*
 * Builds the preference key names once, at class initialization, from the current process name, so
 * each process reads and writes its own data and settings entries.
 */
package sessions;

import android.util.Base64;

import kotlin.text.StringsKt;

/** Keys used to store and fetch Session related data/settings in Shared Preferences */
public final class SessionPrefsKeys {
  public static final SessionPrefsKeys instance = new SessionPrefsKeys();

  /**
   * URL-safe Base64 of the name's UTF-8 bytes with no line wrapping, so the encoded name stays on
   * one line inside the keys.
   */
  private static final String processHash =
      Base64.encodeToString(
          StringsKt.encodeToByteArray(ProcessInfoProvider.instance.getProcessName()),
          Base64.URL_SAFE | Base64.NO_WRAP);
  private static final String dataKey = "firebase_session_" + processHash + "_data";
  private static final String settingsKey = "firebase_session_" + processHash + "_settings";

  public final String getDataKey() {
    return dataKey;
  }

  public final String getSettingsKey() {
    return settingsKey;
  }

  private SessionPrefsKeys() {}
}
