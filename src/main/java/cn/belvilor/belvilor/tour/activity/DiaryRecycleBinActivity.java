/*
 * Lists the entries returned by the DAO's getDeletedDiaries and lets the user open one, restore
 * it, delete it permanently, or clear the whole bin with permanentlyDeleteRemoved. Every DAO call
 * runs on a new background thread. Each change then hops back with runOnUiThread and calls
 * loadDeletedDiaries, which refills deletedDiaries in place and notifies the adapter. It also
 * swaps between the list and the empty-state text, so the screen always shows what the DAO last
 * returned.
 */
package cn.belvilor.belvilor.tour.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.adapter.DiaryAdapter;
import cn.belvilor.belvilor.tour.database.DiaryDatabase;
import cn.belvilor.belvilor.tour.model.DiaryEntry;

import java.util.ArrayList;
import java.util.List;

public class DiaryRecycleBinActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView emptyText;
    private DiaryAdapter adapter;
    private DiaryDatabase database;
    /**
     * Created once in setupRecyclerView and handed to the adapter; it is never reassigned, only
     * cleared and refilled, and the empty check on the clear button reads it.
     */
    private List<DiaryEntry> deletedDiaries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_recycle_bin);

        database = DiaryDatabase.getInstance(this);

        // Order matters: setupRecyclerView needs recyclerView from initViews, and
        // loadDeletedDiaries writes into the list and adapter that setupRecyclerView creates.
        initViews();
        setupRecyclerView();
        loadDeletedDiaries();
    }

    private void initViews() {
        ImageButton backButton = findViewById(R.id.back_button);
        recyclerView = findViewById(R.id.recycle_bin_recycler_view);
        emptyText = findViewById(R.id.empty_text);
        View clearButton = findViewById(R.id.clear_recycle_bin);

        // 返回按钮
        backButton.setOnClickListener(v -> finish());

        // 清空回收站按钮
        clearButton.setOnClickListener(v -> {
            // Reads the list as last loaded, so a click before the first load finishes sees an
            // empty list and only shows the toast.
            if (deletedDiaries.isEmpty()) {
                Toast.makeText(this, "回收站已经是空的", Toast.LENGTH_SHORT).show();
                return;
            }

            new AlertDialog.Builder(this)
                    .setTitle("清空回收站")
                    .setMessage("确定要永久删除所有日记吗？此操作不可恢复！")
                    .setPositiveButton("确定", (dialog, which) -> clearAllDeletedDiaries())
                    .setNegativeButton("取消", null)
                    .show();
        });
    }

    private void setupRecyclerView() {
        deletedDiaries = new ArrayList<>();
        adapter = new DiaryAdapter(deletedDiaries, this);
        adapter.setOnDiaryClickListener(diary -> {
            Intent intent = new Intent(this, DiaryDetailActivity.class);
            intent.putExtra("diary_id", diary.getId());
            startActivity(intent);
        });

        // The adapter's delete callback does not delete here; it opens a choice between restoring
        // and deleting permanently.
        adapter.setOnDeleteClickListener(diary -> {
            // 显示恢复/删除选项
            showRecycleOptionsDialog(diary);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void showRecycleOptionsDialog(DiaryEntry diary) {
        // A null or empty title falls back to the fixed placeholder so the dialog never has a
        // blank heading.
        String title = diary.getTitle() != null && !diary.getTitle().isEmpty() ?
                diary.getTitle() : "无标题";

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(new String[]{"恢复日记", "永久删除"}, (dialog, which) -> {
                    // Index 0 is the first item, restore; any other index, which here can only be
                    // 1, goes to permanent deletion.
                    if (which == 0) {
                        // 恢复日记
                        restoreDiary(diary);
                    } else {
                        // 永久删除
                        permanentlyDeleteDiary(diary);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void restoreDiary(DiaryEntry diary) {
        new Thread(() -> {
            // Clears the flag on the same object the list holds and writes it with update; the
            // reload afterward replaces the list contents anyway.
            diary.setDeleted(false);
            database.diaryDao().update(diary);

            runOnUiThread(() -> {
                Toast.makeText(this, "日记已恢复", Toast.LENGTH_SHORT).show();
                loadDeletedDiaries(); // 重新加载
            });
        }).start();
    }

    private void permanentlyDeleteDiary(DiaryEntry diary) {
        // Permanent deletion of one entry asks for a second confirmation, while restore acts at
        // once.
        new AlertDialog.Builder(this)
                .setTitle("永久删除")
                .setMessage("确定要永久删除这篇日记吗？此操作不可恢复！")
                .setPositiveButton("确定", (dialog, which) -> {
                    new Thread(() -> {
                        database.diaryDao().delete(diary);

                        runOnUiThread(() -> {
                            Toast.makeText(this, "日记已永久删除", Toast.LENGTH_SHORT).show();
                            loadDeletedDiaries(); // 重新加载
                        });
                    }).start();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void clearAllDeletedDiaries() {
        new Thread(() -> {
            database.diaryDao().permanentlyDeleteRemoved();

            runOnUiThread(() -> {
                Toast.makeText(this, "回收站已清空", Toast.LENGTH_SHORT).show();
                loadDeletedDiaries(); // 重新加载
            });
        }).start();
    }

    private void loadDeletedDiaries() {
        new Thread(() -> {
            List<DiaryEntry> diaries = database.diaryDao().getDeletedDiaries();

            runOnUiThread(() -> {
                // Cleared and refilled in place rather than replaced, so the list instance the
                // adapter was built with stays the one that changes.
                deletedDiaries.clear();
                deletedDiaries.addAll(diaries);
                adapter.notifyDataSetChanged();

                // 显示/隐藏空状态
                if (deletedDiaries.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }).start();
    }
}
