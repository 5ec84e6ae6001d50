/*
 * Gives typed access to the item_pinned_feature layout: a LinearLayout root holding a featureTitle
 * TextView. Both inflate overloads funnel into bind, which resolves the title by ID and throws if
 * it is absent. As a result, every constructed binding carries non-null views.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * A view binding for the item_pinned_feature.xml layout.
 */
public final class ItemPinnedFeatureBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView featureTitle;

    private ItemPinnedFeatureBinding(@NonNull LinearLayout rootView, @NonNull TextView featureTitle) {
        this.rootView = rootView;
        this.featureTitle = featureTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPinnedFeatureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPinnedFeatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_pinned_feature, parent, false);
        if (attachToParent) {
            // Attaches only after inflating, so the returned binding wraps the layout root rather
            // than the parent; parent must be non-null when attachToParent is true.
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemPinnedFeatureBinding bind(@NonNull View rootView) {
        int id = R.id.feature_title;
        TextView featureTitle = ViewBindings.findChildViewById(rootView, id);
        if (featureTitle == null) {
            // The message carries the resource name rather than the raw integer ID, so the failing
            // view can be identified from the log.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires a LinearLayout root; a different root type throws ClassCastException
        // after the lookup passes.
        return new ItemPinnedFeatureBinding((LinearLayout) rootView, featureTitle);
    }
}
