/*
 * Inflates item_diary under a CardView root and binds eight child views: six TextViews and two
 * ImageViews. bind looks them up in a fixed order and returns a binding only if every one is
 * found. Code holding an instance can therefore use all fields without null checks. Both inflate
 * overloads inflate first and then defer to bind.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

public final class ItemDiaryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView diaryContentPreview;

  @NonNull
  public final TextView diaryDate;

  @NonNull
  public final TextView diaryTitle;

  /**
   * Present on every bound instance. Whether it is shown is left to the holder, since nothing here
   * changes visibility.
   */
  @NonNull
  public final ImageView hasAudioIcon;

  @NonNull
  public final ImageView hasImageIcon;

  @NonNull
  public final TextView locationTag;

  @NonNull
  public final TextView moodTag;

  @NonNull
  public final TextView weatherTag;

  private ItemDiaryBinding(@NonNull CardView rootView, @NonNull TextView diaryContentPreview,
      @NonNull TextView diaryDate, @NonNull TextView diaryTitle, @NonNull ImageView hasAudioIcon,
      @NonNull ImageView hasImageIcon, @NonNull TextView locationTag, @NonNull TextView moodTag,
      @NonNull TextView weatherTag) {
    this.rootView = rootView;
    this.diaryContentPreview = diaryContentPreview;
    this.diaryDate = diaryDate;
    this.diaryTitle = diaryTitle;
    this.hasAudioIcon = hasAudioIcon;
    this.hasImageIcon = hasImageIcon;
    this.locationTag = locationTag;
    this.moodTag = moodTag;
    this.weatherTag = weatherTag;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root; the caller must add getRoot to a container before it is displayed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root rather
    // than the parent. bind needs that, because it casts the root to CardView.
    View root = inflater.inflate(R.layout.item_diary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiaryBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block so the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.diary_content_preview;
      TextView diaryContentPreview = ViewBindings.findChildViewById(rootView, id);
      if (diaryContentPreview == null) {
        break missingId;
      }

      id = R.id.diary_date;
      TextView diaryDate = ViewBindings.findChildViewById(rootView, id);
      if (diaryDate == null) {
        break missingId;
      }

      id = R.id.diary_title;
      TextView diaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (diaryTitle == null) {
        break missingId;
      }

      // From here the lookups switch to ImageView. The variable's type fixes what the generic
      // lookup casts to, so a view of another class under has_audio_icon throws ClassCastException
      // at this line.
      id = R.id.has_audio_icon;
      ImageView hasAudioIcon = ViewBindings.findChildViewById(rootView, id);
      if (hasAudioIcon == null) {
        break missingId;
      }

      id = R.id.has_image_icon;
      ImageView hasImageIcon = ViewBindings.findChildViewById(rootView, id);
      if (hasImageIcon == null) {
        break missingId;
      }

      id = R.id.location_tag;
      TextView locationTag = ViewBindings.findChildViewById(rootView, id);
      if (locationTag == null) {
        break missingId;
      }

      id = R.id.mood_tag;
      TextView moodTag = ViewBindings.findChildViewById(rootView, id);
      if (moodTag == null) {
        break missingId;
      }

      id = R.id.weather_tag;
      TextView weatherTag = ViewBindings.findChildViewById(rootView, id);
      if (weatherTag == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the lookup order. The
      // six TextViews share a type, so swapping two of them here would still compile and would
      // bind the wrong views to those fields.
      return new ItemDiaryBinding((CardView) rootView, diaryContentPreview, diaryDate, diaryTitle,
          hasAudioIcon, hasImageIcon, locationTag, moodTag, weatherTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
