/*
 * Gives typed access to the item_sticker layout: a LinearLayout root with an ImageView for the
 * sticker and a TextView for its name. The inflate overloads create the view tree from the layout
 * resource and hand it to bind. bind resolves both children by ID in order and throws at the first
 * one absent. It constructs the binding only when both are found.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * A view binding for the item_sticker.xml layout.
 */
public final class ItemStickerBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView stickerImage;

    @NonNull
    public final TextView stickerName;

    private ItemStickerBinding(@NonNull LinearLayout rootView, @NonNull ImageView stickerImage, @NonNull TextView stickerName) {
        this.rootView = rootView;
        this.stickerImage = stickerImage;
        this.stickerName = stickerName;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStickerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, leaving placement of getRoot() to the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemStickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets layout parameters fit that container, while attachToRoot false keeps
        // the returned view as this layout's root for bind.
        View view = inflater.inflate(R.layout.item_sticker, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemStickerBinding bind(@NonNull View rootView) {
        // The image is checked before the name, so a layout lacking both reports sticker_image.
        int id = R.id.sticker_image;
        ImageView stickerImage = ViewBindings.findChildViewById(rootView, id);
        if (stickerImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.sticker_name;
        TextView stickerName = ViewBindings.findChildViewById(rootView, id);
        if (stickerName == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires a LinearLayout root; a different root type throws ClassCastException
        // after both lookups pass.
        return new ItemStickerBinding((LinearLayout) rootView, stickerImage, stickerName);
    }
}
