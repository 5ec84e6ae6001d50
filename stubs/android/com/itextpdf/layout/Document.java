// Stand-in for iText 7's layout Document (iText is not used here): adds paragraphs to the OpenPDF
// document in a font that holds Chinese characters when the machine has one.
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Paragraph;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

import java.io.File;

public class Document {
    private static final String[] CJK_FONTS = {
            "/system/fonts/NotoSansCJK-Regular.ttc,0",
            "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc,0",
            "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc,0",
    };

    private final com.lowagie.text.Document document;
    private final BaseFont baseFont;

    public Document(PdfDocument pdf) {
        this.document = pdf.getDocument();
        this.baseFont = loadFont();
    }

    private static BaseFont loadFont() {
        try {
            for (String font : CJK_FONTS) {
                if (new File(font.substring(0, font.indexOf(','))).exists()) {
                    return BaseFont.createFont(font, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                }
            }
            return BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        } catch (Exception e) {
            throw new IllegalStateException("No PDF font", e);
        }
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
