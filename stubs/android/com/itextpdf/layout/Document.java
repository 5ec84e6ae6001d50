// Stand-in for iText 7's layout Document (iText is not used here): adds paragraphs to the OpenPDF
// document in Helvetica, iText's default, or in the font that setFont gives.
package com.itextpdf.layout;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Paragraph;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

public class Document {
    private final com.lowagie.text.Document document;
    private BaseFont baseFont;

    public Document(PdfDocument pdf) {
        this.document = pdf.getDocument();
        try {
            this.baseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        } catch (IOException e) {
            throw new IllegalStateException("No PDF font", e);
        }
    }

    public Document setFont(PdfFont font) {
        this.baseFont = font.getBaseFont();
        return this;
    }

    public Document add(Paragraph paragraph) {
        Font font = new Font(baseFont, paragraph.getFontSize(),
                paragraph.isBold() ? Font.BOLD : Font.NORMAL);
        com.lowagie.text.Paragraph p = new com.lowagie.text.Paragraph(paragraph.getText(), font);
        p.setAlignment(paragraph.getAlignment());
        document.add(p);
        return this;
    }

    public void close() {
        document.close();
    }
}
