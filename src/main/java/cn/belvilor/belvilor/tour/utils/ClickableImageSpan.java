/*
 * An image span that draws the given bitmap and also keeps the path passed in beside it, so code
 * holding the span can read that path back.
 */
package cn.belvilor.belvilor.tour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

public class ClickableImageSpan extends ImageSpan {

    private String imagePath;

    public ClickableImageSpan(Context context, Bitmap bitmap, int verticalAlignment, String imagePath) {
        super(context, bitmap, verticalAlignment);
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
