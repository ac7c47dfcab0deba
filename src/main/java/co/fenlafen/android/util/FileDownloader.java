package co.fenlafen.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Downloads server documents (e.g. PDFs) to a local file so they can be shown in the app. The
 * download runs in the background and the result is delivered on the main thread.
 */
public class FileDownloader {

    /**
     * Where downloaded files go.
     */
    public enum TargetDirType {
        /**
         * The app's private files area ("downloads" folder), not visible to other apps.
         */
        INTERNAL
    }

    /**
     * A single shared thread runs downloads one at a time across all instances. Two downloads of
     * the same URL never write the same ".part" file at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final OkHttpClient mClient = new OkHttpClient();

    public FileDownloader(@NonNull Context context) {
        // The application context is kept, so a queued download does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    @NonNull
    private File getTargetDir(@NonNull TargetDirType type) {
        switch (type) {
            case INTERNAL:
            default:
                return new File(mContext.getFilesDir(), "downloads");
        }
    }

    /**
     * The name is derived from the whole URL, so each document has one local copy that a later
     * download of the same URL replaces.
     */
    @NonNull
    private static String getFileName(@NonNull Uri uri) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // The same URL always maps to the same file name. The extension is left off when the URL
        // shows none.
        final String name = MiscStringUtils.getMD5EncryptedString(uri.toString());
        return StringUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    /**
     * @param onDone gets the file URI of the local copy, or null when the download failed
     */
    public void download(@NonNull TargetDirType targetDirType, @NonNull Uri uri,
            @NonNull OnCompleteListener<Uri> onDone) {
        // Results are posted to the main looper whatever thread called download.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Uri result = null;
            try {
                // RuntimeException is caught as well, e.g. an unparsable URL in Request.Builder,
                // so the listener is still called with null.
                result = downloadNow(targetDirType, uri);
            } catch (IOException | RuntimeException e) {
                Timber.w(e, "Cannot download %s", uri);
            }
            // This is an effectively final copy for the posted lambda.
            final Uri localUri = result;
            main.post(() -> onDone.onComplete(localUri));
        });
    }

    @NonNull
    private Uri downloadNow(@NonNull TargetDirType targetDirType, @NonNull Uri uri)
            throws IOException {
        final File dir = getTargetDir(targetDirType);
        // mkdirs returns false for an existing directory, so the isDirectory check must come
        // first.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        final File target = new File(dir, getFileName(uri));
        final File partial = new File(dir, target.getName() + ".part");
        final Request request = new Request.Builder().url(uri.toString()).build();
        // Closing the response releases the connection even when the status check throws.
        try (Response response = mClient.newCall(request).execute()) {
            final ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + uri);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                IOUtils.copy(in, out);
            }
        }
        // Written under a temporary name first, so a failed download never leaves a truncated
        // file under the final name.
        if (target.exists() && !target.delete() || !partial.renameTo(target)) {
            // && binds tighter than ||. The rename is tried when the old copy was deleted or did
            // not exist. An existing copy is removed first so the rename can take its name.
            throw new IOException("Cannot store " + target);
        }
        return Uri.fromFile(target);
    }
}
