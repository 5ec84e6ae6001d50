/*
 * Turns the inflated dialog_edit_sticker layout into typed references to its views: confirm and
 * cancel buttons, an orientation radio group with two radio buttons, and three seek bars, each
 * with a text view. The inflate overloads build the layout and pass its root to bind, and bind can
 * also be called on an existing root. bind searches every ID in a fixed sequence and builds the
 * binding only when all eleven views exist, otherwise it throws. Unlike the other dialogs, the
 * root is a ScrollView, which getRoot returns with that type.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class DialogEditStickerBinding implements ViewBinding {
  /**
   * Typed as ScrollView, so the layout's outermost element must be a ScrollView for bind to
   * succeed.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonConfirm;

  /**
   * horizontalPositionValue, stickerSizeValue and verticalPositionValue are bound apart from their
   * seek bars. Pairing each seek bar with its text view is left to the code using the binding.
   */
  @NonNull
  public final TextView horizontalPositionValue;

  @NonNull
  public final RadioGroup radioGroupOrientation;

  /**
   * The two radio buttons are located by their own IDs. Nothing here checks that they belong to
   * radioGroupOrientation.
   */
  @NonNull
  public final RadioButton radioHorizontal;

  @NonNull
  public final RadioButton radioVertical;

  @NonNull
  public final SeekBar seekBarHorizontalPosition;

  @NonNull
  public final SeekBar seekBarStickerSize;

  @NonNull
  public final SeekBar seekBarVerticalPosition;

  @NonNull
  public final TextView stickerSizeValue;

  @NonNull
  public final TextView verticalPositionValue;

  /**
   * Parameters follow the sequence bind finds the views in. Several share a type, SeekBar or
   * TextView, so a misordered argument would compile and silently bind the wrong view.
   */
  private DialogEditStickerBinding(@NonNull ScrollView rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonConfirm, @NonNull TextView horizontalPositionValue,
      @NonNull RadioGroup radioGroupOrientation, @NonNull RadioButton radioHorizontal,
      @NonNull RadioButton radioVertical, @NonNull SeekBar seekBarHorizontalPosition,
      @NonNull SeekBar seekBarStickerSize, @NonNull SeekBar seekBarVerticalPosition,
      @NonNull TextView stickerSizeValue, @NonNull TextView verticalPositionValue) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonConfirm = buttonConfirm;
    this.horizontalPositionValue = horizontalPositionValue;
    this.radioGroupOrientation = radioGroupOrientation;
    this.radioHorizontal = radioHorizontal;
    this.radioVertical = radioVertical;
    this.seekBarHorizontalPosition = seekBarHorizontalPosition;
    this.seekBarStickerSize = seekBarStickerSize;
    this.seekBarVerticalPosition = seekBarVerticalPosition;
    this.stickerSizeValue = stickerSizeValue;
    this.verticalPositionValue = verticalPositionValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditStickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root has no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so parent only supplies layout parameters. When
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_edit_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditStickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID most recently tried, so a break leaves it on the first view that is
    // absent. For example, if seek_bar_sticker_size cannot be found, seek_bar_vertical_position
    // and the text views after it are skipped, and the exception names seek_bar_sticker_size.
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

      id = R.id.horizontal_position_value;
      TextView horizontalPositionValue = ViewBindings.findChildViewById(rootView, id);
      if (horizontalPositionValue == null) {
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

      id = R.id.seek_bar_horizontal_position;
      SeekBar seekBarHorizontalPosition = ViewBindings.findChildViewById(rootView, id);
      if (seekBarHorizontalPosition == null) {
        break missingId;
      }

      id = R.id.seek_bar_sticker_size;
      SeekBar seekBarStickerSize = ViewBindings.findChildViewById(rootView, id);
      if (seekBarStickerSize == null) {
        break missingId;
      }

      id = R.id.seek_bar_vertical_position;
      SeekBar seekBarVerticalPosition = ViewBindings.findChildViewById(rootView, id);
      if (seekBarVerticalPosition == null) {
        break missingId;
      }

      id = R.id.sticker_size_value;
      TextView stickerSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (stickerSizeValue == null) {
        break missingId;
      }

      id = R.id.vertical_position_value;
      TextView verticalPositionValue = ViewBindings.findChildViewById(rootView, id);
      if (verticalPositionValue == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned a view. The cast throws ClassCastException
      // when the root is not a ScrollView.
      return new DialogEditStickerBinding((ScrollView) rootView, buttonCancel, buttonConfirm,
          horizontalPositionValue, radioGroupOrientation, radioHorizontal, radioVertical,
          seekBarHorizontalPosition, seekBarStickerSize, seekBarVerticalPosition, stickerSizeValue,
          verticalPositionValue);
    }
    // The numeric ID is turned into its resource name, of the form package:id/entry, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
