/*
 * Gives typed access to the item_photo_viewer layout: its FrameLayout root and a single ImageView.
 * inflate creates the view from the layout resource. bind then finds the child by ID and builds
 * the holder, failing with an exception that names the absent resource when the child cannot be
 * found.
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
 * A view binding for the item_photo_viewer.xml layout.
 */
public final class ItemPhotoViewerBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView photoImageView;

    private ItemPhotoViewerBinding(@NonNull FrameLayout rootView, @NonNull ImageView photoImageView) {
        this.rootView = rootView;
        this.photoImageView = photoImageView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPhotoViewerBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attachment; the caller decides where to
        // add getRoot().
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPhotoViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_photo_viewer, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemPhotoViewerBinding bind(@NonNull View rootView) {
        // Uses the same photo_image_view ID as the gallery item. R.id values are shared across
        // layouts, so only the layout that rootView came from decides which view is found.
        int id = R.id.photo_image_view;
        ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
        if (photoImageView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a FrameLayout for this cast, or a ClassCastException is thrown.
        return new ItemPhotoViewerBinding((FrameLayout) rootView, photoImageView);
    }
}
