/*
 * Small working replacement of the PDF viewer's (barteksc) PDFView: it doesn't render pages; it
 * shows the file name and the page count of the PDF it is given (counted with
 * android.graphics.pdf.PdfRenderer, or from the file's page objects where the renderer can't open
 * it) and calls the load and page listeners.
 */
package com.github.barteksc.pdfviewer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Open a document with {@link #fromUri(Uri)} and then {@link Configurator#load()}.
 */
public class PDFView extends RelativeLayout {

    /**
     * A page object of the file: "/Type /Page" but not "/Type /Pages".
     */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final TextView infoView;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoView = new TextView(context);
        infoView.setGravity(Gravity.CENTER);
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(infoView, params);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /**
     * Reads the document away from the main thread, then shows it and calls the listeners on the
     * main thread.
     */
    private void load(Configurator configurator) {
        final Context context = getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            final String name = fileName(context, configurator.uri);
            int pageCount;
            try {
                pageCount = countPages(context, configurator.uri);
            } catch (IOException | RuntimeException e) {
                Timber.w(e, "Cannot open PDF %s", configurator.uri);
                pageCount = -1;
            }
            final int pages = pageCount;
            main.post(() -> {
                // A file that cannot be opened calls no listener here; the real view reports load
                // errors to its error listener.
                if (pages < 0) {
                    infoView.setText(name + "\n(cannot be opened)");
                    return;
                }
                infoView.setText(name + "\n" + pages + (pages == 1 ? " page" : " pages"));
                if (configurator.onLoadCompleteListener != null) {
                    configurator.onLoadCompleteListener.loadComplete(pages);
                }
                // Page changes are reported only once, for the clamped default page; the real view
                // also reports them as the user scrolls, which this view cannot do.
                if (configurator.onPageChangeListener != null && pages > 0) {
                    configurator.onPageChangeListener.onPageChanged(
                            Math.max(0, Math.min(configurator.defaultPage, pages - 1)), pages);
                }
            });
        });
    }

    private static String fileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Timber.w(e, "Cannot read the name of %s", uri);
            }
        }
        final String last = uri.getLastPathSegment();
        return last != null ? last : uri.toString();
    }

    private static int countPages(Context context, Uri uri) throws IOException {
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (fd != null) {
                try (PdfRenderer renderer = new PdfRenderer(fd)) {
                    // A PDF has at least one page; no page means the renderer did not really
                    // read the file (its native part is missing off a device).
                    if (renderer.getPageCount() > 0) {
                        return renderer.getPageCount();
                    }
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            Timber.d(e, "PdfRenderer cannot open %s", uri);
        }
        // Count the file's page objects instead.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            final String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) {
                throw new IOException("Not a PDF: " + uri);
            }
            final Matcher matcher = PAGE_OBJECT.matcher(text);
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return count;
        }
    }

    /**
     * The options of one document load.
     */
    public class Configurator {

        private final Uri uri;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        /**
         * @param defaultPage the page reported as shown first, from 0
         */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        /**
         * Pages are not shown, so there is nothing to swipe.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        /**
         * Pages are not rendered, so there are no annotations to render.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
