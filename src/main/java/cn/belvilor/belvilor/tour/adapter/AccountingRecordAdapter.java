/*
 * Displays a list of accounting records in a RecyclerView, one inflated row per record, and
 * forwards taps on each row's delete button to a single listener the host registers. The adapter
 * keeps the caller's list by reference and reads it on every bind and count, so the host must
 * notify the adapter after changing that list. Each bind rewrites every view in the row and hides
 * the category and description views when their text is null or empty.
 */
package cn.belvilor.belvilor.tour.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiService.AccountingRecord;

import java.util.List;

/**
 * 账单记录适配器，用于在RecyclerView中显示账单记录
 */
public class AccountingRecordAdapter extends RecyclerView.Adapter<AccountingRecordAdapter.RecordViewHolder> {

    /**
     * Stored as the caller's own reference; the position handed to the delete listener indexes
     * into this same list.
     */
    private List<AccountingRecord> recordList;
    /**
     * May stay null, in which case the delete button's handler does nothing.
     */
    private OnDeleteClickListener deleteClickListener;

    /**
     * 删除按钮点击监听器接口
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }

    public AccountingRecordAdapter(List<AccountingRecord> recordList) {
        this.recordList = recordList;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_accounting_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        AccountingRecord record = recordList.get(position);
        // The listener is handed over on every bind, so a listener set later only reaches rows
        // once they are bound again.
        holder.bind(record, deleteClickListener);
    }

    @Override
    public int getItemCount() {
        return recordList.size();
    }

    /**
     * 设置删除按钮点击监听器
     */
    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteClickListener = listener;
    }

    static class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView typeTextView;
        private TextView amountTextView;
        private TextView descriptionTextView;
        private TextView dateTextView;
        private TextView categoryTextView;
        private Button deleteButton;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            typeTextView = itemView.findViewById(R.id.record_type);
            amountTextView = itemView.findViewById(R.id.record_amount);
            descriptionTextView = itemView.findViewById(R.id.record_description);
            dateTextView = itemView.findViewById(R.id.record_date);
            categoryTextView = itemView.findViewById(R.id.record_category);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }

        public void bind(AccountingRecord record, OnDeleteClickListener listener) {
            typeTextView.setText(record.getType() != null ? record.getType() : "");
            // The amount is rendered with String.valueOf, so its text follows Java's default
            // formatting for the getter's type.
            amountTextView.setText(String.valueOf(record.getAmount()));

            // 设置分类
            String category = record.getCategory();
            if (category != null && !category.isEmpty()) {
                categoryTextView.setText(category);
                // Visibility is set in both branches because a recycled holder may still carry the
                // state of an earlier record.
                categoryTextView.setVisibility(View.VISIBLE);
            } else {
                categoryTextView.setVisibility(View.GONE);
            }

            // 设置描述
            String description = record.getDescription();
            if (description != null && !description.isEmpty()) {
                descriptionTextView.setText(description);
                descriptionTextView.setVisibility(View.VISIBLE);
            } else {
                descriptionTextView.setVisibility(View.GONE);
            }

            // 设置日期 - 支持年月日时间格式
            String date = record.getDate();
            // Every branch shows the raw date string unchanged; only a null date becomes empty
            // text.
            if (date != null && date.contains(":")) {
                // 如果包含时间信息，显示完整的年月日时间
                dateTextView.setText(date);
            } else if (date != null && date.length() >= 10) {
                // 如果只有日期，显示年月日
                dateTextView.setText(date);
            } else {
                // 其他情况直接显示
                dateTextView.setText(date != null ? date : "");
            }

            // 设置删除按钮点击事件
            deleteButton.setOnClickListener(v -> {
                if (listener != null) {
                    // getAdapterPosition gives the row's position at tap time rather than at bind
                    // time, and can be RecyclerView.NO_POSITION if the row is no longer in the
                    // adapter.
                    listener.onDeleteClick(getAdapterPosition());
                }
            });
        }
    }
}
