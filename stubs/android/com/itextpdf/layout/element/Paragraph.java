// Stand-in for iText 7's Paragraph (iText is not used here): the text and the styles that
// DiaryExportHelper sets, read by the stand-in Document.
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.TextAlignment;
import com.lowagie.text.Element;

public class Paragraph {
    private final String text;
    private float fontSize = 12f;
    private boolean bold;
    private int alignment = Element.ALIGN_LEFT;

    public Paragraph(String text) {
        this.text = text;
    }

    public Paragraph setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Paragraph setBold() {
        this.bold = true;
        return this;
    }

    public Paragraph setTextAlignment(TextAlignment alignment) {
        this.alignment = alignment == TextAlignment.CENTER ? Element.ALIGN_CENTER : Element.ALIGN_LEFT;
        return this;
    }

    public String getText() {
        return text;
    }

    public float getFontSize() {
        return fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public int getAlignment() {
        return alignment;
    }
}
