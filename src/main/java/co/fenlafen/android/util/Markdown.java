/*
 * Renders Markdown into TextViews through one shared Markwon instance held by an enum singleton.
 * init builds that instance once, with image loading from files, assets and http(s), animated
 * GIFs, placeholder and error drawables, Glide, strikethrough, tables and task lists. Later init
 * calls do nothing. applyWithContent renders Markdown only after init has run; before that it sets
 * the raw text, so an early call shows unformatted source instead of failing.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;

import io.noties.markwon.Markwon;
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin;
import io.noties.markwon.ext.tables.TablePlugin;
import io.noties.markwon.ext.tasklist.TaskListPlugin;
import io.noties.markwon.image.ImagesPlugin;
import io.noties.markwon.image.file.FileSchemeHandler;
import io.noties.markwon.image.gif.GifMediaDecoder;
import io.noties.markwon.image.glide.GlideImagesPlugin;
import io.noties.markwon.image.network.OkHttpNetworkSchemeHandler;

import org.apache.commons.lang3.StringUtils;

public enum Markdown {
    INSTANCE;

    /**
     * Null until init runs; isInitialized tests exactly this field.
     */
    private Markwon markwon;

    public static void applyWithContent(@Nullable TextView into, String content) {
        if (into == null) {
            return;
        }

        // Blank content, such as only spaces, skips the renderer and is set as plain text, as is
        // any content before init.
        if (isInitialized() && !StringUtils.isBlank(content)) {
            INSTANCE.markwon.setMarkdown(into, content);
        } else {
            into.setText(content);
        }
    }

    public static void init(Context context) {
        if (isInitialized()) {
            return;
        }

        // The context is captured by the placeholder and error lambdas and used again each time an
        // image loads or fails.
        INSTANCE.markwon = Markwon.builder(context)
                .usePlugin(ImagesPlugin.create(plugin -> {
                    // handles local files, including assets
                    plugin.addSchemeHandler(FileSchemeHandler.createWithAssets(context));

                    // auto-detect: https, http
                    plugin.addSchemeHandler(OkHttpNetworkSchemeHandler.create());

                    // gifs are played automatically
                    plugin.addMediaDecoder(GifMediaDecoder.create(true));

                    // shown while the image is loading
                    plugin.placeholderProvider(drawable -> ContextCompat.getDrawable(context, R.drawable.image_placeholder));

                    // will be called when something goes wrong with the loading
                    plugin.errorHandler((url, throwable) ->
                            ContextCompat.getDrawable(context, R.drawable.image_error)
                    );
                }))
                .usePlugin(GlideImagesPlugin.create(context))
                .usePlugin(StrikethroughPlugin.create())
                .usePlugin(TablePlugin.create(context))
                .usePlugin(TaskListPlugin.create(context))
                .build();
    }

    public static boolean isInitialized() {
        return INSTANCE.markwon != null;
    }
}
