/*
 * Binds the radio screen's layout to typed, final view fields: a bottom navigation bar, text
 * views, buttons, a mode radio group with two radio buttons, a spinner, an image view and a nested
 * LinearLayout. Inflation produces the tree, and bind resolves thirteen child IDs in a fixed order
 * before handing the results to the private constructor. Every field is therefore non-null once a
 * binding exists. The first ID the layout lacks aborts binding with an exception that names it, so
 * no half-filled binding reaches the caller.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityRadioBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final TextView currentStationTextView;

  @NonNull
  public final Button fmDecreaseButton;

  /**
   * A LinearLayout found by ID under the root like the other views, distinct from rootView.
   */
  @NonNull
  public final LinearLayout fmFrequencyControls;

  @NonNull
  public final TextView fmFrequencyDisplay;

  @NonNull
  public final Button fmIncreaseButton;

  @NonNull
  public final RadioButton fmModeButton;

  @NonNull
  public final RadioGroup modeRadioGroup;

  @NonNull
  public final RadioButton networkModeButton;

  @NonNull
  public final Button playPauseButton;

  @NonNull
  public final ImageView radioImageView;

  @NonNull
  public final Spinner stationSpinner;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final Button stopButton;

  private ActivityRadioBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull TextView currentStationTextView,
      @NonNull Button fmDecreaseButton, @NonNull LinearLayout fmFrequencyControls,
      @NonNull TextView fmFrequencyDisplay, @NonNull Button fmIncreaseButton,
      @NonNull RadioButton fmModeButton, @NonNull RadioGroup modeRadioGroup,
      @NonNull RadioButton networkModeButton, @NonNull Button playPauseButton,
      @NonNull ImageView radioImageView, @NonNull Spinner stationSpinner,
      @NonNull TextView statusTextView, @NonNull Button stopButton) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.currentStationTextView = currentStationTextView;
    this.fmDecreaseButton = fmDecreaseButton;
    this.fmFrequencyControls = fmFrequencyControls;
    this.fmFrequencyDisplay = fmFrequencyDisplay;
    this.fmIncreaseButton = fmIncreaseButton;
    this.fmModeButton = fmModeButton;
    this.modeRadioGroup = modeRadioGroup;
    this.networkModeButton = networkModeButton;
    this.playPauseButton = playPauseButton;
    this.radioImageView = radioImageView;
    this.stationSpinner = stationSpinner;
    this.statusTextView = statusTextView;
    this.stopButton = stopButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view bind received, already cast to LinearLayout, so callers need no cast
    // of their own.
    return rootView;
  }

  @NonNull
  public static ActivityRadioBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no container layout params
    // and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToRoot is false lets the parent shape the root's layout
    // params without adding it. Attaching happens only below, which requires a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_radio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRadioBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      // Each step assigns id before the lookup, so when a break leaves the block, id still names
      // the view that was not found.
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.current_station_text_view;
      TextView currentStationTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentStationTextView == null) {
        break missingId;
      }

      id = R.id.fm_decrease_button;
      Button fmDecreaseButton = ViewBindings.findChildViewById(rootView, id);
      if (fmDecreaseButton == null) {
        break missingId;
      }

      id = R.id.fm_frequency_controls;
      LinearLayout fmFrequencyControls = ViewBindings.findChildViewById(rootView, id);
      if (fmFrequencyControls == null) {
        break missingId;
      }

      id = R.id.fm_frequency_display;
      TextView fmFrequencyDisplay = ViewBindings.findChildViewById(rootView, id);
      if (fmFrequencyDisplay == null) {
        break missingId;
      }

      id = R.id.fm_increase_button;
      Button fmIncreaseButton = ViewBindings.findChildViewById(rootView, id);
      if (fmIncreaseButton == null) {
        break missingId;
      }

      id = R.id.fm_mode_button;
      RadioButton fmModeButton = ViewBindings.findChildViewById(rootView, id);
      if (fmModeButton == null) {
        break missingId;
      }

      id = R.id.mode_radio_group;
      RadioGroup modeRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (modeRadioGroup == null) {
        break missingId;
      }

      id = R.id.network_mode_button;
      RadioButton networkModeButton = ViewBindings.findChildViewById(rootView, id);
      if (networkModeButton == null) {
        break missingId;
      }

      id = R.id.play_pause_button;
      Button playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.radio_image_view;
      ImageView radioImageView = ViewBindings.findChildViewById(rootView, id);
      if (radioImageView == null) {
        break missingId;
      }

      id = R.id.station_spinner;
      Spinner stationSpinner = ViewBindings.findChildViewById(rootView, id);
      if (stationSpinner == null) {
        break missingId;
      }

      id = R.id.status_text_view;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.stop_button;
      Button stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      // Casting here requires the layout's root element to be a LinearLayout; another root type
      // ends in ClassCastException instead of the missing-view exception.
      return new ActivityRadioBinding((LinearLayout) rootView, bottomNavigation,
          currentStationTextView, fmDecreaseButton, fmFrequencyControls, fmFrequencyDisplay,
          fmIncreaseButton, fmModeButton, modeRadioGroup, networkModeButton, playPauseButton,
          radioImageView, stationSpinner, statusTextView, stopButton);
    }
    // Only the break path reaches this point. getResourceName gives package:type/entry, so a
    // layout without the station label is reported as <package>:id/current_station_text_view. If
    // stop_button and play_pause_button are both missing, only play_pause_button is named, because
    // the lookups run in the order written above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
