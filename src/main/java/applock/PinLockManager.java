/*
 * Decides when the PIN screen must be shown, using entries in the app-wide key-value storage.
 * These are a locked flag held as an encoded boolean, the last unlock time in milliseconds as a
 * decimal string, a timeout in minutes, and hash markers for a disabled PIN, six-digit PIN and
 * lock pattern. lockIfExpired compares now with the last unlock plus the timeout, then either
 * refreshes the unlocked state or sets the flag and starts the PIN activity. refreshTimestamp and
 * verifyPinSettings only move the unlock time while the flag reads unlocked. refreshTimestamp
 * hands off to lockIfExpired otherwise.
 */
package applock;

import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

import app.teamkey.Base64Codec;
import app.util.NetworkChecker;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import storage.KeyValueStorage;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class PinLockManager {
    public static final Factory Factory = new Factory();
    /**
     * Defaults passed to storage.get for absent entries; the check methods compare the read bytes
     * against them to recognize a missing entry.
     */
    private static final byte[] defaultPinIntentValue = {(byte) 255, (byte) 254, (byte) 253};
    private static final byte[] defaultPinValue = {-1, -1, -1, -1};
    private static final byte[] defaultSixDigitPinValue = {(byte) 255, (byte) 254, (byte) 253, (byte) 253, (byte) 254, (byte) 255};
    private static final byte[] defaultPinLengthValue = {-1, -1, -1, -1, -1, -1};
    private static final byte[] defaultLockPatternValue = {(byte) 254, (byte) 255, (byte) 253};
    private static final byte[] defaultLockPatternSha1Value = {(byte) 254, (byte) 254, (byte) 254, (byte) 254, (byte) 253};

    public static final class Factory {

        private Factory() {
        }
    }

    /**
     * Marks the app unlocked and records now as the unlock time, which restarts the timeout
     * window.
     */
    private static final void saveFlagAndTimestamp(KeyValueStorage storage) {
        String dataIs = BooleanObfuscator.encode(false, "6170705F6C6F636B6564");
        Charset charset = Charsets.UTF_8;
        byte[] bytes = dataIs.getBytes(charset);
        storage.put("6170705F6C6F636B6564", bytes);
        dataIs = String.valueOf(System.currentTimeMillis());
        bytes = dataIs.getBytes(charset);
        storage.put("6170705F756E6C6F636B5F74696D65", bytes);
    }

    /**
     * The locked flag is written before the PIN activity starts, so a later check already sees the
     * app as locked.
     */
    private static final void launchPinScreen(KeyValueStorage storage, Context context) {
        String encoded = BooleanObfuscator.encode(true, "6170705F6C6F636B6564");
        byte[] bytes = encoded.getBytes(Charsets.UTF_8);
        storage.put("6170705F6C6F636B6564", bytes);

        Intent i = new Intent(context.getApplicationContext(), PinScreenActivity.class);
        i.setFlags(0x14000000);
        i.setAction("pin_screen_action_enter");
        context.getApplicationContext().startActivity(i);
    }

    /**
     * Returns true when the stored bytes differ from the SHA-1 marker for a disabled pattern; an
     * absent entry yields the default, which also returns true.
     */
    private final boolean isLockPatternDisabled(KeyValueStorage storage) {
        byte[] storedValue = storage.get("70696E5F73637265656E5F6C6F636B5F636F6465", defaultLockPatternSha1Value);

        String hash = Base64Codec.getSHA1("disabled_lock_pattern");
        byte[] bytes = hash.getBytes(Charsets.UTF_8);
        boolean a = Arrays.equals(storedValue, bytes);
        boolean b = Arrays.equals(storedValue, defaultLockPatternSha1Value);

        return (!a) || b;
    }

    /**
     * Same test for the PIN entry, using a SHA-256 marker.
     */
    private final boolean isPinCodeDisabled(KeyValueStorage storage) {
        byte[] storedValue = storage.get("70696E5F73637265656E5F696E74656E745F636F6465", defaultPinValue);

        String hash = Base64Codec.getSHA256("disabled_pin_code");
        byte[] bytes = hash.getBytes(Charsets.UTF_8);
        boolean a = Arrays.equals(storedValue, bytes);
        boolean b = Arrays.equals(storedValue, defaultPinValue);

        return (!a) || b;
    }

    /**
     * Same test for the six-digit PIN entry, using its own SHA-256 marker.
     */
    private final boolean isSixDigitPinDisabled(KeyValueStorage storage) {
        byte[] storedValue = storage.get("365F6C656E6774685F70696E5F636F6465", defaultPinLengthValue);

        String hash = Base64Codec.getSHA256("disabled_pin_code_6_length");
        byte[] bytes = hash.getBytes(Charsets.UTF_8);
        boolean a = Arrays.equals(storedValue, bytes);
        boolean b = Arrays.equals(storedValue, defaultPinLengthValue);

        return (!a) || b;
    }

    public final void lockIfExpired(Context context) {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();

        long currentTime = System.currentTimeMillis();

        Charset charset = Charsets.UTF_8;
        byte[] defaultValue = "0".getBytes(charset);
        byte[] bytes = storage.get("70696E5F636F64655F74696D65", defaultValue);

        // The timeout is parsed leniently, so a missing or non-numeric value becomes 0. It is
        // turned back into a string for the comparison with "31" below, and a number outside int
        // range makes Integer.valueOf throw.
        String timeoutMinutes = String.valueOf(org.apache.commons.lang3.math.NumberUtils.toLong(new String(bytes, charset), 0L));

        String encodedDefault = BooleanObfuscator.encode(true, "6170705F6C6F636B6564");
        byte[] encodedDefaultBytes = encodedDefault.getBytes(charset);
        byte[] bytes2 = storage.get("6170705F6C6F636B6564", encodedDefaultBytes);
        // An absent flag decodes as locked (true).
        boolean storedFlag = BooleanObfuscator.decode(new String(bytes2, charset), "6170705F6C6F636B6564", true);

        byte[] storedTimeDefault = "0".getBytes(charset);
        byte[] storedTimeBytes = storage.get("6170705F756E6C6F636B5F74696D65", storedTimeDefault);
        long storedTime = org.apache.commons.lang3.math.NumberUtils.toLong(new String(storedTimeBytes, charset), 0L);

        // The stored timeout is in minutes.
        long closeTime = storedTime + Integer.valueOf(timeoutMinutes).intValue() * 60000L;

        // Runs on every call for a logged-in user with sync enabled, whatever the lock outcome;
        // the callback either starts sync or marks the status offline.
        if (TermiusStorage.getInstance().isLoggedIn() &&
                TermiusStorage.getInstance().isSyncEnabled()) {
            NetworkChecker.checkConnectivity(SyncToggleCallback.INSTANCE);
        }

        // Stays unlocked only when the flag reads unlocked, no bypass is active and the window is
        // still open. Example: an unlock at 1,000,000 ms with timeout 5 gives 1,300,000, so a call
        // at 1,200,000 refreshes the timestamp and one at 1,400,000 goes to the else branch. A
        // timeout of 0 always falls through.
        if (!storedFlag &&
                !TermiusApplication.isLockBypassed() &&
                currentTime < closeTime) {
            saveFlagAndTimestamp(storage);
        } else {
            boolean pinScreenRequired = isPinScreenRequired(storage);

            if (pinScreenRequired) {
                // A timeout string of "31" never launches the PIN screen; it only refreshes the
                // unlocked state.
                if (!Intrinsics.areEqual(timeoutMinutes, "31")) {
                    launchPinScreen(storage, context);
                } else {
                    saveFlagAndTimestamp(storage);
                }
            } else {
                saveFlagAndTimestamp(storage);
            }
        }
    }

    /**
     * True if any check returns true, that is, if any of the PIN, six-digit PIN or pattern entries
     * differs from its disabled marker; absent entries count as differing.
     */
    public final boolean isPinScreenRequired(KeyValueStorage keyValueStorage) {
        return isPinCodeDisabled(keyValueStorage) ||
                isSixDigitPinDisabled(keyValueStorage) ||
                isLockPatternDisabled(keyValueStorage);
    }

    /**
     * While unlocked, this only moves the unlock time to now, which extends the window; a locked
     * or absent flag runs the full lockIfExpired check.
     */
    public final void refreshTimestamp(Context context) {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();

        String encodedDefault = BooleanObfuscator.encode(true, "6170705F6C6F636B6564");
        Charset charset = Charsets.UTF_8;
        byte[] defaultValue = encodedDefault.getBytes(charset);
        byte[] bytes = storage.get("6170705F6C6F636B6564", defaultValue);

        String storedValue = new String(bytes, charset);
        boolean a = BooleanObfuscator.decode(storedValue, "6170705F6C6F636B6564", true);

        if (!a) {
            String timeValueStr = String.valueOf(System.currentTimeMillis());
            byte[] timeValueStrBytes = timeValueStr.getBytes(charset);

            storage.put("6170705F756E6C6F636B5F74696D65", timeValueStrBytes);
        } else {
            lockIfExpired(context);
        }
    }

    /**
     * Returns without writing when all three entries hold their disabled markers. Otherwise it
     * refreshes the unlock time if the flag reads unlocked. The defaults used here never match a
     * marker, so an absent entry always reaches the flag check.
     */
    public final void verifyPinSettings(Context context) {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();

        byte[] storedPin = storage.get("70696E5F73637265656E5F696E74656E745F636F6465", defaultPinIntentValue);
        String hash = Base64Codec.getSHA256("disabled_pin_code");
        Charset charset = Charsets.UTF_8;
        byte[] disabledPinBytes = hash.getBytes(charset);

        // The checks are nested, so any mismatch falls through to the timestamp update.
        if (Arrays.equals(storedPin, disabledPinBytes)) {
            byte[] storedSixDigitPin = storage.get("365F6C656E6774685F70696E5F636F6465", defaultSixDigitPinValue);
            String sixDigitHash = Base64Codec.getSHA256("disabled_pin_code_6_length");
            byte[] disabledSixDigitPinBytes = sixDigitHash.getBytes(charset);
            if (Arrays.equals(storedSixDigitPin, disabledSixDigitPinBytes)) {
                byte[] storedPattern = storage.get("70696E5F73637265656E5F6C6F636B5F636F6465", defaultLockPatternValue);
                String patternHash = Base64Codec.getSHA1("disabled_lock_pattern");
                byte[] disabledPatternBytes = patternHash.getBytes(charset);
                if (Arrays.equals(storedPattern, disabledPatternBytes)) {
                    return;
                }
            }
        }

        byte[] encodedDefaultBytes = BooleanObfuscator.encode(true, "6170705F6C6F636B6564").getBytes(charset);
        byte[] storedFlagBytes = storage.get("6170705F6C6F636B6564", encodedDefaultBytes);
        // An absent flag decodes as locked, so in that case nothing is written.
        if (!BooleanObfuscator.decode(new String(storedFlagBytes, charset), "6170705F6C6F636B6564", true)) {
            String timeValueStr = String.valueOf(System.currentTimeMillis());
            byte[] timeValueStrBytes = timeValueStr.getBytes(charset);
            storage.put("6170705F756E6C6F636B5F74696D65", timeValueStrBytes);
        }
    }
}
