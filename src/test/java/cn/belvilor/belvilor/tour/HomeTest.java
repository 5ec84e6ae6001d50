/*
 * Tests IndexActivity's search box in its three modes and the pinned shortcuts, against the
 * loopback backend. Each test starts from the server's seed data and cleared singletons, builds
 * the home screen and waits for its first load. Results are then compared with the server's store.
 * Search modes are changed through the popup menu that the search button opens.
 */
package cn.belvilor.belvilor.tour;

import static cn.belvilor.belvilor.tour.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.activity.DeliveryQueryActivity;
import cn.belvilor.belvilor.tour.activity.IndexActivity;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import tourbackend.BackendServer;

/** The home screen's search in its three modes and the pinned shortcuts kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private BackendServer server;
    private IndexActivity index;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        TestSupport.resetSingletons();
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        RecyclerView activities = index.findViewById(R.id.activities_list);
        // Waiting here means the first load from the server is done, so every count in a test
        // starts from full lists.
        waitFor(() -> activities.getAdapter().getItemCount() == server.store.activities.size());
    }

    /**
     * Opens the mode popup with the search button, then calls its item listener directly with the
     * chosen item.
     */
    private void chooseMode(int menuItem) {
        index.findViewById(R.id.search_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
    }

    @Test
    public void searchFindsPostsByDefaultThenActivitiesThenOpensTheDeliveryQuery() {
        EditText search = index.findViewById(R.id.search_edit_text);
        RecyclerView posts = index.findViewById(R.id.posts_list);
        RecyclerView activities = index.findViewById(R.id.activities_list);
        waitFor(() -> posts.getAdapter().getItemCount() == server.store.posts.size());

        // In the default mode the text filters posts; the seed data must hold exactly one post
        // that matches it.
        search.setText("青铜鼎");
        waitFor(() -> posts.getAdapter().getItemCount() == 1);

        chooseMode(R.id.menu_activity_search);
        assertEquals("搜索活动", search.getHint().toString());
        search.setText("夜游");
        waitFor(() -> activities.getAdapter().getItemCount() == 1);
        // Clearing the text brings back the full activity list.
        search.setText("");
        waitFor(() -> activities.getAdapter().getItemCount() == server.store.activities.size());

        chooseMode(R.id.menu_delivery_search);
        search.setText("SF1234567890");
        // In delivery mode the search button does not filter a list; it starts the query screen
        // with the number in delivery_number.
        index.findViewById(R.id.search_button).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(DeliveryQueryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SF1234567890", started.getStringExtra("delivery_number"));
    }

    @Test
    public void pinnedShortcutsNeedALoginAndAreSavedToTheServer() {
        index.findViewById(R.id.edit_pinned_features_button).performClick();
        // With no session saved, the edit button only shows the login toast.
        assertEquals("请先登录再编辑固定功能", ShadowToast.getTextOfLatestToast());

        int userId;
        // The server's threads also use the store, so it is changed and read under its lock.
        synchronized (server.store) {
            userId = server.store.addUser("visitor", "visitor@example.org", "secret1").id;
        }
        // Saving the session locally under the new id is what lets the edit button open the grid.
        UserSessionManager.getInstance(index).saveUserSession(userId, "visitor");
        index.findViewById(R.id.edit_pinned_features_button).performClick();
        ViewGroup options = index.findViewById(R.id.all_features_grid);
        TextView firstOption = options.getChildAt(0).findViewById(R.id.feature_title);
        String title = firstOption.getText().toString();
        // Clicking an option in the full grid selects it, and saving sends the selection for this
        // user id.
        firstOption.performClick();
        index.findViewById(R.id.save_pinned_features_button).performClick();

        // The save goes over the network, so the test waits until the store holds exactly one
        // feature for the user.
        waitFor(() -> {
            synchronized (server.store) {
                JsonArray saved = server.store.pinnedFeatures.get(userId);
                return saved != null && saved.size() == 1;
            }
        });
        assertEquals(title, server.store.pinnedFeatures.get(userId).get(0).getAsJsonObject().get("title").getAsString());
        ViewGroup pinned = index.findViewById(R.id.pinned_features_grid);
        // The home screen's pinned grid shows the saved feature as its first entry.
        assertTrue(((TextView) pinned.getChildAt(0).findViewById(R.id.feature_title)).getText().toString().equals(title));
    }
}
