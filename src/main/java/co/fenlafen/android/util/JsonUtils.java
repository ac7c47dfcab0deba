package co.fenlafen.android.util;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON conversion with Gson. Objects are mapped by their fields, so the derived getters of the
 * models (marked Exclude for Firebase) are not written.
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so one shared instance serves all calls.
     */
    private static final Gson GSON = new Gson();
    /**
     * A separate instance, used only for indented output.
     */
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * @return the object, or null for null or empty JSON
     * @throws com.google.gson.JsonSyntaxException when the text is not valid JSON for the class
     */
    @Nullable
    public static <T> T fromJson(@Nullable String json, Class<T> klass) {
        // The class is given as a plain Class, so generic types lose their type arguments here.
        return GSON.fromJson(json, klass);
    }

    /**
     * A null object gives the text "null".
     */
    public static String toJson(@Nullable Object object) {
        return GSON.toJson(object);
    }

    /**
     * Indented form, for diagnostics shown to people.
     */
    public static String toPrettyJson(@Nullable Object object) {
        return PRETTY_GSON.toJson(object);
    }
}
