/*
 * Holds typed references to the 32 views of the activity_index layout under a CoordinatorLayout
 * root: navigation and feature buttons, a search field, three GridLayouts, two RecyclerViews, a
 * horizontal scroller, footer texts, and the containers and buttons for editing pinned features.
 * Calling inflate builds the tree and hands it to bind, which resolves every id in alphabetical
 * field order and stops at the first one not found. Every view is required, and lookup finds views
 * whatever their visibility, so the layout must declare each id even for sections the screen is
 * not showing. No listener, adapter, text or visibility is set here; all of that is left to the
 * caller.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A view binding for activity_index XML layout file.
 */
public final class ActivityIndexBinding implements ViewBinding {
  /**
   * bind casts the passed view to CoordinatorLayout, so only a tree whose top element is a
   * CoordinatorLayout can be bound.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button accountingButton;

  /**
   * The binding sets no adapter or layout manager on this list or on postsList; until the caller
   * provides both, the RecyclerView lays out no items.
   */
  @NonNull
  public final RecyclerView activitiesList;

  /**
   * allFeaturesGrid, featuresGrid and pinnedFeaturesGrid are three separate GridLayouts; their
   * children are whatever the layout declares, and the binding neither adds nor removes any.
   */
  @NonNull
  public final GridLayout allFeaturesGrid;

  @NonNull
  public final Button audioRecorderButton;

  /**
   * The other screens' bindings look up their bars by the same id; lookup is limited to this root,
   * so this screen gets its own instance.
   */
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final Button calculatorButton;

  @NonNull
  public final Button calendarButton;

  /**
   * The edit, save and cancel buttons are bound together with both pinnedFeaturesDisplay and
   * pinnedFeaturesEditor; switching which container shows is up to the caller, since nothing here
   * changes visibility.
   */
  @NonNull
  public final Button cancelEditPinnedFeaturesButton;

  /**
   * This and the other LinearLayout containers are bound as found: any child views come from the
   * layout, and the binding does not fill or clear them.
   */
  @NonNull
  public final LinearLayout categoriesContainer;

  @NonNull
  public final Button diaryButton;

  @NonNull
  public final Button drawingBoardButton;

  @NonNull
  public final Button editPinnedFeaturesButton;

  @NonNull
  public final GridLayout featuresGrid;

  /**
   * The four footer TextViews carry whatever text the layout sets; nothing here assigns text or
   * makes links clickable.
   */
  @NonNull
  public final TextView footerContact;

  @NonNull
  public final LinearLayout footerContainer;

  @NonNull
  public final TextView footerCopyright;

  @NonNull
  public final TextView footerCustomLinks;

  @NonNull
  public final TextView footerIcp;

  @NonNull
  public final Button imageProcessButton;

  @NonNull
  public final LinearLayout pinnedFeaturesDisplay;

  @NonNull
  public final LinearLayout pinnedFeaturesEditor;

  @NonNull
  public final GridLayout pinnedFeaturesGrid;

  @NonNull
  public final LinearLayout pinnedFeaturesSection;

  @NonNull
  public final RecyclerView postsList;

  /**
   * Typed as Button, so the layout may put a Button or any subclass under this id; only Button's
   * API is reachable through the field.
   */
  @NonNull
  public final Button radioButton;

  @NonNull
  public final LinearLayout recommendedFeaturesContainer;

  /**
   * A HorizontalScrollView accepts only one direct child, and adding a second throws
   * IllegalStateException, so content added at runtime must go into a container it holds rather
   * than into the scroller itself.
   */
  @NonNull
  public final HorizontalScrollView recommendedFeaturesScrollView;

  @NonNull
  public final Button savePinnedFeaturesButton;

  @NonNull
  public final Button searchButton;

  /**
   * No text watcher or editor action listener is attached here; reading the query through getText
   * gives an Editable, not a String.
   */
  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final Button toolboxButton;

  @NonNull
  public final Button wallpaperButton;

  /**
   * Takes the root plus 32 views in alphabetical order, and bind passes them in that same order;
   * many share a type, such as Button or LinearLayout, so a swap in that call would still compile
   * but would bind views to the wrong fields.
   */
  private ActivityIndexBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button accountingButton, @NonNull RecyclerView activitiesList,
      @NonNull GridLayout allFeaturesGrid, @NonNull Button audioRecorderButton,
      @NonNull BottomNavigationView bottomNavigation, @NonNull Button calculatorButton,
      @NonNull Button calendarButton, @NonNull Button cancelEditPinnedFeaturesButton,
      @NonNull LinearLayout categoriesContainer, @NonNull Button diaryButton,
      @NonNull Button drawingBoardButton, @NonNull Button editPinnedFeaturesButton,
      @NonNull GridLayout featuresGrid, @NonNull TextView footerContact,
      @NonNull LinearLayout footerContainer, @NonNull TextView footerCopyright,
      @NonNull TextView footerCustomLinks, @NonNull TextView footerIcp,
      @NonNull Button imageProcessButton, @NonNull LinearLayout pinnedFeaturesDisplay,
      @NonNull LinearLayout pinnedFeaturesEditor, @NonNull GridLayout pinnedFeaturesGrid,
      @NonNull LinearLayout pinnedFeaturesSection, @NonNull RecyclerView postsList,
      @NonNull Button radioButton, @NonNull LinearLayout recommendedFeaturesContainer,
      @NonNull HorizontalScrollView recommendedFeaturesScrollView,
      @NonNull Button savePinnedFeaturesButton, @NonNull Button searchButton,
      @NonNull EditText searchEditText, @NonNull Button toolboxButton,
      @NonNull Button wallpaperButton) {
    this.rootView = rootView;
    this.accountingButton = accountingButton;
    this.activitiesList = activitiesList;
    this.allFeaturesGrid = allFeaturesGrid;
    this.audioRecorderButton = audioRecorderButton;
    this.bottomNavigation = bottomNavigation;
    this.calculatorButton = calculatorButton;
    this.calendarButton = calendarButton;
    this.cancelEditPinnedFeaturesButton = cancelEditPinnedFeaturesButton;
    this.categoriesContainer = categoriesContainer;
    this.diaryButton = diaryButton;
    this.drawingBoardButton = drawingBoardButton;
    this.editPinnedFeaturesButton = editPinnedFeaturesButton;
    this.featuresGrid = featuresGrid;
    this.footerContact = footerContact;
    this.footerContainer = footerContainer;
    this.footerCopyright = footerCopyright;
    this.footerCustomLinks = footerCustomLinks;
    this.footerIcp = footerIcp;
    this.imageProcessButton = imageProcessButton;
    this.pinnedFeaturesDisplay = pinnedFeaturesDisplay;
    this.pinnedFeaturesEditor = pinnedFeaturesEditor;
    this.pinnedFeaturesGrid = pinnedFeaturesGrid;
    this.pinnedFeaturesSection = pinnedFeaturesSection;
    this.postsList = postsList;
    this.radioButton = radioButton;
    this.recommendedFeaturesContainer = recommendedFeaturesContainer;
    this.recommendedFeaturesScrollView = recommendedFeaturesScrollView;
    this.savePinnedFeaturesButton = savePinnedFeaturesButton;
    this.searchButton = searchButton;
    this.searchEditText = searchEditText;
    this.toolboxButton = toolboxButton;
    this.wallpaperButton = wallpaperButton;
  }

  /**
   * Returns the same CoordinatorLayout object that was passed to bind, not a wrapper.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree with no parent, suited to setContentView(binding.getRoot()).
   */
  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true requires a non-null parent; the root is added to it before bind
   * runs, so if bind then throws, the inflated tree is still attached to that parent.
   */
  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call so that inflate returns the layout's own root, which
    // bind needs for its cast; a given parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIndexBinding bind(@NonNull View rootView) {
    // id is updated before every lookup so that after a break it names the missing view. If every
    // view up to footer_icp is found and image_process_button is absent, id equals
    // R.id.image_process_button and the thirteen later lookups are skipped.
    int id;
    missingId: {
      id = R.id.accounting_button;
      // findChildViewById searches the root's descendants, not the root itself; if the layout held
      // two views with this id, the first one met in depth-first order would be bound.
      Button accountingButton = ViewBindings.findChildViewById(rootView, id);
      if (accountingButton == null) {
        break missingId;
      }

      id = R.id.activities_list;
      // The generic result type follows the variable, so a view with this id that is not a
      // RecyclerView throws ClassCastException here rather than being reported as missing.
      RecyclerView activitiesList = ViewBindings.findChildViewById(rootView, id);
      if (activitiesList == null) {
        break missingId;
      }

      id = R.id.all_features_grid;
      GridLayout allFeaturesGrid = ViewBindings.findChildViewById(rootView, id);
      if (allFeaturesGrid == null) {
        break missingId;
      }

      id = R.id.audio_recorder_button;
      Button audioRecorderButton = ViewBindings.findChildViewById(rootView, id);
      if (audioRecorderButton == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.calculator_button;
      Button calculatorButton = ViewBindings.findChildViewById(rootView, id);
      if (calculatorButton == null) {
        break missingId;
      }

      id = R.id.calendar_button;
      Button calendarButton = ViewBindings.findChildViewById(rootView, id);
      if (calendarButton == null) {
        break missingId;
      }

      id = R.id.cancel_edit_pinned_features_button;
      Button cancelEditPinnedFeaturesButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelEditPinnedFeaturesButton == null) {
        break missingId;
      }

      id = R.id.categories_container;
      LinearLayout categoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesContainer == null) {
        break missingId;
      }

      id = R.id.diary_button;
      Button diaryButton = ViewBindings.findChildViewById(rootView, id);
      if (diaryButton == null) {
        break missingId;
      }

      id = R.id.drawing_board_button;
      Button drawingBoardButton = ViewBindings.findChildViewById(rootView, id);
      if (drawingBoardButton == null) {
        break missingId;
      }

      id = R.id.edit_pinned_features_button;
      Button editPinnedFeaturesButton = ViewBindings.findChildViewById(rootView, id);
      if (editPinnedFeaturesButton == null) {
        break missingId;
      }

      id = R.id.features_grid;
      GridLayout featuresGrid = ViewBindings.findChildViewById(rootView, id);
      if (featuresGrid == null) {
        break missingId;
      }

      id = R.id.footer_contact;
      TextView footerContact = ViewBindings.findChildViewById(rootView, id);
      if (footerContact == null) {
        break missingId;
      }

      id = R.id.footer_container;
      LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = R.id.footer_copyright;
      TextView footerCopyright = ViewBindings.findChildViewById(rootView, id);
      if (footerCopyright == null) {
        break missingId;
      }

      id = R.id.footer_custom_links;
      TextView footerCustomLinks = ViewBindings.findChildViewById(rootView, id);
      if (footerCustomLinks == null) {
        break missingId;
      }

      id = R.id.footer_icp;
      TextView footerIcp = ViewBindings.findChildViewById(rootView, id);
      if (footerIcp == null) {
        break missingId;
      }

      id = R.id.image_process_button;
      Button imageProcessButton = ViewBindings.findChildViewById(rootView, id);
      if (imageProcessButton == null) {
        break missingId;
      }

      id = R.id.pinned_features_display;
      LinearLayout pinnedFeaturesDisplay = ViewBindings.findChildViewById(rootView, id);
      if (pinnedFeaturesDisplay == null) {
        break missingId;
      }

      id = R.id.pinned_features_editor;
      LinearLayout pinnedFeaturesEditor = ViewBindings.findChildViewById(rootView, id);
      if (pinnedFeaturesEditor == null) {
        break missingId;
      }

      id = R.id.pinned_features_grid;
      GridLayout pinnedFeaturesGrid = ViewBindings.findChildViewById(rootView, id);
      if (pinnedFeaturesGrid == null) {
        break missingId;
      }

      id = R.id.pinned_features_section;
      LinearLayout pinnedFeaturesSection = ViewBindings.findChildViewById(rootView, id);
      if (pinnedFeaturesSection == null) {
        break missingId;
      }

      id = R.id.posts_list;
      RecyclerView postsList = ViewBindings.findChildViewById(rootView, id);
      if (postsList == null) {
        break missingId;
      }

      id = R.id.radio_button;
      Button radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.recommended_features_container;
      LinearLayout recommendedFeaturesContainer = ViewBindings.findChildViewById(rootView, id);
      if (recommendedFeaturesContainer == null) {
        break missingId;
      }

      id = R.id.recommended_features_scroll_view;
      HorizontalScrollView recommendedFeaturesScrollView = ViewBindings.findChildViewById(rootView, id);
      if (recommendedFeaturesScrollView == null) {
        break missingId;
      }

      id = R.id.save_pinned_features_button;
      Button savePinnedFeaturesButton = ViewBindings.findChildViewById(rootView, id);
      if (savePinnedFeaturesButton == null) {
        break missingId;
      }

      id = R.id.search_button;
      Button searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.search_edit_text;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.toolbox_button;
      Button toolboxButton = ViewBindings.findChildViewById(rootView, id);
      if (toolboxButton == null) {
        break missingId;
      }

      id = R.id.wallpaper_button;
      Button wallpaperButton = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperButton == null) {
        break missingId;
      }

      // Reached only when all 32 lookups succeed; the cast comes last, so a root of another type
      // with every id present throws ClassCastException instead of the missing-id error.
      return new ActivityIndexBinding((CoordinatorLayout) rootView, accountingButton, activitiesList,
          allFeaturesGrid, audioRecorderButton, bottomNavigation, calculatorButton, calendarButton,
          cancelEditPinnedFeaturesButton, categoriesContainer, diaryButton, drawingBoardButton,
          editPinnedFeaturesButton, featuresGrid, footerContact, footerContainer, footerCopyright,
          footerCustomLinks, footerIcp, imageProcessButton, pinnedFeaturesDisplay,
          pinnedFeaturesEditor, pinnedFeaturesGrid, pinnedFeaturesSection, postsList, radioButton,
          recommendedFeaturesContainer, recommendedFeaturesScrollView, savePinnedFeaturesButton,
          searchButton, searchEditText, toolboxButton, wallpaperButton);
    }
    // The label above and this local share a name without conflict; getResourceName gives the
    // package:type/entry form, so the example above yields a message ending in
    // id/image_process_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
