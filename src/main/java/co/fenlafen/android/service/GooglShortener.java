/*
 * Sends link-shortening requests to the Firebase Dynamic Links REST endpoint and maps the JSON
 * reply back into objects. A single Retrofit instance with a Gson converter produces the shared
 * SERVICE proxy. Callers fill in a LinkSpec tree, pass it with an API key to shorten, then execute
 * or enqueue the returned Call to get a ShortLink. Lombok generates the accessors, equality and
 * toString for every data class.
 */
package co.fenlafen.android.service;

import java.util.List;

import lombok.Data;
import lombok.ToString;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit client for the Firebase Dynamic Links short link API.
 */
public class GooglShortener {
    /**
     * The Gson converter writes request bodies as JSON and parses responses into ShortLink. The
     * base URL ends in a slash so the relative path shortLinks resolves under v1.
     */
    final static Retrofit END_POINT = new Retrofit.Builder()
            .baseUrl("https://firebasedynamiclinks.googleapis.com/v1/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    /**
     * Built once when the class loads and shared by all callers. Each shorten call returns a fresh
     * Call that sends nothing until it is executed or enqueued.
     */
    public static final Service SERVICE = END_POINT.create(Service.class);


    public interface Service {
        /**
         * The key travels in the query string, while the spec is serialized by Gson as the JSON
         * body.
         */
        @POST("shortLinks")
        Call<ShortLink> shorten(@Query("key") String key, @Body LinkSpec spec);
    }

    @Data
    @ToString
    public static class LinkSpec {
        /**
         * Gson uses field names as JSON keys, so renaming any field here changes the request. Null
         * fields are omitted under Gson's default settings.
         */
        @Data
        @ToString
        public static class DynamicLinkInfo {
            @Data
            @ToString
            public static class AnalyticsInfo {
                @Data
                @ToString
                public static class GooglePlayAnalytics {
                    private String utmSource;
                    private String utmMedium;
                    private String utmCampaign;
                    private String utmTerm;
                    private String utmContent;
                    private String gclid;
                }
                @Data
                @ToString
                public static class iTunesConnectAnalytics {
                    private String at;
                    private String ct;
                    private String mt;
                    private String pt;
                }
                private GooglePlayAnalytics googlePlayAnalytics;
                private iTunesConnectAnalytics itunesConnectAnalytics;
            }

            @Data
            @ToString
            public static class iOSInfo {
                private String iosBundleId;
                private String iosFallbackLink;
                private String iosCustomScheme;
                private String iosIpadFallbackLink;
                private String iosIpadBundleId;
                private String iosAppStoreId;
            }
            @Data
            @ToString
            public static class SocialMetaTagInfo {
                private String  socialTitle;
                private String socialDescription;
                private String socialImageLink;
            }
            @Data
            @ToString
            public static class AndroidInfo {
                private String  androidPackageName;
                private String  androidFallbackLink;
                private String  androidMinPackageVersionCode;
                private String androidLink;
            }
            private String dynamicLinkDomain;
            private String link;
            private AndroidInfo androidInfo;
            private iOSInfo iosInfo;
            private AnalyticsInfo analyticsInfo;
            private SocialMetaTagInfo socialMetaTagInfo;
        }
        private DynamicLinkInfo dynamicLinkInfo;
        @Data
        @ToString
        public static class Suffix {
            /**
             * Gson writes the enum by constant name, so the default sends UNGUESSABLE.
             */
            private ShortLinkType option = ShortLinkType.UNGUESSABLE;
        }
        /**
         * Pre-initialized, so every spec carries a suffix option unless it is set to null.
         */
        private Suffix suffix = new Suffix();

        enum ShortLinkType {
            SHORT,
            UNGUESSABLE,
        }
    }

    @Data
    @ToString
    public static class ShortLink {
        private String shortLink;
        private String previewLink;
        /**
         * Stays null when the response contains no warning key.
         */
        private List<Warning> warning;
    }

    @Data
    @ToString
    public static class Warning {
        private String warningCode;
        private String warningMessage;
    }
}
