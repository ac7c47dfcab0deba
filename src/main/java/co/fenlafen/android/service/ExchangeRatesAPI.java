/*
 * Wraps the public exchange-rates HTTP endpoint in a Retrofit client. A single static Service
 * proxy is built once from the shared Retrofit instance, and the instance method latest turns
 * currency arguments into the query strings that the proxy's "latest" request expects. Gson
 * decodes each response into a Rates object.
 */
package co.fenlafen.android.service;

import co.fenlafen.android.model.Currency;
import co.fenlafen.android.util.MiscStringUtils;

import java.util.Map;

import lombok.Data;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ExchangeRatesAPI {
    public static final Service SERVICE;

    /**
     * This initializer must run before the static block below, which reads END_POINT. Java runs
     * static initializers in textual order, so the block must not be moved above this field.
     */
    static final Retrofit END_POINT =
            new Retrofit.Builder().baseUrl("https://api.exchangeratesapi.io/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

    static {
        SERVICE = END_POINT.create(Service.class);
    }

    public interface Service {
        @GET("latest")
        Call<Rates> latest(@Query("base") String base, @Query("symbols") String symbols);
    }

    /**
     * The symbols are joined with "," into one query value, so passing two currencies gives a
     * single "symbols" parameter rather than two. base.name() is used as the "base" value.
     */
    public Call<Rates> latest(Currency base, Currency... symbols) {
        return SERVICE.latest(base.name(), MiscStringUtils.join(symbols, ","));
    }

    @Data
    public static class Rates {
        String base;
        String date;
        Map<String, Double> rates;
    }
}
