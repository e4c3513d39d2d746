/*
 * Wraps one private SharedPreferences file behind a typed get and put, and holds fixed key strings
 * that callers read through getters. The file is opened lazily on the first get or put, using the
 * context captured by the constructor, so building the store does no disk work. get and put pick
 * the SharedPreferences method from the runtime type of the default or value: Long, String,
 * Integer, Boolean or Float. Any other type throws IllegalArgumentException. The shared instance
 * is reached through getInstance, which reads it from App.
 */
package app.arcade.sync;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.arcade.Arcade;

import de.jalneto.markterhebung.App;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class PrefsStore {

  private final String accessTokenKey;
  private final String expiresInKey;
  private final String loginKey;
  private final ArrayList<Arcade> items;
  private final String passwordKey;
  private final String prefsName;
  private final String refreshTokenKey;
  private final String storePasswordKey;
  private final Lazy<SharedPreferences> sharedPrefs;
  private final String termsKey;
  private final String tokenTypeKey;
  private final String userGroupKey;
  private final String userNameKey;

  // CONSTRUCTOR
  public PrefsStore(final Context context) {
    // The key strings are fixed here; renaming one leaves any values stored under the old name
    // unreachable.
    Intrinsics.checkNotNullParameter(context, "context");
    this.prefsName = "Markterhebung";
    this.accessTokenKey = "KeyAccessToken";
    this.refreshTokenKey = "KeyRefreshToken";
    this.expiresInKey = "KeyExpiresIn";
    this.tokenTypeKey = "KeyTokenType";
    this.termsKey = "KeyTerms";
    this.userNameKey = "keyUserName";
    this.loginKey = "keyIsLogin";
    this.passwordKey = "keyPassword";
    this.userGroupKey = "keyUserGroup";
    this.storePasswordKey = "keyStorePassword";
    // The file is opened lazily, on first access. MODE_PRIVATE restricts it to this app's user id.
    this.sharedPrefs = LazyKt.lazy(() -> context.getSharedPreferences(getPrefsName(this), Context.MODE_PRIVATE));
    this.items = new ArrayList<>();
  }

  /**
   * The store App creates in onCreate; null before that.
   */
  public static PrefsStore getInstance() {
    return App.companion.getPrefsStore();
  }

  // LAZY SHARED PREFS
  private SharedPreferences getSharedPrefs() {
    final Object value = this.sharedPrefs.getValue();
    Intrinsics.checkNotNullExpressionValue(value, "<get-sharedPrefs>(...)");
    return (SharedPreferences) value;
  }

  /**
   * A static accessor through which the lazy initializer reads the file name.
   */
  public static final String getPrefsName(final PrefsStore prefsStore) {
    return prefsStore.prefsName;
  }

  public final String getAccessTokenKey() {
    return this.accessTokenKey;
  }

  public final String getExpiresInKey() {
    return this.expiresInKey;
  }

  public final String getLoginKey() {
    return this.loginKey;
  }

  public final String getPasswordKey() {
    return this.passwordKey;
  }

  public final String getRefreshTokenKey() {
    return this.refreshTokenKey;
  }

  public final String getStorePasswordKey() {
    return this.storePasswordKey;
  }

  public final String getTermsKey() {
    return this.termsKey;
  }

  public final String getTokenTypeKey() {
    return this.tokenTypeKey;
  }

  public final String getUserGroupKey() {
    return this.userGroupKey;
  }

  public final String getUserNameKey() {
    return this.userNameKey;
  }

  /**
   * The default's type chooses the getter and doubles as the fallback when the key is absent; for
   * example, get(getLoginKey(), false) returns a Boolean. A null default matches no branch and
   * throws. Reading a key that was stored under another type makes SharedPreferences throw
   * ClassCastException. Callers must cast the Object result.
   */
  public final Object get(final String prefsKey, final Object defaultValue) {
    Intrinsics.checkNotNullParameter(prefsKey, "prefsKey");

    final Object result;
    if (defaultValue instanceof Long) {
      result = getSharedPrefs().getLong(prefsKey, ((Number) defaultValue).longValue());
    } else if (defaultValue instanceof String) {
      result = getSharedPrefs().getString(prefsKey, (String) defaultValue);
    } else if (defaultValue instanceof Integer) {
      result = getSharedPrefs().getInt(prefsKey, ((Number) defaultValue).intValue());
    } else if (defaultValue instanceof Boolean) {
      result = getSharedPrefs().getBoolean(prefsKey, ((Boolean) defaultValue));
    } else if (defaultValue instanceof Float) {
      result = getSharedPrefs().getFloat(prefsKey, ((Number) defaultValue).floatValue());
    } else {
      throw new IllegalArgumentException("This type can't be read from Preferences");
    }

    Intrinsics.checkNotNull(result);

    return result;
  }

  /**
   * Uses the same type dispatch as get, so a value should be read back with a default of the same
   * type; a null value throws. apply updates the in-memory copy immediately and writes to disk
   * asynchronously.
   */
  public final void put(final String prefsKey, final Object value) {
    Intrinsics.checkNotNullParameter(prefsKey, "prefsKey");
    final SharedPreferences.Editor edit = getSharedPrefs().edit();
    final SharedPreferences.Editor editor;
    if (value instanceof Long) {
      editor = edit.putLong(prefsKey, ((Number) value).longValue());
    } else if (value instanceof String) {
      editor = edit.putString(prefsKey, (String) value);
    } else if (value instanceof Integer) {
      editor = edit.putInt(prefsKey, ((Number) value).intValue());
    } else if (value instanceof Boolean) {
      editor = edit.putBoolean(prefsKey, ((Boolean) value));
    } else if (value instanceof Float) {
      editor = edit.putFloat(prefsKey, ((Number) value).floatValue());
    } else {
      throw new IllegalArgumentException("This type can't be saved into Preferences");
    }
    editor.apply();
  }

}
