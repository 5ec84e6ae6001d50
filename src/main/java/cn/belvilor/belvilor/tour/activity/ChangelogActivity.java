/*
 * Fetches the version history once in onCreate and shows it as a vertical list of cards, one per
 * version. The outer adapter reads the activity's items list directly. Each card binds its own
 * nested list with a fresh ChangeAdapter over that version's change strings. emptyText doubles as
 * a status line: it shows a no-data message, the HTTP code or a network error, and it is hidden
 * only after a successful load that returned at least one version.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.databinding.ItemChangeBinding;
import cn.belvilor.belvilor.tour.databinding.ItemChangelogBinding;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 更新日志页面：每个版本一张卡片，卡片内再列出该版本的改动
 */
public class ChangelogActivity extends AppCompatActivity {
    private static final String TAG = "ChangelogActivity";

    private TextView emptyText;
    /**
     * Written only by the response callback and read by ChangelogAdapter; it is replaced as a
     * whole on each successful load.
     */
    private final List<ApiService.ChangelogItem> items = new ArrayList<>();
    private ChangelogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changelog);

        emptyText = findViewById(R.id.empty_text);
        RecyclerView recyclerView = findViewById(R.id.changelog_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChangelogAdapter();
        recyclerView.setAdapter(adapter);

        loadChangelog();
    }

    private void loadChangelog() {
        // A single request with no retry; on failure the list keeps what it held before, which is
        // empty on first load.
        ApiClient.getChangelogApiService().getChangelog().enqueue(new Callback<List<ApiService.ChangelogItem>>() {
            @Override
            public void onResponse(Call<List<ApiService.ChangelogItem>> call, Response<List<ApiService.ChangelogItem>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Cleared before adding so the list mirrors the server response exactly, with
                    // no stale versions left over.
                    items.clear();
                    items.addAll(response.body());
                    // A whole-list refresh, since the contents were replaced outright.
                    adapter.notifyDataSetChanged();
                    if (items.isEmpty()) {
                        showMessage("暂无更新日志");
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                } else {
                    // Covers non-2xx codes and an empty body; the text gives the HTTP code.
                    showMessage("获取更新日志失败，响应码: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<ApiService.ChangelogItem>> call, Throwable t) {
                Log.e(TAG, "获取更新日志失败", t);
                showMessage("网络错误: " + t.getMessage());
            }
        });
    }

    private void showMessage(String message) {
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * A non-static inner class so it can read the activity's items list.
     */
    private class ChangelogAdapter extends RecyclerView.Adapter<ChangelogAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(ItemChangelogBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ApiService.ChangelogItem item = items.get(position);
            holder.binding.versionText.setText(item.version);
            holder.binding.dateText.setText(item.date);
            // A null changes field becomes an empty list, so the card shows no rows instead of
            // failing.
            List<String> changes = item.changes != null ? item.changes : new ArrayList<>();
            // A new layout manager and adapter are set on every bind, because a recycled holder
            // may still carry another version's nested list.
            holder.binding.changesRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            holder.binding.changesRecyclerView.setAdapter(new ChangeAdapter(changes));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ItemChangelogBinding binding;

            ViewHolder(ItemChangelogBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    /**
     * Static and fed through its constructor, since each card needs its own list of changes.
     */
    private static class ChangeAdapter extends RecyclerView.Adapter<ChangeAdapter.ViewHolder> {
        private final List<String> changes;

        ChangeAdapter(List<String> changes) {
            this.changes = changes;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(ItemChangeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each change is shown with a bullet prefix; for example, "Fix crash" becomes "• Fix
            // crash".
            holder.binding.changeText.setText("• " + changes.get(position));
        }

        @Override
        public int getItemCount() {
            return changes.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final ItemChangeBinding binding;

            ViewHolder(ItemChangeBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
