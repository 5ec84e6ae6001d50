/*
 * Gives typed access to the item_server layout: a LinearLayout root holding one TextView for a
 * server address. inflate builds the view from the layout resource, and bind locates the text view
 * by ID and throws if it is absent. bind constructs the binding only after that check passes.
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
 * A view binding for the item_server.xml layout.
 */
public final class ItemServerBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView serverAddressText;

    private ItemServerBinding(@NonNull LinearLayout rootView, @NonNull TextView serverAddressText) {
        this.rootView = rootView;
        this.serverAddressText = serverAddressText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemServerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root has no container-derived layout parameters until
        // the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemServerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the result is this layout's root. When attachToParent is true,
        // parent must be non-null or addView fails.
        View view = inflater.inflate(R.layout.item_server, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemServerBinding bind(@NonNull View rootView) {
        int id = R.id.server_address_text;
        TextView serverAddressText = ViewBindings.findChildViewById(rootView, id);
        if (serverAddressText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Reached only when the lookup succeeded; the cast requires a LinearLayout root, or it
        // throws ClassCastException.
        return new ItemServerBinding((LinearLayout) rootView, serverAddressText);
    }
}
