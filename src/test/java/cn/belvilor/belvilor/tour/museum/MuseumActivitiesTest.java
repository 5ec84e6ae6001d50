/*
 * Robolectric tests walk the museum activity, registration, reservation and post screens the way
 * the app links them, against an in-process backend whose Store holds seeded activities and posts.
 * Screens are reached by clicking through from home, the toolbox or a list: next() asserts each
 * started intent before building its target, and row() lays out a RecyclerView so that a row can
 * be clicked. Tests log in by creating a user and saving its session, change store entries
 * directly to stand for changes made on the server, and wait for toasts or row counts because data
 * arrives after setup. Remaining spots are read back from the store to check what the server
 * recorded.
 */
package cn.belvilor.belvilor.tour.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.ActivityDetailActivity;
import cn.belvilor.belvilor.tour.activity.ActivityListActivity;
import cn.belvilor.belvilor.tour.activity.ActivityRegistrationsActivity;
import cn.belvilor.belvilor.tour.activity.CreateActivityActivity;
import cn.belvilor.belvilor.tour.activity.EditActivityActivity;
import cn.belvilor.belvilor.tour.activity.ImagePreviewActivity;
import cn.belvilor.belvilor.tour.activity.IndexActivity;
import cn.belvilor.belvilor.tour.activity.MyActivitiesActivity;
import cn.belvilor.belvilor.tour.activity.MyReservationsActivity;
import cn.belvilor.belvilor.tour.activity.PhotoPrintActivity;
import cn.belvilor.belvilor.tour.activity.PostDetailActivity;
import cn.belvilor.belvilor.tour.activity.ProfileActivity;
import cn.belvilor.belvilor.tour.activity.RegistrationActivity;
import cn.belvilor.belvilor.tour.activity.ToolboxActivity;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tourbackend.BackendServer;
import tourbackend.Store;

/** Activities, registration, reservations and posts, through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class MuseumActivitiesTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        TestSupport.resetSingletons();
    }

    // ---------------------------------------------------------------- helpers

    private int login(String username) {
        // Creates the user on the backend and saves its id and name as the app session, so screens
        // act as that user; the id is returned for checks on registrations.
        Store.User u = server.store.addUser(username, username + "@visitor.example", "secret-" + username);
        UserSessionManager.getInstance(ApplicationProvider.getApplicationContext()).saveUserSession(u.id, u.username);
        return u.id;
    }

    private JsonObject activity(int id) {
        synchronized (server.store) {
            // Activities are looked up by their id as a string; the object returned is the store's
            // own, so addProperty on it changes what the backend serves.
            return Store.byId(server.store.activities, String.valueOf(id));
        }
    }

    /** Starts the screen the given one started last. */
    private static <T extends AppCompatActivity> T next(AppCompatActivity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void navigate(AppCompatActivity a, int item) {
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
    }

    private static View row(RecyclerView rv, int position) {
        // An exact width and an unspecified height let the list lay out its rows, so the holder at
        // the position is bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitToast(String expected) {
        TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private ActivityListActivity openList() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Idling runs home's pending main-thread work before the tab is switched.
        shadowOf(Looper.getMainLooper()).idle();
        navigate(home, R.id.navigation_dashboard);
        return next(home, ActivityListActivity.class);
    }

    private ActivityDetailActivity openDetail(int position) {
        ActivityListActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.activities_recycler_view);
        // Waits until the list holds the row to click, since activities load after setup.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() > position);
        row(rv, position).performClick();
        return next(list, ActivityDetailActivity.class);
    }

    private Dialog openDialog(ActivityDetailActivity detail, String name, String phone, String participants) {
        // The register button opens the dialog, taken as the latest one shown; its three fields
        // are filled but not submitted.
        detail.findViewById(R.id.register_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.name_input)).setText(name);
        ((TextView) dialog.findViewById(R.id.phone_input)).setText(phone);
        ((TextView) dialog.findViewById(R.id.participants_input)).setText(participants);
        return dialog;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void listFromHomeRefreshesAndOpensDetail() {
        // Retitling activity 1 in the store shows that the list displays the backend's data.
        activity(1).addProperty("title", "测试活动：拓片体验");
        ActivityListActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.activities_recycler_view);
        // The store holds four activities; activity 1 comes first, with 12 of 20 spots left.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("测试活动：拓片体验", text(row(rv, 0), R.id.activity_title));
        assertEquals("剩余名额: 12/20", text(row(rv, 0), R.id.activity_spots));

        synchronized (server.store) {
            // remove(3) with an int removes by position, the fourth activity, and not by id.
            server.store.activities.remove(3);
            activity(1).addProperty("remaining", 7);
        }
        list.findViewById(R.id.refresh_button).performClick();
        // Refresh fetches again: three rows, and activity 1 now shows 7 spots left.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("剩余名额: 7/20", text(row(rv, 0), R.id.activity_spots));

        row(rv, 0).performClick();
        ActivityDetailActivity detail = next(list, ActivityDetailActivity.class);
        assertEquals("测试活动：拓片体验", text(detail.getWindow().getDecorView(), R.id.activity_title));
        assertEquals("剩余名额: 7/20", text(detail.getWindow().getDecorView(), R.id.activity_spots));
        // The content container gets at least one view built from the activity's content.
        assertTrue(((ViewGroup) detail.findViewById(R.id.content_container)).getChildCount() > 0);

        // The bottom bar on the list screen leads to the profile screen.
        navigate(list, R.id.navigation_profile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteKeptAcrossReopeningAndListedInMyActivities() {
        // Row 1 is activity 2, as the My Activities check below confirms; this test logs no one
        // in.
        ActivityDetailActivity detail = openDetail(1);
        Button favourite = detail.findViewById(R.id.favorite_button);
        assertEquals("收藏活动", favourite.getText().toString());
        favourite.performClick();
        assertEquals("已收藏活动", ShadowToast.getTextOfLatestToast());

        // Reopening with a copy of the same intent shows the favourite is kept outside the screen
        // instance.
        Intent again = new Intent(detail.getIntent());
        ActivityDetailActivity reopened = Robolectric.buildActivity(ActivityDetailActivity.class, again).setup().get();
        assertEquals("取消收藏", ((Button) reopened.findViewById(R.id.favorite_button)).getText().toString());
        // A different activity is not marked, so favourites are kept per activity.
        ActivityDetailActivity other = openDetail(2);
        assertEquals("收藏活动", ((Button) other.findViewById(R.id.favorite_button)).getText().toString());

        MyActivitiesActivity mine = Robolectric.buildActivity(MyActivitiesActivity.class).setup().get();
        RecyclerView rv = mine.findViewById(R.id.activities_recycler_view);
        // My Activities lists exactly the one favourite.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(activity(2).get("title").getAsString(), text(row(rv, 0), R.id.activity_title));
        mine.findViewById(R.id.create_activity_button).performClick();
        next(mine, CreateActivityActivity.class);

        ((Button) reopened.findViewById(R.id.favorite_button)).performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏活动", ((Button) Robolectric.buildActivity(ActivityDetailActivity.class, again).setup().get()
                .findViewById(R.id.favorite_button)).getText().toString());
    }

    @Test
    public void dialogRegistersAndServerLowersSpots() {
        int user = login("dialog");
        // Activity 1, the first row, has 12 spots, and registering 2 leaves 10 on the server.
        Dialog dialog = openDialog(openDetail(0), "张三", "13800000000", "2");
        dialog.findViewById(R.id.register_button).performClick();
        waitToast("预约成功");
        assertFalse(dialog.isShowing());
        assertEquals(10, activity(1).get("remaining").getAsInt());
        synchronized (server.store) {
            JsonObject reg = server.store.registrations.get(0);
            assertEquals(user, reg.get("user_id").getAsInt());
            // The contact info joins name and phone with a comma and a space.
            assertEquals("张三, 13800000000", reg.get("contact_info").getAsString());
        }
    }

    @Test
    public void dialogValidationRefusesLocally() {
        ActivityDetailActivity detail = openDetail(1); // 1 spot left
        Dialog dialog = openDialog(detail, "", "13800000000", "1");
        dialog.findViewById(R.id.register_button).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.name_input)).setText("李四");
        ((TextView) dialog.findViewById(R.id.phone_input)).setText("  ");
        dialog.findViewById(R.id.register_button).performClick();
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.phone_input)).setText("13800000000");
        // The cases run in order: more than the one free spot, zero, a non-integer, then a valid
        // count that is refused because no one is logged in, so the local checks come before the
        // login check.
        for (String[] c : new String[][] {{"2", "参与人数不能超过剩余名额"}, {"0", "参与人数必须大于0"},
                {"1.5", "参与人数格式错误"}, {"1", "请先登录再进行预约"}}) {
            ((TextView) dialog.findViewById(R.id.participants_input)).setText(c[0]);
            dialog.findViewById(R.id.register_button).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Each refusal keeps the dialog open, and nothing reaches the server.
        assertTrue(dialog.isShowing());
        synchronized (server.store) {
            assertTrue(server.store.registrations.isEmpty());
        }
    }

    @Test
    public void fullActivityIsRefusedByTheServer() {
        login("late");
        ActivityDetailActivity detail = openDetail(1); // shows 1 spot left
        activity(2).addProperty("remaining", 0);      // someone else took it meanwhile
        Dialog dialog = openDialog(detail, "王五", "13900000000", "1");
        dialog.findViewById(R.id.register_button).performClick();
        // The screen still shows one free spot, so only the server can refuse; the dialog stays
        // open and the count stays at 0.
        waitToast("活动名额已满");
        assertTrue(dialog.isShowing());
        assertEquals(0, activity(2).get("remaining").getAsInt());
    }

    @Test
    public void registrationScreenRegistersForTheLoggedInUser() {
        int user = login("screen");
        // The screen takes its activity as an extra, so one is built by hand for activity 3, with
        // 15 of 15 spots and its image on the test server.
        ApiService.Activity a = new ApiService.Activity();
        a.setId(3);
        a.setTitle("少儿考古体验营");
        a.setAvailable_spots(15);
        a.setTotal_spots(15);
        a.setFeatured_image(server.url() + activity(3).get("featured_image").getAsString());
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), RegistrationActivity.class).putExtra("activity", a))
                .setup().get();
        assertEquals("剩余名额: 15/15", text(screen.getWindow().getDecorView(), R.id.activity_spots));
        ImageView picture = screen.findViewById(R.id.activity_image);
        // Picasso hands on finished loads in batches, 200 ms apart
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return picture.getDrawable() != null;
        });
        ((TextView) screen.findViewById(R.id.name_input)).setText("赵六");
        ((TextView) screen.findViewById(R.id.phone_input)).setText("13700000000");
        ((TextView) screen.findViewById(R.id.participants_input)).setText("3");
        screen.findViewById(R.id.register_button).performClick();
        waitToast("预约成功");
        // A successful registration closes the screen, and the server's 15 drops by 3 to 12.
        assertTrue(screen.isFinishing());
        assertEquals(12, activity(3).get("remaining").getAsInt());
        synchronized (server.store) {
            assertEquals(user, server.store.registrations.get(0).get("user_id").getAsInt());
        }
    }

    @Test
    public void myReservationsListsCancelsAndPreviewsContactImage() {
        login("holder");
        // Two spots on activity 1 take it from 12 to 10.
        Dialog dialog = openDialog(openDetail(0), "钱七", "13600000000", "2");
        dialog.findViewById(R.id.register_button).performClick();
        waitToast("预约成功");

        MyReservationsActivity mine = Robolectric.buildActivity(MyReservationsActivity.class).setup().get();
        RecyclerView rv = mine.findViewById(R.id.reservations_recycler_view);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View item = row(rv, 0);
        assertEquals(activity(1).get("title").getAsString(), text(item, R.id.activity_title));
        assertEquals("地点: 东馆二层 文物修复体验室", text(item, R.id.activity_location));
        assertEquals("联系方式: 钱七, 13600000000", text(item, R.id.contact_info));

        item.findViewById(R.id.qr_code_image).performClick();
        Intent preview = shadowOf(mine).getNextStartedActivity();
        // Tapping the contact image opens the preview with the image URL as an extra.
        assertTrue(preview.getStringExtra("image_url").endsWith("/images/contact-bronze-300x300.png"));
        ImagePreviewActivity image = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        // The wait watches for the preview to hide its progress bar once the image has loaded.
        TestSupport.waitFor(() -> image.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertNotNull(((ImageView) image.findViewById(R.id.image_preview)).getDrawable());

        item.findViewById(R.id.cancel_button).performClick();
        waitToast("已取消预约");
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 0);
        // Cancelling gives back the two spots, 10 to 12, and the reservation leaves the first tab.
        assertEquals(12, activity(1).get("remaining").getAsInt());
        TabLayout tabs = mine.findViewById(R.id.tab_layout);
        // The second tab lists the cancelled reservation; cancelling it again is refused with an
        // already-cancelled toast.
        tabs.selectTab(tabs.getTabAt(1));
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, 0).findViewById(R.id.cancel_button).performClick();
        waitToast("该报名已取消");
    }

    @Test
    public void postDetailClosedBeforeItsPostArrivesDoesNotLoadIntoTheClosedScreen() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PostDetailActivity.class)
                .putExtra("post_id", 101);
        // the backend answers only once the lock is given back, after the screen is gone
        synchronized (server.store) {
            // The screen is built and destroyed while the store lock is held, so its post request
            // is still unanswered when it closes.
            Robolectric.buildActivity(PostDetailActivity.class, intent).setup().pause().stop().destroy();
        }
        // About a second of idling and sleeping lets the held-back answer arrive and reach the
        // main looper; the test passes if nothing throws on the destroyed screen.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void photoPrintPostsOpenDetailWithImagesAndLinks() {
        synchronized (server.store) {
            // Post 105 is retitled and given an extra paragraph with a shop link, so the detail
            // screen's rendering of content links can be checked.
            JsonObject post = Store.byId(server.store.posts, "105");
            post.addProperty("title", "测试：边框样式");
            post.addProperty("content", post.get("content").getAsString()
                    + "<p><a href=\"https://item.taobao.com/item.htm?id=42\">购买相框</a></p>");
        }
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        toolbox.findViewById(R.id.tool_photo_print).performClick();
        PhotoPrintActivity print = next(toolbox, PhotoPrintActivity.class);
        RecyclerView rv = print.findViewById(R.id.posts_recycler_view);
        // The photo-print list holds two posts, with the edited one first.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("测试：边框样式", text(row(rv, 0), R.id.post_title));
        row(rv, 0).performClick();
        PostDetailActivity post = next(print, PostDetailActivity.class);
        TestSupport.waitFor(() -> "测试：边框样式".equals(text(post.getWindow().getDecorView(), R.id.post_title)));

        ViewGroup content = post.findViewById(R.id.content_container);
        ImageView picture = null;
        // Keeps the last image view among the content's children, whose preview URL is checked
        // below.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) picture = (ImageView) content.getChildAt(i);
        }
        picture.performClick();
        Intent preview = shadowOf(post).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("image_url").endsWith("/images/post-105-content-800x500.png"));

        post.findViewById(R.id.copy_link_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the post's own link on the clipboard.
        assertEquals("https://posts.example/?p=105", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The shop link is shown as a button inside the links container, and findButton locates it
        // by its label.
        View shop = findButton(post.findViewById(R.id.links_container), "点击跳转");
        shop.performClick();
        Intent view = shadowOf(post).getNextStartedActivity();
        // The button opens the link with a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://item.taobao.com/item.htm?id=42", view.getDataString());

        // The post screen's bottom bar leads back to the activity list.
        navigate(post, R.id.navigation_dashboard);
        assertEquals(ActivityListActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search of the view tree that returns the first Button whose text equals the
     * label, or null when none matches.
     */
    private static View findButton(View root, String label) {
        if (root instanceof Button && label.equals(((Button) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findButton(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void layoutOnlyScreensOpen() {
        // Each screen is built with no extras and must not finish itself during setup.
        for (Class<? extends AppCompatActivity> c : java.util.List.of(ActivityRegistrationsActivity.class,
                CreateActivityActivity.class, EditActivityActivity.class)) {
            assertFalse(c.getSimpleName(), Robolectric.buildActivity(c).setup().get().isFinishing());
        }
    }
}
