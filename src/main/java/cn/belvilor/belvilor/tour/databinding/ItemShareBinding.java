/*
 * Gives typed access to the item_share layout: a LinearLayout root holding one TextView for a
 * share name. Both inflate overloads pass the freshly inflated view to bind. bind finds the text
 * view by ID and throws when it is absent, so a binding never holds a null field.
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
 * A view binding for the item_share.xml layout.
 */
public final class ItemShareBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView shareNameText;

    private ItemShareBinding(@NonNull LinearLayout rootView, @NonNull TextView shareNameText) {
        this.rootView = rootView;
        this.shareNameText = shareNameText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemShareBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent and no attachment; the caller places getRoot() into a container
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_share, parent, false);
        // Attaching by hand after an unattached inflate keeps the returned view as the layout
        // root; parent must be non-null here.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemShareBinding bind(@NonNull View rootView) {
        int id = R.id.share_name_text;
        TextView shareNameText = ViewBindings.findChildViewById(rootView, id);
        // A null result means the layout has no view with share_name_text; the exception carries
        // the resource name so the failing layout can be located.
        if (shareNameText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ItemShareBinding((LinearLayout) rootView, shareNameText);
    }
}
