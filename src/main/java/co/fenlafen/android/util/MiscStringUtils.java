/*
 * Static string helpers that work independently of each other: joining and concatenating, counting
 * non-empty values, taking initials, HTML colouring, MD5 hex digests, {{key}} template filling,
 * e-mail syntax checks and stack trace capture. Null and empty inputs are handled per method.
 */
package co.fenlafen.android.util;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import timber.log.Timber;

public class MiscStringUtils {

    public static String concatOnNewLine(String s1, String s2) {
        // A blank side yields the other unchanged, so two blank inputs return s2 as is, possibly
        // null.
        if (StringUtils.isBlank(s1)) {
            return s2;
        }
        if (StringUtils.isBlank(s2)) {
            return s1;
        }
        return s1 + "\n" + s2;
    }

    public static Pair<Integer, Integer> countNonEmpty(String... strings) {
        int nonEmptyCount = 0;
        for (String string : strings) {
            if (StringUtils.isNotEmpty(string)) {
                nonEmptyCount++;
            }
        }
        // Returns (non-empty count, total count); for ("a", "", null) that is (1, 3).
        return Pair.of(nonEmptyCount, strings.length);
    }

    public static String extractInitials(@Nullable String string, int maxChars) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        // Splitting on single spaces leaves empty words for repeated spaces, and they still count
        // toward maxChars: "Ann  Lee" with maxChars 2 gives "A". A string of only spaces splits to
        // no words and returns null.
        final String[] words = string.split(" ");
        if (words.length == 0) {
            return null;
        }

        final StringBuilder ret = new StringBuilder();

        int i = 0;
        for (String word : words) {
            if (!TextUtils.isEmpty(word)) {
                ret.append(word.charAt(0));
            }
            // With maxChars zero or negative the counter never matches, so every word contributes.
            if (++i == maxChars) {
                break;
            }
        }

        return ret.toString();
    }

    public static CharSequence getHtmlColored(String oldMsg, String color) {
        if (StringUtils.isEmpty(oldMsg)) {
            return oldMsg;
        }
        // The colour is inserted as given into the font tag; with no colour the message is only
        // parsed as HTML.
        String preMsg = StringUtils.isEmpty(color) ? oldMsg : String.format("<font color='%s'>%s</font>", color, oldMsg);
        return Html.fromHtml(preMsg);
    }

    public static String getMD5EncryptedString(String encTarget) {
        MessageDigest mdEnc;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Timber.w(e, "Cannot calculate md5");
            return null;
        }
        // The length passed is the byte count of getBytes(), so every encoded byte is digested.
        byte[] encBytes = encTarget.getBytes();
        mdEnc.update(encBytes, 0, encBytes.length);
        // Signum 1 keeps the number positive, but toString(16) drops leading zeros, which the loop
        // restores.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            // Example: a 30-digit result becomes 65 characters, and keeping the last 32 adds
            // exactly two leading zeros.
            md5 = "00000000000000000000000000000000000" + md5; // Add zeros
            md5 = md5.substring(md5.length() - 32);
        }
        return md5;
    }

    public static String interpolate(String phrase, Map<String, String> conversionMap) {
        if (conversionMap == null || conversionMap.isEmpty()) {
            return phrase;
        }

        // Each key replaces its {{key}} placeholder; a value holding another placeholder is
        // expanded only if that key comes later in the map's iteration order. Values must be
        // non-null, as String.replace rejects null.
        for (Map.Entry<String, String> entry : conversionMap.entrySet()) {
            if (StringUtils.isEmpty(entry.getKey())) {
                continue;
            }
            phrase = phrase.replace("{{" + entry.getKey() + "}}", entry.getValue());
        }
        return phrase;
    }

    public static boolean isEmailValid(String email) {
        if (email == null) {
            return false;
        }
        email = email.trim();
        if (email.length() == 0) {
            return false;
        }

        String emailPattern = "\\b(^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
                + "([A-Za-z0-9-])+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z0-9]{2,})"
                + "|(\\.[A-Za-z0-9]{2,}\\.[A-Za-z0-9]{2,}))$)\\b";
        Pattern pattern = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static String join(Collection<?> arr, CharSequence delimiter) {
        if (arr == null) {
            return "";
        }
        if (arr.size() == 0) {
            return "";
        }
        StringBuilder strings = new StringBuilder();
        int i = 0;
        for (Object string : arr) {
            // Null elements add nothing but still get their delimiter, so [a, null, b] with ","
            // gives "a,,b".
            if (i > 0) {
                strings.append(delimiter);
            }
            if (string != null) {
                strings.append(string);
            }
            ++i;
        }
        return strings.toString();
    }

    public static String join(Object[] arr, CharSequence delimiter) {
        if (arr == null) {
            return "";
        }
        if (arr.length == 0) {
            return "";
        }
        return join(Arrays.asList(arr), delimiter);
    }

    public static String stacktrace(Throwable e) {
        if (e == null) {
            return "<exception missing>";
        }
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    @Nullable
    public static String toString(@Nullable Object object) {
        return object != null ? object.toString() : null;
    }
}
