/*
 * Shows AI query records in a RecyclerView, turning each record's status code into a Chinese label
 * and its raw result into readable text. setRecords swaps in a new list and redraws every row;
 * until it is called the adapter shows an empty list. Binding passes the result through
 * parseAiResponse, which tries several JSON layouts and falls back to the raw text. The row's copy
 * button puts that same text on the clipboard.
 */
package cn.belvilor.belvilor.tour.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AiChatRecordAdapter extends RecyclerView.Adapter<AiChatRecordAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount returns zero before the first setRecords call.
     */
    private List<ApiService.AiQueryRecord> records = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_chat_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ApiService.AiQueryRecord record = records.get(position);
        holder.bind(record);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setRecords(List<ApiService.AiQueryRecord> records) {
        // The given list is kept by reference, and notifyDataSetChanged rebinds every row because
        // no finer change information is available.
        this.records = records;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private TextView nicknameTextView;
        private TextView statusTextView;
        private TextView createdAtTextView;
        private TextView resultTextView;
        private Button copyButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.title_text_view);
            nicknameTextView = itemView.findViewById(R.id.nickname_text_view);
            statusTextView = itemView.findViewById(R.id.status_text_view);
            createdAtTextView = itemView.findViewById(R.id.created_at_text_view);
            resultTextView = itemView.findViewById(R.id.result_text_view);
            copyButton = itemView.findViewById(R.id.copy_button);
        }

        public void bind(ApiService.AiQueryRecord record) {
            // 设置标题
            titleTextView.setText(record.title != null ? record.title : "未命名记录");

            // 设置用户昵称
            nicknameTextView.setText("用户: " + (record.user_nickname != null ? record.user_nickname : "未知用户"));

            // 设置状态
            String statusText;
            // Status strings are matched exactly with the constant on the left, so a null
            // ai_status falls through to the unknown label. Both processing and in_progress map to
            // the same in-progress label.
            if ("completed".equals(record.ai_status)) {
                statusText = "状态: 已完成";
            } else if ("pending".equals(record.ai_status)) {
                statusText = "状态: 待处理";
            } else if ("processing".equals(record.ai_status)) {
                statusText = "状态: 处理中";
            } else if ("failed".equals(record.ai_status)) {
                statusText = "状态: 失败";
            } else if ("in_progress".equals(record.ai_status)) {
                statusText = "状态: 处理中";
            } else {
                statusText = "状态: 未知";
            }
            statusTextView.setText(statusText);

            // 设置创建时间
            createdAtTextView.setText("创建时间: " + (record.created_at != null ? record.created_at : "未知"));

            // 设置结果
            String resultText;
            String resultForCopy;
            if (record.ai_result != null) {
                // ai_result is not assumed to be a String: any other value is parsed through its
                // toString form.
                if (record.ai_result instanceof String) {
                    resultText = parseAiResponse((String) record.ai_result);
                } else {
                    resultText = parseAiResponse(record.ai_result.toString());
                }
                // The copied text is always the string the row displays, including the placeholder
                // when there is no result.
                resultForCopy = resultText;
            } else {
                resultText = "结果: 暂无结果";
                resultForCopy = resultText;
            }
            resultTextView.setText(resultText);

            // 设置复制按钮点击事件
            copyButton.setOnClickListener(v -> {
                Context context = v.getContext();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label only describes the clip; the clipboard receives resultForCopy as plain
                // text.
                ClipData clip = ClipData.newPlainText("AI聊天结果", resultForCopy);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "结果已复制到剪贴板", Toast.LENGTH_SHORT).show();
            });
        }

        /**
         * Tries three JSON layouts in order and returns the first text found, otherwise the raw
         * response. For example {"status":200,"msg":{"content":"hi"}} yields hi. A top-level
         * status other than 200 moves on to the nested response check and then to a top-level
         * content field.
         */
        private String parseAiResponse(String response) {
            try {
                // 使用Gson解析JSON
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);

                // 检查是否包含 status 和 msg.content 结构
                if (jsonObject.has("status") && jsonObject.get("status").getAsInt() == 200 && jsonObject.has("msg")) {
                    JsonObject msgObject = jsonObject.getAsJsonObject("msg");
                    if (msgObject.has("content")) {
                        return msgObject.get("content").getAsString();
                    }
                    // 如果没有content字段，尝试返回msg对象的字符串表示
                    return msgObject.toString();
                }

                // 检查是否包含 response.status 和 response.msg 结构
                if (jsonObject.has("response")) {
                    JsonObject responseObject = jsonObject.getAsJsonObject("response");
                    if (responseObject.has("status") && responseObject.get("status").getAsInt() == 200 && responseObject.has("msg")) {
                        JsonObject msgObject = responseObject.getAsJsonObject("msg");
                        if (msgObject.has("content")) {
                            return msgObject.get("content").getAsString();
                        }
                        // 如果没有content字段，尝试拼接id、status和time字段
                        else if (msgObject.has("id") && msgObject.has("status")) {
                            String id = msgObject.get("id").getAsString();
                            String status = msgObject.get("status").getAsString();
                            String time = msgObject.get("time").getAsString();
                            return "处理中，任务ID: " + id + "，状态: " + status + "，时间戳: " + time;
                        }
                        // 如果没有content字段，尝试返回msg对象的字符串表示
                        return msgObject.toString();
                    }
                }

                // 如果没有找到 msg.content，尝试直接获取 content 字段
                if (jsonObject.has("content")) {
                    return jsonObject.get("content").getAsString();
                }
            } catch (Exception e) {
                // 解析JSON失败，返回原始响应
            }
            // 如果解析失败或没有匹配的字段，返回原始响应
            return response;
        }
    }
}
