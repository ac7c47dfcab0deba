/*
 * Small working replacement of the PDF viewer's (barteksc) OnPageChangeListener: told which page
 * is shown.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    /**
     * @param page      the shown page, from 0
     * @param pageCount the document's page count
     */
    void onPageChanged(int page, int pageCount);
}
