/*
 * Gives typed access to the item_image_preview layout: a RelativeLayout root holding an ImageView
 * and a ProgressBar. The inflate overloads create the view tree from the layout resource and hand
 * it to bind. bind resolves each child by ID in turn and builds the binding only when both are
 * present.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * A view binding for the item_image_preview.xml layout.
 */
public final class ItemImagePreviewBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView imagePreview;

    @NonNull
    public final ProgressBar progressBar;

    private ItemImagePreviewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imagePreview, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.imagePreview = imagePreview;
        this.progressBar = progressBar;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemImagePreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed to the inflater even when not attaching, so the root's layout
        // parameters are generated for that container type while the returned view stays the
        // layout root.
        View view = inflater.inflate(R.layout.item_image_preview, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemImagePreviewBinding bind(@NonNull View rootView) {
        // Children are checked in a fixed order, the image before the progress bar, so a layout
        // lacking both reports only image_preview.
        int id = R.id.image_preview;
        ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
        if (imagePreview == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.progress_bar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires the root to be a RelativeLayout; any other root type throws
        // ClassCastException here, after both lookups have succeeded.
        return new ItemImagePreviewBinding((RelativeLayout) rootView, imagePreview, progressBar);
    }
}
