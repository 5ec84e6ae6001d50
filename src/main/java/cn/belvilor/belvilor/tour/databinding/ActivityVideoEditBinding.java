/*
 * Gives typed, non-null access to the views of the activity_video_edit layout: a LinearLayout root
 * and twenty-four named children, from the add and export buttons to the trim seek bar and video
 * view. Both inflate overloads build the view tree from that layout and end in bind, which can
 * also take a root inflated elsewhere. bind resolves every child id in a fixed order and
 * constructs the object only when all of them are found. The first absent id stops the search and
 * is reported in a NullPointerException. The finished object holds only final references and needs
 * no further setup.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Implementing ViewBinding lets callers reach the root through getRoot without knowing this type.
 * The constructor is private, so bind is the only way to obtain an instance.
 */
public final class ActivityVideoEditBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind casts the given view to LinearLayout only
   * after every child lookup has passed, so a root of another type fails with ClassCastException
   * at that point.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and set once in the constructor, so it points to the same view for
   * the life of this object. None can be null when bind returns normally, because bind tests each
   * one before construction.
   */
  @NonNull
  public final Button addMusicButton;

  @NonNull
  public final Button addTextButton;

  @NonNull
  public final Button addTextConfirmButton;

  @NonNull
  public final TextView audioTrackInfo;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button exportButton;

  @NonNull
  public final ProgressBar exportProgressBar;

  @NonNull
  public final LinearLayout exportProgressLayout;

  @NonNull
  public final TextView exportProgressText;

  @NonNull
  public final Button recordAudioButton;

  /**
   * Only the RecyclerView itself is resolved here; its adapter and layout manager are left for the
   * caller to attach.
   */
  @NonNull
  public final RecyclerView segmentsRecyclerView;

  @NonNull
  public final Button selectVideoButton;

  @NonNull
  public final TextView selectedVideosCount;

  @NonNull
  public final Button setTrimInButton;

  @NonNull
  public final Button setTrimOutButton;

  @NonNull
  public final LinearLayout textControls;

  @NonNull
  public final EditText textInput;

  @NonNull
  public final Button trimButton;

  @NonNull
  public final LinearLayout trimControls;

  @NonNull
  public final TextView trimEndTime;

  @NonNull
  public final SeekBar trimSeekbar;

  @NonNull
  public final TextView trimStartTime;

  @NonNull
  public final ImageView videoPreview;

  @NonNull
  public final VideoView videoView;

  /**
   * Does no checking of its own and stores the views exactly as bind passes them in, so the field
   * guarantees depend entirely on the null tests in bind.
   */
  private ActivityVideoEditBinding(@NonNull LinearLayout rootView, @NonNull Button addMusicButton,
      @NonNull Button addTextButton, @NonNull Button addTextConfirmButton,
      @NonNull TextView audioTrackInfo, @NonNull BottomNavigationView bottomNavigation,
      @NonNull Button exportButton, @NonNull ProgressBar exportProgressBar,
      @NonNull LinearLayout exportProgressLayout, @NonNull TextView exportProgressText,
      @NonNull Button recordAudioButton, @NonNull RecyclerView segmentsRecyclerView,
      @NonNull Button selectVideoButton, @NonNull TextView selectedVideosCount,
      @NonNull Button setTrimInButton, @NonNull Button setTrimOutButton,
      @NonNull LinearLayout textControls, @NonNull EditText textInput, @NonNull Button trimButton,
      @NonNull LinearLayout trimControls, @NonNull TextView trimEndTime,
      @NonNull SeekBar trimSeekbar, @NonNull TextView trimStartTime,
      @NonNull ImageView videoPreview, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.addMusicButton = addMusicButton;
    this.addTextButton = addTextButton;
    this.addTextConfirmButton = addTextConfirmButton;
    this.audioTrackInfo = audioTrackInfo;
    this.bottomNavigation = bottomNavigation;
    this.exportButton = exportButton;
    this.exportProgressBar = exportProgressBar;
    this.exportProgressLayout = exportProgressLayout;
    this.exportProgressText = exportProgressText;
    this.recordAudioButton = recordAudioButton;
    this.segmentsRecyclerView = segmentsRecyclerView;
    this.selectVideoButton = selectVideoButton;
    this.selectedVideosCount = selectedVideosCount;
    this.setTrimInButton = setTrimInButton;
    this.setTrimOutButton = setTrimOutButton;
    this.textControls = textControls;
    this.textInput = textInput;
    this.trimButton = trimButton;
    this.trimControls = trimControls;
    this.trimEndTime = trimEndTime;
    this.trimSeekbar = trimSeekbar;
    this.trimStartTime = trimStartTime;
    this.videoPreview = videoPreview;
    this.videoView = videoView;
  }

  /**
   * The return type is narrowed from View to LinearLayout, so callers get the root's real type
   * without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is inflated standalone and its layout_ attributes cannot be
   * turned into LayoutParams; it is never attached anywhere.
   */
  @NonNull
  public static ActivityVideoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true requires a non-null parent, because addView is then called on it.
   * Passing a parent with attachToParent false still lets the inflater build LayoutParams suited
   * to that parent.
   */
  @NonNull
  public static ActivityVideoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater would return the parent instead
    // of the layout root, and bind would then search and cast the wrong view. Attaching is done by
    // hand on the next line instead.
    View root = inflater.inflate(R.layout.activity_video_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups always run on the inflated root, whether or not it was added to parent.
    return bind(root);
  }

  /**
   * Looks each child up beneath rootView with ViewBindings.findChildViewById. For example, if the
   * layout lacks R.id.export_button, the first five lookups succeed, id is left holding
   * export_button's id, the block is exited, and the exception message ends with that id's
   * resource name. The method never returns a partly filled object.
   */
  @NonNull
  public static ActivityVideoEditBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it.
    int id;
    // The labeled block gives every failed lookup a single exit. break skips the constructor call
    // and falls through to the throw, while a full pass returns from inside the block and never
    // reaches the throw.
    missingId: {
      // id is assigned before each lookup, so after any break it names exactly the view that was
      // not found.
      id = R.id.add_music_button;
      Button addMusicButton = ViewBindings.findChildViewById(rootView, id);
      if (addMusicButton == null) {
        break missingId;
      }

      id = R.id.add_text_button;
      Button addTextButton = ViewBindings.findChildViewById(rootView, id);
      if (addTextButton == null) {
        break missingId;
      }

      id = R.id.add_text_confirm_button;
      Button addTextConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (addTextConfirmButton == null) {
        break missingId;
      }

      id = R.id.audio_track_info;
      TextView audioTrackInfo = ViewBindings.findChildViewById(rootView, id);
      if (audioTrackInfo == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.export_button;
      Button exportButton = ViewBindings.findChildViewById(rootView, id);
      if (exportButton == null) {
        break missingId;
      }

      id = R.id.export_progress_bar;
      ProgressBar exportProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (exportProgressBar == null) {
        break missingId;
      }

      id = R.id.export_progress_layout;
      LinearLayout exportProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (exportProgressLayout == null) {
        break missingId;
      }

      id = R.id.export_progress_text;
      TextView exportProgressText = ViewBindings.findChildViewById(rootView, id);
      if (exportProgressText == null) {
        break missingId;
      }

      id = R.id.record_audio_button;
      Button recordAudioButton = ViewBindings.findChildViewById(rootView, id);
      if (recordAudioButton == null) {
        break missingId;
      }

      id = R.id.segments_recycler_view;
      RecyclerView segmentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (segmentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.select_video_button;
      Button selectVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (selectVideoButton == null) {
        break missingId;
      }

      id = R.id.selected_videos_count;
      TextView selectedVideosCount = ViewBindings.findChildViewById(rootView, id);
      if (selectedVideosCount == null) {
        break missingId;
      }

      id = R.id.set_trim_in_button;
      Button setTrimInButton = ViewBindings.findChildViewById(rootView, id);
      if (setTrimInButton == null) {
        break missingId;
      }

      id = R.id.set_trim_out_button;
      Button setTrimOutButton = ViewBindings.findChildViewById(rootView, id);
      if (setTrimOutButton == null) {
        break missingId;
      }

      id = R.id.text_controls;
      LinearLayout textControls = ViewBindings.findChildViewById(rootView, id);
      if (textControls == null) {
        break missingId;
      }

      id = R.id.text_input;
      EditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = R.id.trim_button;
      Button trimButton = ViewBindings.findChildViewById(rootView, id);
      if (trimButton == null) {
        break missingId;
      }

      id = R.id.trim_controls;
      LinearLayout trimControls = ViewBindings.findChildViewById(rootView, id);
      if (trimControls == null) {
        break missingId;
      }

      id = R.id.trim_end_time;
      TextView trimEndTime = ViewBindings.findChildViewById(rootView, id);
      if (trimEndTime == null) {
        break missingId;
      }

      id = R.id.trim_seekbar;
      SeekBar trimSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (trimSeekbar == null) {
        break missingId;
      }

      id = R.id.trim_start_time;
      TextView trimStartTime = ViewBindings.findChildViewById(rootView, id);
      if (trimStartTime == null) {
        break missingId;
      }

      id = R.id.video_preview;
      ImageView videoPreview = ViewBindings.findChildViewById(rootView, id);
      if (videoPreview == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // This cast is reached only after all twenty-four lookups succeed. A root that is not a
      // LinearLayout therefore throws ClassCastException here and not a missing-view error.
      return new ActivityVideoEditBinding((LinearLayout) rootView, addMusicButton, addTextButton,
          addTextConfirmButton, audioTrackInfo, bottomNavigation, exportButton, exportProgressBar,
          exportProgressLayout, exportProgressText, recordAudioButton, segmentsRecyclerView,
          selectVideoButton, selectedVideosCount, setTrimInButton, setTrimOutButton, textControls,
          textInput, trimButton, trimControls, trimEndTime, trimSeekbar, trimStartTime,
          videoPreview, videoView);
    }
    // Turns the numeric id into its package:type/entry form so the message is readable. Resources
    // throws NotFoundException if the id is unknown to it.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used so the missing view shows up as an ordinary null failure at
    // bind time, instead of later at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
