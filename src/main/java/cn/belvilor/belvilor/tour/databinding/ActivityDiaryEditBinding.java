/*
 * Collects the twelve required child views of the activity_diary_edit layout, under a ScrollView
 * root, as final typed fields: two editable text fields, two spinners, a recycler view for images,
 * labels and buttons. inflate builds the tree, bind finds every view by id, and the private
 * constructor stores them. Callers therefore get either a fully populated binding or an exception.
 * The binding only holds references; it sets no listeners or content.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * ActivityDiaryEditBinding
 * <p>
 * 自动生成的 ViewBinding 类，用于访问 activity_diary_edit.xml 中的视图。
 */
public final class ActivityDiaryEditBinding implements ViewBinding {
    /**
     * bind casts the root to ScrollView, so the layout's top element must be a ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button addImageButton;

    @NonNull
    public final TextView audioStatus;

    @NonNull
    public final TextView dateText;

    /**
     * EditText extends TextView, so a layout that puts a plain TextView at diary_content or
     * diary_title fails the cast in bind.
     */
    @NonNull
    public final EditText diaryContent;

    @NonNull
    public final EditText diaryTitle;

    @NonNull
    public final RecyclerView imagesRecyclerView;

    @NonNull
    public final Button locationButton;

    @NonNull
    public final TextView locationText;

    /**
     * moodSpinner and weatherSpinner share a type, so only the argument order in bind keeps mood
     * and weather apart.
     */
    @NonNull
    public final Spinner moodSpinner;

    @NonNull
    public final Button recordAudioButton;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final Spinner weatherSpinner;

    /**
     * Private, so a binding can be created only by bind, after every lookup has succeeded.
     */
    private ActivityDiaryEditBinding(@NonNull ScrollView rootView, @NonNull Button addImageButton, @NonNull TextView audioStatus, @NonNull TextView dateText, @NonNull EditText diaryContent, @NonNull EditText diaryTitle, @NonNull RecyclerView imagesRecyclerView, @NonNull Button locationButton, @NonNull TextView locationText, @NonNull Spinner moodSpinner, @NonNull Button recordAudioButton, @NonNull Button saveButton, @NonNull Spinner weatherSpinner) {
        this.rootView = rootView;
        this.addImageButton = addImageButton;
        this.audioStatus = audioStatus;
        this.dateText = dateText;
        this.diaryContent = diaryContent;
        this.diaryTitle = diaryTitle;
        this.imagesRecyclerView = imagesRecyclerView;
        this.locationButton = locationButton;
        this.locationText = locationText;
        this.moodSpinner = moodSpinner;
        this.recordAudioButton = recordAudioButton;
        this.saveButton = saveButton;
        this.weatherSpinner = weatherSpinner;
    }

    /**
     * Returns the ScrollView root that bind received, typed as such for callers.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and attachToParent false, so the root is left detached.
     */
    @NonNull
    public static ActivityDiaryEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so the inflater returns the new root itself; parent only
     * shapes its layout params. With attachToParent true, the root is added to parent afterwards,
     * and parent must then be non-null.
     */
    @NonNull
    public static ActivityDiaryEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_diary_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup writes its id into the shared local before searching, so a break leaves id
     * naming the first absent view; later views go unchecked. Example: if mood_spinner were
     * absent, the eight lookups before it succeed and the exception names mood_spinner.
     */
    @NonNull
    public static ActivityDiaryEditBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.add_image_button;
            Button addImageButton = ViewBindings.findChildViewById(rootView, id);
            if (addImageButton == null) {
                break missingId;
            }

            id = R.id.audio_status;
            TextView audioStatus = ViewBindings.findChildViewById(rootView, id);
            if (audioStatus == null) {
                break missingId;
            }

            id = R.id.date_text;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.diary_content;
            EditText diaryContent = ViewBindings.findChildViewById(rootView, id);
            if (diaryContent == null) {
                break missingId;
            }

            id = R.id.diary_title;
            EditText diaryTitle = ViewBindings.findChildViewById(rootView, id);
            if (diaryTitle == null) {
                break missingId;
            }

            id = R.id.images_recycler_view;
            RecyclerView imagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (imagesRecyclerView == null) {
                break missingId;
            }

            id = R.id.location_button;
            Button locationButton = ViewBindings.findChildViewById(rootView, id);
            if (locationButton == null) {
                break missingId;
            }

            id = R.id.location_text;
            TextView locationText = ViewBindings.findChildViewById(rootView, id);
            if (locationText == null) {
                break missingId;
            }

            id = R.id.mood_spinner;
            Spinner moodSpinner = ViewBindings.findChildViewById(rootView, id);
            if (moodSpinner == null) {
                break missingId;
            }

            id = R.id.record_audio_button;
            Button recordAudioButton = ViewBindings.findChildViewById(rootView, id);
            if (recordAudioButton == null) {
                break missingId;
            }

            id = R.id.save_button;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.weather_spinner;
            Spinner weatherSpinner = ViewBindings.findChildViewById(rootView, id);
            if (weatherSpinner == null) {
                break missingId;
            }

            // Reached only when all twelve views were found.
            return new ActivityDiaryEditBinding((ScrollView) rootView, addImageButton, audioStatus,
                    dateText, diaryContent, diaryTitle, imagesRecyclerView, locationButton,
                    locationText, moodSpinner, recordAudioButton, saveButton, weatherSpinner);
        }
        // Runs only after a break out of the labelled block, so id is the failing lookup's id.
        // getResourceName resolves it to its full name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
