/*
 * Static helpers that reach the account screens the way a user does: build the home activity,
 * select the profile tab and start whatever intent the current activity queued. follow takes the
 * next started intent from Robolectric's shadow, so each navigation must be followed once, in the
 * order it happened. loggedIn builds on openProfile, fills in the inline dialog and waits until
 * the session has a user id.
 */
package cn.belvilor.belvilor.tour.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.IndexActivity;
import cn.belvilor.belvilor.tour.activity.ProfileActivity;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;

/** Walks the account screens the way the app joins them. */
final class Screens {
    /**
     * Private constructor; the class only holds static helpers.
     */
    private Screens() {
    }

    /** Home, then the "我的" tab; waits until the agreement links have come from the server. */
    static ProfileActivity openProfile() {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // listeners are set.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        BottomNavigationView nav = index.findViewById(R.id.bottom_navigation);
        // Selecting the tab is what queues the ProfileActivity intent that follow starts next.
        nav.setSelectedItemId(R.id.navigation_profile);
        ProfileActivity profile = follow(index, ProfileActivity.class);
        View agreeAll = profile.findViewById(R.id.agree_all_button);
        // agree_all_button becoming visible is the signal that the agreement links have loaded;
        // tests that tick it need it shown first.
        TestSupport.waitFor(() -> agreeAll.getVisibility() == View.VISIBLE);
        return profile;
    }

    /** Starts the screen the activity has just asked for. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Takes the intent off Robolectric's queue; if nothing was started, this is null and the
        // next line throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Compares class names, so a different target screen fails with an assertion instead of
        // opening the wrong activity.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Builds the target with the queued intent, so its extras reach the new activity.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static void click(Activity a, int id) {
        // performClick runs the listener on the calling thread; an id missing from the layout
        // throws NullPointerException.
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in through the profile's inline dialog with the agreements accepted. */
    static ProfileActivity loggedIn(String username, String password) {
        ProfileActivity profile = openProfile();
        click(profile, R.id.wp_login_button);
        type(profile, R.id.wp_username, username);
        type(profile, R.id.wp_password, password);
        // Agreements are ticked before confirming because the dialog refuses to submit without
        // them.
        click(profile, R.id.agree_all_button);
        click(profile, R.id.wp_confirm_button);
        UserSessionManager session = UserSessionManager.getInstance(profile);
        // Login completes asynchronously; returning only once the session id leaves -1 lets
        // callers assert on a logged-in screen.
        TestSupport.waitFor(() -> session.getUserId() != -1);
        return profile;
    }
}
