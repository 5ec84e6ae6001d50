/*
 * Binds the six required child views of the activity_drawing_board layout, including a DrawingView
 * canvas and a bottom navigation bar, to final fields under a LinearLayout root. inflate produces
 * the tree, bind finds each view by id in a fixed order, and the private constructor stores them.
 * A missing view ends bind with an exception naming its id. Callers read the fields directly and
 * reach the root through getRoot.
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
import cn.belvilor.belvilor.tour.view.DrawingView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * ActivityDrawingBoardBinding
 * <p>
 * 自动生成的 ViewBinding 类，用于访问 activity_drawing_board.xml 中的视图。
 */
public final class ActivityDrawingBoardBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final Button brushButton;

    @NonNull
    public final Button clearButton;

    /**
     * Typed as the app's DrawingView, so the layout must declare that class or a subclass at
     * drawing_canvas; any other view there fails the cast in bind.
     */
    @NonNull
    public final DrawingView drawingCanvas;

    @NonNull
    public final Button eraserButton;

    @NonNull
    public final Button saveButton;

    /**
     * Four of the parameters are Buttons, so a reordering that still compiles would attach the
     * wrong button to a field. The order must match the call in bind.
     */
    private ActivityDrawingBoardBinding(@NonNull LinearLayout rootView, @NonNull BottomNavigationView bottomNavigation, @NonNull Button brushButton, @NonNull Button clearButton, @NonNull DrawingView drawingCanvas, @NonNull Button eraserButton, @NonNull Button saveButton) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.brushButton = brushButton;
        this.clearButton = clearButton;
        this.drawingCanvas = drawingCanvas;
        this.eraserButton = eraserButton;
        this.saveButton = saveButton;
    }

    /**
     * Returns the LinearLayout that bind cast and stored, with no further lookup.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDrawingBoardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached so the inflater returns the new root rather than parent. The root is added
     * to parent only when attachToParent is true, which then requires a non-null parent.
     */
    @NonNull
    public static ActivityDrawingBoardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_drawing_board, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Writes each id into id before its lookup, so the first null result breaks out with id naming
     * that view. Example: if drawing_canvas were missing, the bottom_navigation, brush_button and
     * clear_button lookups succeed, id holds R.id.drawing_canvas, and the message names it.
     */
    @NonNull
    public static ActivityDrawingBoardBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.bottom_navigation;
            BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.brush_button;
            Button brushButton = ViewBindings.findChildViewById(rootView, id);
            if (brushButton == null) {
                break missingId;
            }

            id = R.id.clear_button;
            Button clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.drawing_canvas;
            DrawingView drawingCanvas = ViewBindings.findChildViewById(rootView, id);
            if (drawingCanvas == null) {
                break missingId;
            }

            id = R.id.eraser_button;
            Button eraserButton = ViewBindings.findChildViewById(rootView, id);
            if (eraserButton == null) {
                break missingId;
            }

            id = R.id.save_button;
            // save_button is also an id on the edit screen, but here it is resolved only within
            // this tree.
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // Reached only when all six views were found. rootView is cast to LinearLayout only
            // here.
            return new ActivityDrawingBoardBinding((LinearLayout) rootView, bottomNavigation,
                    brushButton, clearButton, drawingCanvas, eraserButton, saveButton);
        }
        // Runs only after a break, so id is the id of the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
