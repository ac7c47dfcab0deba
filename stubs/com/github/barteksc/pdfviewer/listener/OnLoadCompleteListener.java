/*
 * Small working replacement of the PDF viewer's (barteksc) OnLoadCompleteListener: told when a PDF
 * has been opened.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    /**
     * @param nbPages the document's page count
     */
    void loadComplete(int nbPages);
}
