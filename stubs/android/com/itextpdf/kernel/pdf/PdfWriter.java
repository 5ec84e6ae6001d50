// Stand-in for iText 7's PdfWriter (iText is not used here): the members DiaryExportHelper calls,
// handing the PDF work on to OpenPDF.
package com.itextpdf.kernel.pdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PdfWriter {
    final OutputStream out;

    public PdfWriter(File file) throws FileNotFoundException {
        this.out = new FileOutputStream(file);
    }
}
