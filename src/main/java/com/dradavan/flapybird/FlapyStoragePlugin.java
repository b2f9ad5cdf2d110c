/*
 * Keeps a fixed set of account values encrypted on the device and exposes get, set and remove to
 * the web layer as the FlapyStorage plugin. Each value is encrypted with AES-GCM under one 256-bit
 * Android Keystore key created on first use, then saved in a private SharedPreferences file as
 * text. The storage key name is fed in as associated data, so a ciphertext only decrypts under the
 * name it was written with. The public static readStored, writeStored and removeStored reach the
 * same file from outside the plugin. Every path that touches the file or the key holds the shared
 * LOCK, so these operations never interleave.
 */
package com.dradavan.flapybird;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

@CapacitorPlugin(name = "FlapyStorage")
public class FlapyStoragePlugin extends Plugin {
  /**
   * Alias of the Keystore entry; encryptionKey creates it once and reuses it after that, so a
   * different alias would yield a new key under which earlier values fail to decrypt.
   */
  private static final String ALIAS = "com.dradavan.flapybird.account.v1";
  /**
   * Name of the private preferences file; readStored, writeStored, removeStored and preferences()
   * all open it by this name.
   */
  private static final String PREFERENCES = "flapy_bird_secure_account_v1";
  /**
   * Package-visible monitor guarding the preferences file and key creation; Java monitors are
   * reentrant, so get can hold it while readStored takes it again.
   */
  static final Object LOCK = new Object();

  /**
   * Returns the key only if it is one of the five names below; otherwise it rejects the call
   * itself and returns null, so callers must return at once without resolving. A missing key
   * defaults to the empty string, which is not in the list, so it is rejected too.
   */
  private String allowedKey(PluginCall call) {
    String key = call.getString("key", "");
    if (
      !"token".equals(key) &&
      !"recovery".equals(key) &&
      !"googlePending".equals(key) &&
      !"rewardedPending".equals(key) &&
      !"guestCreation".equals(key)
    ) {
      call.reject("Choose a supported account storage key.", null, null, null);
      return null;
    }
    return key;
  }

  /**
   * Returns the key under ALIAS, generating it on the first call. The generated key is limited to
   * AES in GCM mode with no padding, matching the AES/GCM/NoPadding ciphers built below. Because
   * the generator uses the AndroidKeyStore provider, the new key is stored under ALIAS as it is
   * made. All callers hold LOCK, so two first calls cannot both generate a key.
   */
  private static SecretKey encryptionKey()
    throws CertificateException, IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException {
    KeyStore store = KeyStore.getInstance("AndroidKeyStore");
    // The Android Keystore must be loaded before it can be queried, and it takes no stream or
    // password.
    store.load(null);
    if (store.containsAlias(ALIAS)) return (SecretKey) store.getKey(ALIAS, null);
    KeyGenerator generator = KeyGenerator.getInstance(
      KeyProperties.KEY_ALGORITHM_AES,
      "AndroidKeyStore"
    );
    generator.init(
      new KeyGenParameterSpec.Builder(
        ALIAS,
        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
      ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        .setKeySize(256)
        .build()
    );
    return generator.generateKey();
  }

  private SharedPreferences preferences() {
    return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }

  // Values are stored as "v1:<iv>:<ciphertext>", with the storage key bound as associated data.
  public static String readStored(Context context, String key)
    throws
      CertificateException,
      IOException,
      InvalidAlgorithmParameterException,
      InvalidKeyException,
      KeyStoreException,
      NoSuchAlgorithmException,
      NoSuchProviderException,
      UnrecoverableKeyException,
      BadPaddingException,
      IllegalBlockSizeException,
      NoSuchPaddingException {
    synchronized (LOCK) {
      SharedPreferences preferences = context.getSharedPreferences(
        PREFERENCES,
        Context.MODE_PRIVATE
      );
      // A missing entry yields null rather than an error, so callers can tell an unset value from
      // a damaged one.
      String stored = preferences.getString(key, null);
      if (stored == null) return null;
      // The -1 limit keeps trailing empty fields, so "v1:abc:" gives three parts with an empty
      // ciphertext that fails in decryption, instead of two parts. Base64 output never contains
      // ':', so a well-formed value gives exactly three parts.
      String[] parts = stored.split(":", -1);
      if (parts.length != 3 || !"v1".equals(parts[0])) {
        throw new IllegalStateException();
      }
      byte[] iv = Base64.decode(parts[1], Base64.NO_WRAP);
      // The Keystore cipher in writeStored produces a 12-byte GCM IV; any other length is treated
      // as damaged data.
      if (iv.length != 12) throw new IllegalStateException();
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // The 128-bit tag length matches the tag doFinal appends when writing. If the tag or the
      // associated data do not match, doFinal throws AEADBadTagException, which is a
      // BadPaddingException.
      cipher.init(Cipher.DECRYPT_MODE, encryptionKey(), new GCMParameterSpec(128, iv));
      // Associated data must be supplied before doFinal and must be the same key name used when
      // writing; a value copied under another key name fails authentication.
      cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
      return new String(
        cipher.doFinal(Base64.decode(parts[2], Base64.NO_WRAP)),
        StandardCharsets.UTF_8
      );
    }
  }

  /**
   * Deletes the entry under the lock and throws IllegalStateException when commit reports that the
   * write failed; removing a key that is not present is not an error.
   */
  public static void removeStored(Context context, String key) {
    synchronized (LOCK) {
      SharedPreferences preferences = context.getSharedPreferences(
        PREFERENCES,
        Context.MODE_PRIVATE
      );
      if (!preferences.edit().remove(key).commit()) {
        throw new IllegalStateException();
      }
    }
  }

  public static void writeStored(Context context, String key, String value)
    throws
      CertificateException,
      IOException,
      InvalidAlgorithmParameterException,
      InvalidKeyException,
      KeyStoreException,
      NoSuchAlgorithmException,
      NoSuchProviderException,
      UnrecoverableKeyException,
      BadPaddingException,
      IllegalBlockSizeException,
      NoSuchPaddingException {
    synchronized (LOCK) {
      // No IV is passed, so the Keystore cipher generates a fresh random one on init, and getIV
      // below returns it for the stored string; GCM needs a new IV for every encryption under the
      // same key.
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, encryptionKey());
      cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
      String encrypted =
        "v1:" +
        Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) +
        ":" +
        Base64.encodeToString(
          cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)),
          Base64.NO_WRAP
        );
      SharedPreferences preferences = context.getSharedPreferences(
        PREFERENCES,
        Context.MODE_PRIVATE
      );
      // commit writes synchronously and returns false on failure, which becomes an exception so
      // the caller never assumes an unsaved value was kept.
      if (!preferences.edit().putString(key, encrypted).commit()) {
        throw new IllegalStateException();
      }
    }
  }

  /**
   * Resolves with a value field, using JSONObject.NULL so an unset key reaches the web layer as
   * null rather than as a missing field. Any failure, from a malformed entry to a failed
   * decryption, ends in the same rejection.
   */
  @PluginMethod
  public void get(PluginCall call) {
    String key = allowedKey(call);
    if (key == null) return;
    synchronized (LOCK) {
      try {
        String value = readStored(getContext(), key);
        JSObject result = new JSObject();
        result.put("value", value == null ? JSONObject.NULL : value);
        call.resolve(result);
      } catch (Exception ignored) {
        call.reject(
          "Secure account storage could not be read. Recover your account to sign in again.",
          null,
          null,
          null
        );
      }
    }
  }

  /**
   * Clears the entry. Only after the commit succeeds does removing "token" also call
   * FlapyNotificationsPlugin.clearState, so a failed removal leaves the notification state
   * untouched.
   */
  @PluginMethod
  public void remove(PluginCall call) {
    String key = allowedKey(call);
    if (key == null) return;
    synchronized (LOCK) {
      if (!preferences().edit().remove(key).commit()) {
        call.reject("Secure account storage could not be cleared. Please try again.", null, null, null);
        return;
      }
      if ("token".equals(key)) {
        FlapyNotificationsPlugin.clearState(getContext());
      }
      call.resolve();
    }
  }

  /**
   * Checks the value before taking the lock, rejecting null, empty or longer than 8192 chars. The
   * length counts UTF-16 units, so 8192 ASCII characters pass and 8193 fail. The value is then
   * encrypted in the same v1 format that writeStored produces. For "token",
   * FlapyNotificationsPlugin.validBinding is called only once the commit has succeeded.
   */
  @PluginMethod
  public void set(PluginCall call) {
    String key = allowedKey(call);
    if (key == null) return;
    String value = call.getString("value", null);
    if (value == null || value.isEmpty() || value.length() > 8192) {
      call.reject("Choose a supported account value.", null, null, null);
      return;
    }
    synchronized (LOCK) {
      try {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, encryptionKey());
        cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
        String encrypted =
          "v1:" +
          Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) +
          ":" +
          Base64.encodeToString(
            cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)),
            Base64.NO_WRAP
          );
        if (!preferences().edit().putString(key, encrypted).commit()) {
          throw new IllegalStateException();
        }
        if ("token".equals(key)) {
          FlapyNotificationsPlugin.validBinding(getContext());
        }
        call.resolve();
      } catch (Exception ignored) {
        call.reject("Secure account storage could not be saved. Please try again.", null, null, null);
      }
    }
  }
}
