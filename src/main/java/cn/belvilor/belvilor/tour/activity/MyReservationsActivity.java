/*
 * Fetches the signed-in user's event registrations and shows them in two tabs, current and
 * cancelled. loadReservations stores the full server list in registrations. showReservations
 * filters that cached list by the selected tab and converts each kept entry into an Activity for
 * ReservationAdapter. Switching tabs only re-filters the cache, with no network call. A cancel tap
 * calls the cancel endpoint, and on success runs loadReservations again, which re-filters through
 * the same path.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belvilor.belvilor.tour.R;

import cn.belvilor.belvilor.tour.adapter.ReservationAdapter;
import cn.belvilor.belvilor.tour.databinding.ActivityMyReservationsBinding;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.network.ApiService.Activity;
import cn.belvilor.belvilor.tour.network.ApiService.UserRegistration;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的预约：当前登录用户的活动报名，分为"当前预约"和"已取消"两个标签，可取消预约
 */
public class MyReservationsActivity extends AppCompatActivity {

    private static final String TAG = "MyReservationsActivity";
    /**
     * A status equal to this string counts as cancelled. Any other status, including null, counts
     * as a current reservation.
     */
    private static final String STATUS_CANCELLED = "cancelled";

    private ActivityMyReservationsBinding binding;
    private ReservationAdapter reservationAdapter;
    private UserSessionManager userSessionManager;
    /** 服务器返回的全部报名，按标签筛选后交给适配器 */
    private List<UserRegistration> registrations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMyReservationsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        userSessionManager = UserSessionManager.getInstance(this);

        // setupRecyclerView must create reservationAdapter before any call to showReservations,
        // and the tabs must exist before a response is filtered by tab position.
        setupTabs();
        setupRecyclerView();
        setupBottomNavigation();
        loadReservations();
    }

    private void setupTabs() {
        // Tab order is significant: showReservations treats position 1 as the cancelled tab, so
        // inserting or reordering tabs changes which list each tab shows.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("当前预约"));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("已取消"));
        // The listener is registered after both tabs are added. So when TabLayout automatically
        // selects the first tab on addTab, showReservations is not called before the adapter
        // exists.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showReservations();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setupRecyclerView() {
        reservationAdapter = new ReservationAdapter(new ArrayList<>());
        // The position argument is ignored. The cancel request is keyed by the registration id,
        // which stays valid even if the list is refreshed in the meantime.
        reservationAdapter.setOnCancelClickListener((position, registrationId) -> cancelReservation(registrationId));
        binding.reservationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.reservationsRecyclerView.setAdapter(reservationAdapter);
    }

    private void setupBottomNavigation() {
        binding.bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                startActivity(new Intent(this, IndexActivity.class));
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                startActivity(new Intent(this, ToolboxActivity.class));
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                startActivity(new Intent(this, ActivityListActivity.class));
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                startActivity(new Intent(this, VideoEditActivity.class));
                return true;
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            }
            return false;
        });
    }

    private void loadReservations() {
        // A value of -1 means no user is signed in. In that case no request is sent and the list
        // stays empty.
        int userId = userSessionManager.getUserId();
        if (userId == -1) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // The authenticated service adds AuthInterceptor to the request. A new client is built on
        // every load.
        ApiClient.getAuthApiService().getUserRegistrations(userId).enqueue(new Callback<List<UserRegistration>>() {
            @Override
            public void onResponse(Call<List<UserRegistration>> call, Response<List<UserRegistration>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Replaces the cache entirely, and later tab switches filter this new list. An
                    // unsuccessful status or an empty body keeps the previous list and shows a
                    // toast.
                    registrations = response.body();
                    showReservations();
                } else {
                    Log.e(TAG, "获取预约列表失败: " + response.message());
                    Toast.makeText(MyReservationsActivity.this, "获取预约列表失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<UserRegistration>> call, Throwable t) {
                Log.e(TAG, "获取预约列表失败", t);
                Toast.makeText(MyReservationsActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 第一个标签显示未取消的预约，第二个标签显示已取消的预约
     */
    private void showReservations() {
        // getSelectedTabPosition returns -1 when no tab is selected; that value also compares
        // unequal to 1, so it is treated as the current tab.
        boolean cancelledTab = binding.tabLayout.getSelectedTabPosition() == 1;
        List<Activity> shown = new ArrayList<>();
        for (UserRegistration registration : registrations) {
            // Keeps an entry only when its cancelled state matches the tab. For example, with
            // statuses "cancelled", "cancelled" and one other, tab 0 shows one row and tab 1 shows
            // two.
            if (STATUS_CANCELLED.equals(registration.getStatus()) != cancelledTab) {
                continue;
            }
            // Builds a new Activity holding only the fields the reservation row uses.
            // registration_id is carried along so the cancel click can report which registration
            // to cancel.
            Activity activity = new Activity();
            activity.setId(registration.getActivityId());
            activity.setTitle(registration.getActivityTitle());
            activity.setActivity_time(registration.getActivityTime());
            activity.setActivity_location(registration.getActivityLocation());
            activity.setContact_info(registration.getContactInfo());
            activity.setContact_image(registration.getContactImage());
            activity.registration_id = registration.getId();
            shown.add(activity);
        }
        // Always passes a fresh list, even when it is empty, so a tab with no matches clears the
        // rows left from the other tab.
        reservationAdapter.updateReservations(shown);
    }

    private void cancelReservation(int registrationId) {
        int userId = userSessionManager.getUserId();
        ApiClient.getAuthApiService().cancelActivityRegistration(registrationId, userId)
                .enqueue(new Callback<ApiService.CancelRegistrationResponse>() {
                    @Override
                    public void onResponse(Call<ApiService.CancelRegistrationResponse> call,
                                           Response<ApiService.CancelRegistrationResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // An HTTP success can still carry a refusal from the server; in that
                            // case the server's message becomes the toast text.
                            if (response.body().isSuccess()) {
                                Toast.makeText(MyReservationsActivity.this, "已取消预约", Toast.LENGTH_SHORT).show();
                                // Reloads from the server instead of editing the local list, so
                                // the entry moves to the cancelled tab according to the status the
                                // server now reports.
                                loadReservations();
                            } else {
                                Toast.makeText(MyReservationsActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MyReservationsActivity.this, "取消预约失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiService.CancelRegistrationResponse> call, Throwable t) {
                        Log.e(TAG, "取消预约失败", t);
                        Toast.makeText(MyReservationsActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
