/*
 * Returns a random installation id made of 22 URL-safe Base64 characters.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import android.util.Base64;

import androidx.annotation.VisibleForTesting;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Installation ID generator.
 */

final class zzld {
    @VisibleForTesting static final Random zza = new SecureRandom();

    public static String zza() {
        byte[] array = new byte[17];
        zza.nextBytes(array);
        // Keeps the low four bits and sets the high nibble to 0111, so byte 0 falls between 0x70
        // and 0x7F.
        array[0] = (byte) ((array[0] & 15) | 112);
        // Flags 11 combine URL_SAFE, NO_WRAP and NO_PADDING; the 136 random bits encode to 23
        // characters, which are cut to 22.
        String encodeToString = Base64.encodeToString(array, 11).substring(0, 22);
        String valueOf = String.valueOf(encodeToString);
        if (valueOf.length() != 0) {
            "Generated installation id: ".concat(valueOf);
        }

        return encodeToString;
    }
}
