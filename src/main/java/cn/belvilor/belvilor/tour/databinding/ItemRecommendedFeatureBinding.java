/*
 * Gives typed access to the item_recommended_feature layout: a RelativeLayout root holding a
 * featureTitle TextView and a removeFeature TextView. The inflate overloads create the view tree
 * from the layout resource and hand it to bind. bind must find both children by ID before it
 * constructs the binding.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * A view binding for the item_recommended_feature.xml layout.
 */
public final class ItemRecommendedFeatureBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView featureTitle;

    @NonNull
    public final TextView removeFeature;

    private ItemRecommendedFeatureBinding(@NonNull RelativeLayout rootView, @NonNull TextView featureTitle, @NonNull TextView removeFeature) {
        this.rootView = rootView;
        this.featureTitle = featureTitle;
        this.removeFeature = removeFeature;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRecommendedFeatureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecommendedFeatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater build layout parameters that match that container,
        // while attachToRoot false keeps the returned view as the layout root.
        View view = inflater.inflate(R.layout.item_recommended_feature, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemRecommendedFeatureBinding bind(@NonNull View rootView) {
        // feature_title is the same ID used by the pinned-feature item. R.id values are global, so
        // the lookup only sees the layout that this root came from.
        int id = R.id.feature_title;
        TextView featureTitle = ViewBindings.findChildViewById(rootView, id);
        if (featureTitle == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Checked after the title, so a layout lacking both reports feature_title.
        id = R.id.remove_feature;
        TextView removeFeature = ViewBindings.findChildViewById(rootView, id);
        if (removeFeature == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires a RelativeLayout root; any other root type throws ClassCastException
        // after both lookups succeed.
        return new ItemRecommendedFeatureBinding((RelativeLayout) rootView, featureTitle, removeFeature);
    }
}
