// Stand-in for iText 7's PdfDocument (iText is not used here): an OpenPDF document writing to the
// PdfWriter's file.
package com.itextpdf.kernel.pdf;

import com.lowagie.text.Document;

public class PdfDocument {
    private final Document document = new Document();

    public PdfDocument(PdfWriter writer) {
        com.lowagie.text.pdf.PdfWriter.getInstance(document, writer.out);
        document.open();
    }

    public Document getDocument() {
        return document;
    }
}
