/*
 * Gives typed access to the item_received_file layout: a LinearLayout root with a download button,
 * a file icon and two text views for the file name and details. inflate builds the view tree from
 * the layout resource and delegates to bind. bind looks up the four children one by one, reusing a
 * single id variable, and throws on the first one it cannot find. It constructs the binding only
 * when all four are present, and the public fields are final from then on.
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
 * A view binding for the item_received_file.xml layout.
 */
public final class ItemReceivedFileBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button downloadButton;

    @NonNull
    public final ImageView fileIcon;

    @NonNull
    public final TextView fileInfoText;

    @NonNull
    public final TextView fileNameText;

    private ItemReceivedFileBinding(@NonNull LinearLayout rootView, @NonNull Button downloadButton, @NonNull ImageView fileIcon, @NonNull TextView fileInfoText, @NonNull TextView fileNameText) {
        this.rootView = rootView;
        this.downloadButton = downloadButton;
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
    public static ItemReceivedFileBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflated root gets no layout parameters from a container; the
        // caller adds getRoot() wherever it is needed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemReceivedFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.item_received_file, parent, false);
        // Runs after inflation with attachToRoot false, so bind still receives this layout's root;
        // attachToParent true needs a non-null parent.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemReceivedFileBinding bind(@NonNull View rootView) {
        // The id variable is reused for each lookup, so every error branch reports the ID that
        // just failed. The order download_button, file_icon, file_info_text, file_name_text
        // decides which one a broken layout reports first.
        int id = R.id.download_button;
        Button downloadButton = ViewBindings.findChildViewById(rootView, id);
        if (downloadButton == null) {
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
        // Arguments follow the constructor's parameter order. The cast requires a LinearLayout
        // root; a different root type throws ClassCastException after all four lookups pass.
        return new ItemReceivedFileBinding((LinearLayout) rootView, downloadButton, fileIcon, fileInfoText, fileNameText);
    }
}
