/*
 * Keeps a local history of text copied to the system clipboard, newest first, stored as JSON in
 * SharedPreferences. The history is loaded in onCreate, and the clipboard is read each time the
 * window gains focus. readClipboard and deleteItem both change the shared items list, then save
 * it, refresh the adapter and switch between the list and the empty view, in that order. The
 * bottom navigation bar moves to other top-level screens and finishes this one.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.databinding.ItemClipboardBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 剪贴板：每次页面获得焦点时读取系统剪贴板的文字，记入历史（最新的在最前），可逐条删除。
 * Android 10 起只有获得焦点的应用能读剪贴板，所以在 onWindowFocusChanged 里读取。
 */
public class ClipboardActivity extends AppCompatActivity {

    /**
     * The preferences file and the key under which the whole history is stored as one JSON array.
     */
    private static final String PREFS_NAME = "clipboard_history";
    private static final String KEY_ITEMS = "items";

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Index 0 is the newest entry; readClipboard keeps at most one entry per distinct text.
     */
    private final List<ClipboardItem> items = new ArrayList<>();
    private ClipboardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipboard);

        recyclerView = findViewById(R.id.clipboard_recycler_view);
        emptyView = findViewById(R.id.empty_view);
        adapter = new ClipboardAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Loaded before updateVisibility so the first frame already shows the right view.
        loadHistory();
        setupBottomNavigation();
        updateVisibility();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus triggers a read; losing focus is ignored.
        if (hasFocus) {
            readClipboard();
        }
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Each known item opens its screen and finishes this one so screens do not stack up; an
        // unknown id returns false and leaves the selection unchanged.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                startActivity(new Intent(this, IndexActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_toolbox) {
                startActivity(new Intent(this, ToolboxActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_dashboard) {
                startActivity(new Intent(this, ActivityListActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_video_edit) {
                startActivity(new Intent(this, VideoEditActivity.class));
                finish();
                return true;
            } else if (itemId == R.id.navigation_profile) {
                startActivity(new Intent(this, ProfileActivity.class));
                finish();
                return true;
            }
            return false;
        });
    }

    /**
     * 剪贴板里的文字与最新一条相同时不重复记录；与更早的某条相同时把那条移到最前。
     */
    private void readClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service or no clip, nothing is recorded.
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        // Only the first item of the clip is used; coerceToText also turns URI or intent items
        // into text.
        CharSequence text = clip.getItemAt(0).coerceToText(this);
        // Text made only of whitespace is skipped, but stored text keeps its original spacing.
        if (text == null || text.toString().trim().isEmpty()) {
            return;
        }
        String content = text.toString();
        // Text equal to the newest entry causes no save and no refresh, so refocusing with an
        // unchanged clipboard does nothing.
        if (!items.isEmpty() && items.get(0).text.equals(content)) {
            return;
        }
        // Removes at most one earlier copy. For example, history [B, A, C] with A on the clipboard
        // becomes [A, B, C], and A gets a fresh time.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).text.equals(content)) {
                items.remove(i);
                break;
            }
        }
        // The stored time is when this screen read the text, not when it was copied.
        items.add(0, new ClipboardItem(content, System.currentTimeMillis()));
        saveHistory();
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    private void deleteItem(int position) {
        // Guards against the -1 that getAdapterPosition returns for a holder that is no longer
        // bound to a position.
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        saveHistory();
        adapter.notifyDataSetChanged();
        updateVisibility();
        Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
    }

    private void loadHistory() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Null when nothing has been saved yet, which leaves the history empty.
        String json = prefs.getString(KEY_ITEMS, null);
        items.clear();
        if (json != null) {
            // Gson maps the JSON keys to the field names text and time, so renaming those fields
            // would stop saved history from loading.
            List<ClipboardItem> saved = new Gson().fromJson(json,
                    new TypeToken<List<ClipboardItem>>() { }.getType());
            // fromJson can return null, for example for the JSON literal null, so it is checked
            // before use.
            if (saved != null) {
                items.addAll(saved);
            }
        }
    }

    private void saveHistory() {
        // The full list is rewritten on every change; apply returns at once and writes in the
        // background.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putString(KEY_ITEMS, new Gson().toJson(items))
                .apply();
    }

    private void updateVisibility() {
        if (items.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 一条剪贴板记录：文字和读取时间（毫秒）
     */
    private static class ClipboardItem {
        String text;
        long time;

        ClipboardItem(String text, long time) {
            this.text = text;
            this.time = time;
        }
    }

    private class ClipboardAdapter extends RecyclerView.Adapter<ClipboardAdapter.ViewHolder> {
        /**
         * One formatter is kept per adapter and used only while binding on the main thread.
         */
        private final SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(ItemClipboardBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ClipboardItem item = items.get(position);
            holder.binding.clipboardText.setText(item.text);
            // The stored millisecond time is shown in local time, for example "2024-01-02
            // 03:04:05".
            holder.binding.clipboardTime.setText(dateFormat.format(new Date(item.time)));
            holder.binding.clipboardDelete.setOnClickListener(
                    v -> deleteItem(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ItemClipboardBinding binding;

            ViewHolder(ItemClipboardBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
