/*
 * Gives typed access to the item_reservation layout: a CardView root holding activity title, time
 * and location text views, a contact text view, a cancel button and a QR code image. Both inflate
 * overloads build the view tree from the layout resource and delegate to bind. bind resolves the
 * six children by ID, reusing one id variable, and stops with a NullPointerException that names
 * the first one it cannot find. It constructs the binding only once every lookup has succeeded,
 * and all its view fields are final.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * A view binding for the item_reservation.xml layout.
 */
public final class ItemReservationBinding implements ViewBinding {

    /**
     * Typed as CardView because bind casts the given root to that class; CardView comes from the
     * androidx cardview library, not the platform widgets.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView activityLocation;

    @NonNull
    public final TextView activityTime;

    @NonNull
    public final TextView activityTitle;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final TextView contactInfo;

    @NonNull
    public final ImageView qrCodeImage;

    private ItemReservationBinding(@NonNull CardView rootView, @NonNull TextView activityLocation, @NonNull TextView activityTime, @NonNull TextView activityTitle, @NonNull Button cancelButton, @NonNull TextView contactInfo, @NonNull ImageView qrCodeImage) {
        this.rootView = rootView;
        this.activityLocation = activityLocation;
        this.activityTime = activityTime;
        this.activityTitle = activityTitle;
        this.cancelButton = cancelButton;
        this.contactInfo = contactInfo;
        this.qrCodeImage = qrCodeImage;
    }

    @NonNull
    @Override
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemReservationBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): there is no parent for layout parameters
        // and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemReservationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the inflater returns the CardView root itself, which is what
        // bind must receive.
        View view = inflater.inflate(R.layout.item_reservation, parent, false);
        if (attachToParent) {
            // With attachToParent true, a null parent fails here before bind is reached.
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemReservationBinding bind(@NonNull View rootView) {
        // Lookups run in the order activity_location, activity_time, activity_title,
        // cancel_button, contact_info, qr_code_image. A layout that lacks several of these reports
        // only the earliest in this order.
        int id = R.id.activity_location;
        TextView activityLocation = ViewBindings.findChildViewById(rootView, id);
        if (activityLocation == null) {
            // The resource name, not the integer, goes into the message, so the absent view can be
            // traced to its declared ID.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.activity_time;
        TextView activityTime = ViewBindings.findChildViewById(rootView, id);
        if (activityTime == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.activity_title;
        TextView activityTitle = ViewBindings.findChildViewById(rootView, id);
        if (activityTitle == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.cancel_button;
        Button cancelButton = ViewBindings.findChildViewById(rootView, id);
        if (cancelButton == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.contact_info;
        TextView contactInfo = ViewBindings.findChildViewById(rootView, id);
        if (contactInfo == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.qr_code_image;
        ImageView qrCodeImage = ViewBindings.findChildViewById(rootView, id);
        if (qrCodeImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Arguments follow the constructor's parameter order, which matches the lookup order
        // above. The CardView cast throws ClassCastException if the root is of another type.
        return new ItemReservationBinding((CardView) rootView, activityLocation, activityTime,
                activityTitle, cancelButton, contactInfo, qrCodeImage);
    }
}
