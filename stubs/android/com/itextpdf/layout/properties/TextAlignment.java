// Stand-in for iText 7's TextAlignment (iText is not used here): the value DiaryExportHelper uses.
package com.itextpdf.layout.properties;

public enum TextAlignment {
    LEFT,
    CENTER
}
