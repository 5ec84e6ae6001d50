/*
 * Turns the inflated dialog_recording layout into typed references to its three image buttons, for
 * cancel, start and stop, and a recording-time text view inside a LinearLayout root. The inflate
 * overloads build the layout and pass its root to bind, and bind can also be called on a root
 * already inflated. It finds all four views by ID and builds the binding only if each is present,
 * otherwise it throws, naming the first absent ID.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class DialogRecordingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three buttons are ImageButton, so each layout element must be an ImageButton or a subclass
   * for the assignment in bind to succeed.
   */
  @NonNull
  public final ImageButton cancelRecordingButton;

  @NonNull
  public final TextView recordingTime;

  @NonNull
  public final ImageButton startRecordingButton;

  @NonNull
  public final ImageButton stopRecordingButton;

  /**
   * Three parameters share the type ImageButton, so swapping them would compile but attach each
   * field to the wrong button.
   */
  private DialogRecordingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton cancelRecordingButton, @NonNull TextView recordingTime,
      @NonNull ImageButton startRecordingButton, @NonNull ImageButton stopRecordingButton) {
    this.rootView = rootView;
    this.cancelRecordingButton = cancelRecordingButton;
    this.recordingTime = recordingTime;
    this.startRecordingButton = startRecordingButton;
    this.stopRecordingButton = stopRecordingButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so no container layout parameters are applied and the root is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. When attachToParent is true it must be
    // non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecordingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run cancel, time, start, stop. id is set before each, so if start_recording_button
    // is missing, stop_recording_button is never searched and the message names
    // start_recording_button.
    missingId: {
      id = R.id.cancel_recording_button;
      ImageButton cancelRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelRecordingButton == null) {
        break missingId;
      }

      id = R.id.recording_time;
      TextView recordingTime = ViewBindings.findChildViewById(rootView, id);
      if (recordingTime == null) {
        break missingId;
      }

      id = R.id.start_recording_button;
      ImageButton startRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (startRecordingButton == null) {
        break missingId;
      }

      id = R.id.stop_recording_button;
      ImageButton stopRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (stopRecordingButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new DialogRecordingBinding((LinearLayout) rootView, cancelRecordingButton,
          recordingTime, startRecordingButton, stopRecordingButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
