/*
 * Turns the inflated dialog_add_text layout into typed references to its seventeen views: cancel
 * and confirm buttons, nine colour buttons, a text input, an orientation radio group with two
 * radio buttons, and a seek bar with a text view. Callers either inflate the layout through an
 * inflate overload, which passes the new root to bind, or call bind on a root they already hold.
 * bind looks up every view by ID in one fixed sequence and creates the binding only when all are
 * found. Otherwise it throws, naming the first ID that was missing. getRoot returns the
 * LinearLayout that contains everything.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.textfield.TextInputEditText;

public final class DialogAddTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonConfirm;

  /**
   * colorBlack through colorYellow are nine separate Button fields, each found by its own ID. bind
   * checks them in the order black, blue, gray, green, orange, purple, red, white, yellow.
   */
  @NonNull
  public final Button colorBlack;

  @NonNull
  public final Button colorBlue;

  @NonNull
  public final Button colorGray;

  @NonNull
  public final Button colorGreen;

  @NonNull
  public final Button colorOrange;

  @NonNull
  public final Button colorPurple;

  @NonNull
  public final Button colorRed;

  @NonNull
  public final Button colorWhite;

  @NonNull
  public final Button colorYellow;

  /**
   * A TextInputEditText, unlike the other inputs, which are plain framework widgets.
   */
  @NonNull
  public final TextInputEditText editTextContent;

  /**
   * radioHorizontal and radioVertical are bound as independent fields. bind only checks that each
   * ID is found under the root, not that they sit inside this group.
   */
  @NonNull
  public final RadioGroup radioGroupOrientation;

  @NonNull
  public final RadioButton radioHorizontal;

  @NonNull
  public final RadioButton radioVertical;

  /**
   * Nothing in this class links the seek bar to textSizeValue; any syncing between them has to be
   * done by the code that uses the binding.
   */
  @NonNull
  public final SeekBar seekBarTextSize;

  @NonNull
  public final TextView textSizeValue;

  /**
   * Arguments arrive in the same order bind finds them. Swapping two Button arguments would still
   * compile but would attach each field to the wrong view, so new views must be added in matching
   * places in the fields, the parameters and the final call in bind.
   */
  private DialogAddTextBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonConfirm, @NonNull Button colorBlack, @NonNull Button colorBlue,
      @NonNull Button colorGray, @NonNull Button colorGreen, @NonNull Button colorOrange,
      @NonNull Button colorPurple, @NonNull Button colorRed, @NonNull Button colorWhite,
      @NonNull Button colorYellow, @NonNull TextInputEditText editTextContent,
      @NonNull RadioGroup radioGroupOrientation, @NonNull RadioButton radioHorizontal,
      @NonNull RadioButton radioVertical, @NonNull SeekBar seekBarTextSize,
      @NonNull TextView textSizeValue) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonConfirm = buttonConfirm;
    this.colorBlack = colorBlack;
    this.colorBlue = colorBlue;
    this.colorGray = colorGray;
    this.colorGreen = colorGreen;
    this.colorOrange = colorOrange;
    this.colorPurple = colorPurple;
    this.colorRed = colorRed;
    this.colorWhite = colorWhite;
    this.colorYellow = colorYellow;
    this.editTextContent = editTextContent;
    this.radioGroupOrientation = radioGroupOrientation;
    this.radioHorizontal = radioHorizontal;
    this.radioVertical = radioVertical;
    this.seekBarTextSize = seekBarTextSize;
    this.textSizeValue = textSizeValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddTextBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so parent only supplies layout parameters. When
    // attachToParent is true, parent must be non-null or addView below throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_add_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so breaking out leaves id pointing at the
    // first missing view. For example, if color_gray is absent, the remaining colour buttons, the
    // text input and the rest are never searched, and the exception names color_gray.
    missingId: {
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_confirm;
      Button buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      id = R.id.color_black;
      Button colorBlack = ViewBindings.findChildViewById(rootView, id);
      if (colorBlack == null) {
        break missingId;
      }

      id = R.id.color_blue;
      Button colorBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorBlue == null) {
        break missingId;
      }

      id = R.id.color_gray;
      Button colorGray = ViewBindings.findChildViewById(rootView, id);
      if (colorGray == null) {
        break missingId;
      }

      id = R.id.color_green;
      Button colorGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorGreen == null) {
        break missingId;
      }

      id = R.id.color_orange;
      Button colorOrange = ViewBindings.findChildViewById(rootView, id);
      if (colorOrange == null) {
        break missingId;
      }

      id = R.id.color_purple;
      Button colorPurple = ViewBindings.findChildViewById(rootView, id);
      if (colorPurple == null) {
        break missingId;
      }

      id = R.id.color_red;
      Button colorRed = ViewBindings.findChildViewById(rootView, id);
      if (colorRed == null) {
        break missingId;
      }

      id = R.id.color_white;
      Button colorWhite = ViewBindings.findChildViewById(rootView, id);
      if (colorWhite == null) {
        break missingId;
      }

      id = R.id.color_yellow;
      Button colorYellow = ViewBindings.findChildViewById(rootView, id);
      if (colorYellow == null) {
        break missingId;
      }

      id = R.id.edit_text_content;
      TextInputEditText editTextContent = ViewBindings.findChildViewById(rootView, id);
      if (editTextContent == null) {
        break missingId;
      }

      id = R.id.radio_group_orientation;
      RadioGroup radioGroupOrientation = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupOrientation == null) {
        break missingId;
      }

      id = R.id.radio_horizontal;
      RadioButton radioHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (radioHorizontal == null) {
        break missingId;
      }

      id = R.id.radio_vertical;
      RadioButton radioVertical = ViewBindings.findChildViewById(rootView, id);
      if (radioVertical == null) {
        break missingId;
      }

      id = R.id.seek_bar_text_size;
      SeekBar seekBarTextSize = ViewBindings.findChildViewById(rootView, id);
      if (seekBarTextSize == null) {
        break missingId;
      }

      id = R.id.text_size_value;
      TextView textSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (textSizeValue == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned a view. The cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new DialogAddTextBinding((LinearLayout) rootView, buttonCancel, buttonConfirm,
          colorBlack, colorBlue, colorGray, colorGreen, colorOrange, colorPurple, colorRed,
          colorWhite, colorYellow, editTextContent, radioGroupOrientation, radioHorizontal,
          radioVertical, seekBarTextSize, textSizeValue);
    }
    // getResourceName turns the numeric ID into a name of the form package:id/entry for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
