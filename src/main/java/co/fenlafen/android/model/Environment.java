package co.fenlafen.android.model;

import co.fenlafen.android.BuildConfig;

import org.apache.commons.lang3.StringUtils;

public enum Environment {

    DEVLOCAL("local"),
    DEVEL("debug"),
    PROD("preprod", "prod");

    private final String[] buildTypes;

    Environment(String... buildTypes) {
        this.buildTypes = buildTypes;
    }

    public static Environment get() {

        // Returns the first constant in declaration order whose build types include the build's
        // type, otherwise PROD.
        for (Environment env : Environment.values()) {
            for (String buildType : env.buildTypes) {
                if (StringUtils.equals(BuildConfig.BUILD_TYPE, buildType)) {
                    return env;
                }
            }
        }

        return PROD;
    }
}
