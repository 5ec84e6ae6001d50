/*
 * Inflates the item_ai_chat_record layout and collects its six required child views, five
 * TextViews and a Button under a CardView root, into typed public fields. Both inflate overloads
 * inflate first and then hand the root to bind. bind looks up each view by ID and either returns a
 * fully populated instance or throws, so a caller never holds a binding with a missing field. The
 * private constructor is called only from bind.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ItemAiChatRecordBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button copyButton;

  @NonNull
  public final TextView createdAtTextView;

  @NonNull
  public final TextView nicknameTextView;

  @NonNull
  public final TextView resultTextView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final TextView titleTextView;

  private ItemAiChatRecordBinding(@NonNull CardView rootView, @NonNull Button copyButton,
      @NonNull TextView createdAtTextView, @NonNull TextView nicknameTextView,
      @NonNull TextView resultTextView, @NonNull TextView statusTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.copyButton = copyButton;
    this.createdAtTextView = createdAtTextView;
    this.nicknameTextView = nicknameTextView;
    this.resultTextView = resultTextView;
    this.statusTextView = statusTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiChatRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached, and the inflated root's layout attributes have no
    // container to build layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiChatRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view below still lets the inflater use parent to build the
    // root's layout parameters, while this method decides about attachment. A null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_ai_chat_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiChatRecordBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block so the first missing ID is reported.
    int id;
    missingId: {
      // Lookups run in this fixed order. For example, if copy_button is found but
      // created_at_text_view is not, id still holds R.id.created_at_text_view when the block is
      // left, so that name goes into the message and the four later lookups never run.
      id = R.id.copy_button;
      Button copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.created_at_text_view;
      TextView createdAtTextView = ViewBindings.findChildViewById(rootView, id);
      if (createdAtTextView == null) {
        break missingId;
      }

      id = R.id.nickname_text_view;
      TextView nicknameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nicknameTextView == null) {
        break missingId;
      }

      id = R.id.result_text_view;
      TextView resultTextView = ViewBindings.findChildViewById(rootView, id);
      if (resultTextView == null) {
        break missingId;
      }

      id = R.id.status_text_view;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; binding any other view whose children
      // carry these IDs throws ClassCastException here.
      return new ItemAiChatRecordBinding((CardView) rootView, copyButton, createdAtTextView,
          nicknameTextView, resultTextView, statusTextView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
