/*
 * Binds the activity_toolbox layout's bottom navigation bar, a LinearLayout container and nineteen
 * buttons to final fields. inflate creates the view tree and routes it through bind. bind resolves
 * twenty-one IDs one after another and constructs the object only when none is missing. A missing
 * ID stops the search at that point and surfaces as a NullPointerException carrying the ID's
 * resource name. The bottom navigation type comes from the Material Components library, so that
 * library must be present for this class to load.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Instances exist only through bind, so each of the twenty-one view fields is non-null for the
 * object's lifetime.
 */
public final class ActivityToolboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Comes from the Material Components library. The view with this ID must be that type or a
   * subclass of it, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * Typed as LinearLayout, so the view with this ID must be one or a subclass of it. A different
   * view type fails with ClassCastException when bind assigns it.
   */
  @NonNull
  public final LinearLayout imageProcessingToolsContainer;

  @NonNull
  public final Button toolAccounting;

  @NonNull
  public final Button toolAudioRecorder;

  @NonNull
  public final Button toolCalculator;

  @NonNull
  public final Button toolCalendar;

  @NonNull
  public final Button toolCamera;

  @NonNull
  public final Button toolClipboard;

  @NonNull
  public final Button toolCloudStorage;

  @NonNull
  public final Button toolCompass;

  @NonNull
  public final Button toolDeliveryQuery;

  @NonNull
  public final Button toolDiary;

  @NonNull
  public final Button toolDrawingBoard;

  @NonNull
  public final Button toolFileTransfer;

  @NonNull
  public final Button toolImageProcess;

  @NonNull
  public final Button toolMirrorSite;

  @NonNull
  public final Button toolOcr;

  @NonNull
  public final Button toolPhotoPrint;

  @NonNull
  public final Button toolPoster;

  @NonNull
  public final Button toolRadio;

  @NonNull
  public final Button toolBelvilorHanwen;

  /**
   * Parameter order must match the argument order in bind. From toolAccounting on, every parameter
   * is a Button, so swapping two of them would still compile and silently bind the wrong button.
   */
  private ActivityToolboxBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull LinearLayout imageProcessingToolsContainer, @NonNull Button toolAccounting,
      @NonNull Button toolAudioRecorder, @NonNull Button toolCalculator,
      @NonNull Button toolCalendar, @NonNull Button toolCamera, @NonNull Button toolClipboard,
      @NonNull Button toolCloudStorage, @NonNull Button toolCompass,
      @NonNull Button toolDeliveryQuery, @NonNull Button toolDiary,
      @NonNull Button toolDrawingBoard, @NonNull Button toolFileTransfer,
      @NonNull Button toolImageProcess, @NonNull Button toolMirrorSite, @NonNull Button toolOcr,
      @NonNull Button toolPhotoPrint, @NonNull Button toolPoster, @NonNull Button toolRadio,
      @NonNull Button toolBelvilorHanwen) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.imageProcessingToolsContainer = imageProcessingToolsContainer;
    this.toolAccounting = toolAccounting;
    this.toolAudioRecorder = toolAudioRecorder;
    this.toolCalculator = toolCalculator;
    this.toolCalendar = toolCalendar;
    this.toolCamera = toolCamera;
    this.toolClipboard = toolClipboard;
    this.toolCloudStorage = toolCloudStorage;
    this.toolCompass = toolCompass;
    this.toolDeliveryQuery = toolDeliveryQuery;
    this.toolDiary = toolDiary;
    this.toolDrawingBoard = toolDrawingBoard;
    this.toolFileTransfer = toolFileTransfer;
    this.toolImageProcess = toolImageProcess;
    this.toolMirrorSite = toolMirrorSite;
    this.toolOcr = toolOcr;
    this.toolPhotoPrint = toolPhotoPrint;
    this.toolPoster = toolPoster;
    this.toolRadio = toolRadio;
    this.toolBelvilorHanwen = toolBelvilorHanwen;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout reference that bind received.
    return rootView;
  }

  @NonNull
  public static ActivityToolboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToolboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated root, not the parent. The parent
    // still supplies layout params for that root.
    View root = inflater.inflate(R.layout.activity_toolbox, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    // A failed lookup here is raised after addView, leaving the tree attached to parent.
    return bind(root);
  }

  /**
   * Lookups run in ID-name order, from bottom_navigation to tool_belvilor_hanwen. The exception
   * names only the first missing ID, so fixing one can expose the next.
   */
  @NonNull
  public static ActivityToolboxBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so the exception can name the missing view.
    int id;
    // Any break leaves the block with id set to the ID that failed. It skips the return and
    // reaches the exception below. tool_belvilor_hanwen is checked last, after tool_radio.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.image_processing_tools_container;
      LinearLayout imageProcessingToolsContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageProcessingToolsContainer == null) {
        break missingId;
      }

      id = R.id.tool_accounting;
      Button toolAccounting = ViewBindings.findChildViewById(rootView, id);
      if (toolAccounting == null) {
        break missingId;
      }

      id = R.id.tool_audio_recorder;
      Button toolAudioRecorder = ViewBindings.findChildViewById(rootView, id);
      if (toolAudioRecorder == null) {
        break missingId;
      }

      id = R.id.tool_calculator;
      Button toolCalculator = ViewBindings.findChildViewById(rootView, id);
      if (toolCalculator == null) {
        break missingId;
      }

      id = R.id.tool_calendar;
      Button toolCalendar = ViewBindings.findChildViewById(rootView, id);
      if (toolCalendar == null) {
        break missingId;
      }

      id = R.id.tool_camera;
      Button toolCamera = ViewBindings.findChildViewById(rootView, id);
      if (toolCamera == null) {
        break missingId;
      }

      id = R.id.tool_clipboard;
      Button toolClipboard = ViewBindings.findChildViewById(rootView, id);
      if (toolClipboard == null) {
        break missingId;
      }

      id = R.id.tool_cloud_storage;
      Button toolCloudStorage = ViewBindings.findChildViewById(rootView, id);
      if (toolCloudStorage == null) {
        break missingId;
      }

      id = R.id.tool_compass;
      Button toolCompass = ViewBindings.findChildViewById(rootView, id);
      if (toolCompass == null) {
        break missingId;
      }

      id = R.id.tool_delivery_query;
      Button toolDeliveryQuery = ViewBindings.findChildViewById(rootView, id);
      if (toolDeliveryQuery == null) {
        break missingId;
      }

      id = R.id.tool_diary;
      Button toolDiary = ViewBindings.findChildViewById(rootView, id);
      if (toolDiary == null) {
        break missingId;
      }

      id = R.id.tool_drawing_board;
      Button toolDrawingBoard = ViewBindings.findChildViewById(rootView, id);
      if (toolDrawingBoard == null) {
        break missingId;
      }

      id = R.id.tool_file_transfer;
      Button toolFileTransfer = ViewBindings.findChildViewById(rootView, id);
      if (toolFileTransfer == null) {
        break missingId;
      }

      id = R.id.tool_image_process;
      Button toolImageProcess = ViewBindings.findChildViewById(rootView, id);
      if (toolImageProcess == null) {
        break missingId;
      }

      id = R.id.tool_mirror_site;
      Button toolMirrorSite = ViewBindings.findChildViewById(rootView, id);
      if (toolMirrorSite == null) {
        break missingId;
      }

      id = R.id.tool_ocr;
      Button toolOcr = ViewBindings.findChildViewById(rootView, id);
      if (toolOcr == null) {
        break missingId;
      }

      id = R.id.tool_photo_print;
      Button toolPhotoPrint = ViewBindings.findChildViewById(rootView, id);
      if (toolPhotoPrint == null) {
        break missingId;
      }

      id = R.id.tool_poster;
      Button toolPoster = ViewBindings.findChildViewById(rootView, id);
      if (toolPoster == null) {
        break missingId;
      }

      id = R.id.tool_radio;
      Button toolRadio = ViewBindings.findChildViewById(rootView, id);
      if (toolRadio == null) {
        break missingId;
      }

      id = R.id.tool_belvilor_hanwen;
      Button toolBelvilorHanwen = ViewBindings.findChildViewById(rootView, id);
      if (toolBelvilorHanwen == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups found a view. The cast throws ClassCastException
      // if the layout's top element is not a LinearLayout.
      return new ActivityToolboxBinding((LinearLayout) rootView, bottomNavigation,
          imageProcessingToolsContainer, toolAccounting, toolAudioRecorder, toolCalculator,
          toolCalendar, toolCamera, toolClipboard, toolCloudStorage, toolCompass,
          toolDeliveryQuery, toolDiary, toolDrawingBoard, toolFileTransfer, toolImageProcess,
          toolMirrorSite, toolOcr, toolPhotoPrint, toolPoster, toolRadio, toolBelvilorHanwen);
    }
    // Example: if tool_ocr is absent, the first sixteen lookups succeed, the seventeenth breaks
    // with id equal to R.id.tool_ocr, and getResourceName turns it into package:id/tool_ocr form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
