/*
 * Binds the fourteen required child views of the activity_diary_detail layout, whose root is a
 * ScrollView, to final typed fields. inflate creates the tree and hands its root to bind. bind
 * fetches each view by id and passes them to the private constructor, or throws if one is missing,
 * so a returned binding never holds null. Ids that share a name with other screens, such as
 * back_button and export_button, are looked up inside this tree only.
 */
package cn.belvilor.belvilor.tour.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.belvilor.belvilor.tour.R;

/**
 * ActivityDiaryDetailBinding
 * <p>
 * 自动生成的 ViewBinding 类，用于访问 activity_diary_detail.xml 中的视图。
 */
public final class ActivityDiaryDetailBinding implements ViewBinding {
    /**
     * Typed ScrollView because bind casts the root to it. A layout whose top element is not a
     * ScrollView fails in bind with ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Bound as a LinearLayout, so the element at audio_section must be a LinearLayout or a
     * subclass of it; any other ViewGroup there fails the cast in bind.
     */
    @NonNull
    public final LinearLayout audioSection;

    @NonNull
    public final TextView audioText;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final TextView detailContent;

    @NonNull
    public final TextView detailDate;

    @NonNull
    public final RecyclerView detailImagesRecycler;

    @NonNull
    public final TextView detailLocation;

    @NonNull
    public final TextView detailMood;

    @NonNull
    public final TextView detailTitle;

    @NonNull
    public final TextView detailWeather;

    @NonNull
    public final ImageButton editButton;

    /**
     * An ImageButton here, while ActivityDiaryBinding binds its export_button as a Button, so code
     * serving both screens cannot share one typed reference.
     */
    @NonNull
    public final ImageButton exportButton;

    @NonNull
    public final Button playAudioButton;

    @NonNull
    public final Button toggleImageModeButton;

    /**
     * Stores each view unchanged. Seven parameters are TextViews, so a swapped argument in bind
     * would still compile but wire the wrong view to a field; the order must match the call in
     * bind.
     */
    private ActivityDiaryDetailBinding(@NonNull ScrollView rootView, @NonNull LinearLayout audioSection, @NonNull TextView audioText, @NonNull ImageButton backButton, @NonNull TextView detailContent, @NonNull TextView detailDate, @NonNull RecyclerView detailImagesRecycler, @NonNull TextView detailLocation, @NonNull TextView detailMood, @NonNull TextView detailTitle, @NonNull TextView detailWeather, @NonNull ImageButton editButton, @NonNull ImageButton exportButton, @NonNull Button playAudioButton, @NonNull Button toggleImageModeButton) {
        this.rootView = rootView;
        this.audioSection = audioSection;
        this.audioText = audioText;
        this.backButton = backButton;
        this.detailContent = detailContent;
        this.detailDate = detailDate;
        this.detailImagesRecycler = detailImagesRecycler;
        this.detailLocation = detailLocation;
        this.detailMood = detailMood;
        this.detailTitle = detailTitle;
        this.detailWeather = detailWeather;
        this.editButton = editButton;
        this.exportButton = exportButton;
        this.playAudioButton = playAudioButton;
        this.toggleImageModeButton = toggleImageModeButton;
    }

    /**
     * Returns the same ScrollView object that bind received.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attaching.
     */
    @NonNull
    public static ActivityDiaryDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater gets parent only to build layout params and never attaches; if it did, it would
     * return parent rather than the new tree. addView attaches the root afterwards when asked, and
     * in that case it needs a non-null parent.
     */
    @NonNull
    public static ActivityDiaryDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_diary_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Tries each id in field order and stops at the first one that is absent. id always holds the
     * id of the lookup just tried, which is what the throw after the block reports. Example: with
     * detail_title missing, the eight lookups from audio_section to detail_mood succeed and the
     * ninth returns null. The message then reads "Missing required view with ID:
     * cn.belvilor.belvilor.tour:id/detail_title".
     */
    @NonNull
    public static ActivityDiaryDetailBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.audio_section;
            LinearLayout audioSection = ViewBindings.findChildViewById(rootView, id);
            if (audioSection == null) {
                break missingId;
            }

            id = R.id.audio_text;
            TextView audioText = ViewBindings.findChildViewById(rootView, id);
            if (audioText == null) {
                break missingId;
            }

            id = R.id.back_button;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.detail_content;
            TextView detailContent = ViewBindings.findChildViewById(rootView, id);
            if (detailContent == null) {
                break missingId;
            }

            id = R.id.detail_date;
            TextView detailDate = ViewBindings.findChildViewById(rootView, id);
            if (detailDate == null) {
                break missingId;
            }

            id = R.id.detail_images_recycler;
            RecyclerView detailImagesRecycler = ViewBindings.findChildViewById(rootView, id);
            if (detailImagesRecycler == null) {
                break missingId;
            }

            id = R.id.detail_location;
            TextView detailLocation = ViewBindings.findChildViewById(rootView, id);
            if (detailLocation == null) {
                break missingId;
            }

            id = R.id.detail_mood;
            TextView detailMood = ViewBindings.findChildViewById(rootView, id);
            if (detailMood == null) {
                break missingId;
            }

            id = R.id.detail_title;
            TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
            if (detailTitle == null) {
                break missingId;
            }

            id = R.id.detail_weather;
            TextView detailWeather = ViewBindings.findChildViewById(rootView, id);
            if (detailWeather == null) {
                break missingId;
            }

            id = R.id.edit_button;
            ImageButton editButton = ViewBindings.findChildViewById(rootView, id);
            if (editButton == null) {
                break missingId;
            }

            id = R.id.export_button;
            ImageButton exportButton = ViewBindings.findChildViewById(rootView, id);
            if (exportButton == null) {
                break missingId;
            }

            id = R.id.play_audio_button;
            Button playAudioButton = ViewBindings.findChildViewById(rootView, id);
            if (playAudioButton == null) {
                break missingId;
            }

            id = R.id.toggle_image_mode_button;
            Button toggleImageModeButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleImageModeButton == null) {
                break missingId;
            }

            // Built only after all fourteen views were found. rootView is cast only at this point.
            return new ActivityDiaryDetailBinding((ScrollView) rootView, audioSection, audioText,
                    backButton, detailContent, detailDate, detailImagesRecycler, detailLocation,
                    detailMood, detailTitle, detailWeather, editButton, exportButton, playAudioButton,
                    toggleImageModeButton);
        }
        // The label missingId and this local share a name but live in different Java namespaces,
        // so both are allowed. This line runs only after a break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
