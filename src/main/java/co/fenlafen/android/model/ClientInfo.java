/*
 * A client configuration record naming its allowed login methods as one comma-separated string.
 * LoginMethod parses that string into enum values, and flatten expands INTERNET into the concrete
 * providers.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ClientInfo implements HasId {

    public enum LoginMethod {

        NONE,
        SSO,
        GOOGLE,
        APPLE,
        MICROSOFT,
        FACEBOOK,
        TWITTER,
        EMAIL,
        INTERNET;

        /**
         * A null, empty or unrecognised name maps to NONE rather than failing, and matching
         * ignores case.
         */
        public static LoginMethod asEnum(String loginMethod) {
            if (StringUtils.isEmpty(loginMethod)) {
                return NONE;
            }

            try {
                return LoginMethod.valueOf(loginMethod.toUpperCase(Locale.US));
            } catch (IllegalArgumentException ex) {
            }

            return NONE;
        }

        @Exclude
        public static List<LoginMethod> asEnums(String logins) {
            if (StringUtils.isEmpty(logins)) {
                return Collections.emptyList();
            }

            // Parts are not trimmed, so "google, apple" splits into "google" and " apple". The
            // second part fails valueOf and gives [GOOGLE, NONE].
            String[] loginMethods = logins.split(",");
            List<LoginMethod> result = new ArrayList<>(loginMethods.length);
            for (String loginMethod : loginMethods) {
                result.add(asEnum(loginMethod));
            }

            return result;
        }

        /**
         * INTERNET stands for all six public providers listed below, NONE yields an empty list,
         * and any other value yields a list holding just itself.
         */
        public List<LoginMethod> flatten() {
            switch (this) {
                case NONE:
                    return Collections.emptyList();
                case INTERNET:
                    return Arrays.asList(
                            GOOGLE,
                            APPLE,
                            MICROSOFT,
                            FACEBOOK,
                            TWITTER,
                            EMAIL
                    );
                default:
                    return Collections.singletonList(this);
            }
        }

    }

    private String id;

    private String name;

    private String logins;

    private Boolean validateEmail;

    private String ssoInfo;

    @Exclude
    public List<LoginMethod> getLoginsAsEnum() {
        return LoginMethod.asEnums(logins);
    }

    /**
     * A missing (null) flag is treated as false.
     */
    @Exclude
    public boolean isEmailValidationRequired() {
        return validateEmail != null && validateEmail;
    }

}
