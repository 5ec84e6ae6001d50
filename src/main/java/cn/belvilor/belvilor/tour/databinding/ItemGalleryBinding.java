/*
 * Gives typed access to the item_gallery layout: its FrameLayout root and the photo ImageView
 * inside it. Both inflate overloads build the view tree from the layout resource and pass it to
 * bind. bind looks up the required child by ID and throws if it is absent, so it constructs a
 * binding only with non-null, final references.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * A view binding for the item_gallery.xml layout.
 */
public final class ItemGalleryBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView photoImageView;

    private ItemGalleryBinding(@NonNull FrameLayout rootView, @NonNull ImageView photoImageView) {
        this.rootView = rootView;
        this.photoImageView = photoImageView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the root's layout parameters are not resolved against any
        // container and nothing is attached; the caller adds getRoot() wherever it is needed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the returned view is the layout root itself rather
        // than the parent. Attaching is done by hand below, and attachToParent true needs a
        // non-null parent.
        View view = inflater.inflate(R.layout.item_gallery, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemGalleryBinding bind(@NonNull View rootView) {
        int id = R.id.photo_image_view;
        ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
        if (photoImageView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires the root to be a FrameLayout; a root of another type throws
        // ClassCastException here, after the lookup has passed.
        return new ItemGalleryBinding((FrameLayout) rootView, photoImageView);
    }
}
