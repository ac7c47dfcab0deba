/*
 * Shows a PDF document in a PDFView. Callers start it through navigate, which passes the document
 * address as a string extra, and onCreate parses that back into a Uri and calls display. Server
 * documents are first downloaded to internal storage with the inherited download helper and then
 * rendered from the local copy, while any other Uri is rendered directly. The activity registers
 * itself as page-change and load-complete listener, but both callbacks do nothing.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.FileDownloader;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

public class PDFViewActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {

    /**
     * Intent extra key shared by navigate and onCreate; both must use it for the address string to
     * arrive.
     */
    private static final String EXTRA_URI = "EXTRA_URI";

    private PDFView pdfView;
    private Uri uri;

    /**
     * Renders from the first page with swipe paging and annotation rendering on, and sends
     * page-change and load events to this activity.
     */
    private void displayFromUri(Uri uri) {
        pdfView.fromUri(uri)
                .defaultPage(0)
                .onPageChange(this)
                .enableSwipe(true) // allows to block changing pages using swipe
                .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                .onLoad(this)
                .load();
    }

    public static void navigate(@NonNull Context context, String documentUri) {

        // A null or empty address starts nothing and only shows a long warning.
        if (TextUtils.isEmpty(documentUri)) {
            Salute.warn(context, "No document to display", Toast.LENGTH_LONG).show();
        } else {
            Intent pdfViewIntent = new Intent(context, PDFViewActivity.class);
            pdfViewIntent.putExtra(EXTRA_URI, documentUri);
            context.startActivity(pdfViewIntent);
        }
    }

    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pdf_viewer_activity);

        pdfView = findViewById(R.id.pdfView);

        uri = Uri.parse(getIntent().getStringExtra(EXTRA_URI));

        display();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    public void display() {

        if (AppUtil.isServerDocument(uri)) {

            // The callback gets the Uri of the downloaded copy, or null on failure; on null the
            // activity warns and closes rather than staying open with nothing loaded.
            download(FileDownloader.TargetDirType.INTERNAL, uri, downloadedUri -> {

                if (downloadedUri != null) {
                    displayFromUri(downloadedUri);
                } else {
                    Salute.warn(PDFViewActivity.this, "Cannot download PDF file", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } else {
            displayFromUri(uri);
        }
    }
}
