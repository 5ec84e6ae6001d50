// Stand-in for iText 7's PdfFontFactory (iText is not used here): opens the named font program
// with the given encoding through OpenPDF.
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

public final class PdfFontFactory {
    private PdfFontFactory() {
    }

    public static PdfFont createFont(String fontProgram, String encoding) throws IOException {
        return new PdfFont(BaseFont.createFont(fontProgram, encoding, BaseFont.EMBEDDED));
    }
}
