/*
 * Gives typed access to the item_recording layout: a LinearLayout root with an edit button, a file
 * icon and text views for the file name and details. The inflate overloads produce the view tree
 * from the layout resource and pass it to bind. bind resolves the four children by ID in a fixed
 * order and throws at the first absent one. It builds the binding only after all four lookups
 * succeed, so the public fields are never null.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * A view binding for the item_recording.xml layout.
 */
public final class ItemRecordingBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button editButton;

    @NonNull
    public final ImageView fileIcon;

    @NonNull
    public final TextView fileInfoText;

    @NonNull
    public final TextView fileNameText;

    private ItemRecordingBinding(@NonNull LinearLayout rootView, @NonNull Button editButton, @NonNull ImageView fileIcon, @NonNull TextView fileInfoText, @NonNull TextView fileNameText) {
        this.rootView = rootView;
        this.editButton = editButton;
        this.fileIcon = fileIcon;
        this.fileInfoText = fileInfoText;
        this.fileNameText = fileNameText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching; the caller must add getRoot() to a
        // container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_recording, parent, false);
        if (attachToParent) {
            // Added only after inflation, so the binding wraps this layout's root; a null parent
            // with attachToParent true fails here.
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemRecordingBinding bind(@NonNull View rootView) {
        // Only edit_button differs from the received-file item's IDs. file_icon, file_info_text
        // and file_name_text are shared R.id values, resolved here against this layout's root.
        int id = R.id.edit_button;
        Button editButton = ViewBindings.findChildViewById(rootView, id);
        if (editButton == null) {
            // getResourceName turns the integer ID into its package-qualified resource name for
            // the message.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.file_icon;
        ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
        if (fileIcon == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.file_info_text;
        TextView fileInfoText = ViewBindings.findChildViewById(rootView, id);
        if (fileInfoText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.file_name_text;
        TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
        if (fileNameText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a LinearLayout for this cast; otherwise a ClassCastException follows
        // the successful lookups.
        return new ItemRecordingBinding((LinearLayout) rootView, editButton, fileIcon, fileInfoText, fileNameText);
    }
}
