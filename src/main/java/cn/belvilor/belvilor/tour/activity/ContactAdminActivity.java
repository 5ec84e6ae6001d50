/*
 * Shows a message thread between the current user and an administrator, and lets the user send a
 * new message. onCreate sets up the views and then calls loadMessages. loadMessages fetches the
 * list with Retrofit and repaints the container once the reply arrives. A pull-to-refresh and each
 * successful send run that same load again. Every load callback first empties messagesContainer
 * and then adds either the rendered messages or a single error line.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.network.ApiClient;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactAdminActivity extends AppCompatActivity {
    private static final String TAG = "ContactAdminActivity";

    private EditText messageInput;
    private Button sendButton;
    /**
     * Holds every row of the thread. loadMessages treats a child count of zero as "nothing shown
     * yet" when deciding whether to add a placeholder.
     */
    private LinearLayout messagesContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    
    private UserSessionManager userSessionManager;
    private Handler refreshHandler;
    private Runnable refreshRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_admin);
        
        // 设置工具栏
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("联系管理员");
        }
        
        // 初始化用户会话管理器
        userSessionManager = UserSessionManager.getInstance(this);
        
        // The order matters: initViews assigns the view fields that the next two calls read.
        // Calling loadMessages before it would throw a NullPointerException on messagesContainer.
        initViews();
        setupClickListeners();
        loadMessages();
    }

    private void initViews() {
        messageInput = findViewById(R.id.message_input);
        sendButton = findViewById(R.id.send_button);
        messagesContainer = findViewById(R.id.messages_container);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        
        // 设置下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is already showing when this runs, so loadMessages skips its
                // placeholder and leaves the current rows visible. Its callbacks stop the spinner.
                loadMessages();
            }
        });
    }

    private void setupClickListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * Trims the input before checking it, so whitespace-only text such as "   " becomes empty and
     * only raises a toast. On a confirmed success it clears the field and reloads the thread, so
     * the sent message appears as the server returns it.
     */
    private void sendMessage() {
        String messageContent = messageInput.getText().toString().trim();
        if (messageContent.isEmpty()) {
            Toast.makeText(this, "请输入消息内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // 禁用发送按钮
        sendButton.setEnabled(false);
        // The button stays disabled while the request is in flight. Both onResponse and onFailure
        // restore it, so every outcome re-enables it.
        sendButton.setText("发送中...");

        // 发送消息到API
        Call<ApiService.SendMessageResponse> call = ApiClient.getMessageApiService().sendMessage(messageContent);
        
        // enqueue runs the request asynchronously. The outcome arrives in exactly one of the two
        // callbacks below.
        call.enqueue(new Callback<ApiService.SendMessageResponse>() {
            @Override
            public void onResponse(Call<ApiService.SendMessageResponse> call, Response<ApiService.SendMessageResponse> response) {
                // 重新启用发送按钮
                sendButton.setEnabled(true);
                sendButton.setText("发送");
                
                // Failures have two layers. A non-2xx status or a null body gets the generic
                // network message. A parsed body whose success flag is false shows the server's
                // own message.
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.SendMessageResponse apiResponse = response.body();
                    if (apiResponse.success) {
                        Toast.makeText(ContactAdminActivity.this, "消息发送成功", Toast.LENGTH_SHORT).show();
                        messageInput.setText("");
                        // The input is cleared before the reload starts. The container still has
                        // rows here, so loadMessages adds no placeholder.
                        loadMessages(); // 重新加载消息
                    } else {
                        Toast.makeText(ContactAdminActivity.this, "发送失败: " + apiResponse.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ContactAdminActivity.this, "发送失败，请检查网络连接", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiService.SendMessageResponse> call, Throwable t) {
                // 重新启用发送按钮
                sendButton.setEnabled(true);
                sendButton.setText("发送");
                
                // Logs the full throwable for the stack trace. The toast shows only its message
                // text.
                Log.e(TAG, "发送消息失败", t);
                Toast.makeText(ContactAdminActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the whole list and replaces what is on screen. It is called from onCreate, from
     * pull-to-refresh and after each successful send. If two loads overlap, each callback clears
     * and repaints, so whichever reply arrives last decides what is shown.
     */
    private void loadMessages() {
        // 如果当前没有消息且不是下拉刷新中，显示加载中
        if (messagesContainer.getChildCount() == 0 && !swipeRefreshLayout.isRefreshing()) {
            // The placeholder is added only when nothing is shown and no refresh is running, for
            // example on first open. It is removed by the removeAllViews call in either callback.
            TextView loadingText = new TextView(this);
            loadingText.setText("加载中...");
            loadingText.setPadding(16, 16, 16, 16);
            messagesContainer.addView(loadingText);
        }

        // 从API加载消息
        Call<ApiService.GetMessagesResponse> call = ApiClient.getMessageApiService().getMessages();
        
        call.enqueue(new Callback<ApiService.GetMessagesResponse>() {
            @Override
            public void onResponse(Call<ApiService.GetMessagesResponse> call, Response<ApiService.GetMessagesResponse> response) {
                // 停止下拉刷新动画
                swipeRefreshLayout.setRefreshing(false);
                
                // 清除加载中文本
                messagesContainer.removeAllViews();
                
                // By this point removeAllViews has cleared the placeholder or the old rows, so
                // each branch below starts from an empty container.
                if (response.isSuccessful() && response.body() != null) {
                    ApiService.GetMessagesResponse apiResponse = response.body();
                    // A reply with success true but null data also takes the error branch and
                    // shows the server's message.
                    if (apiResponse.success && apiResponse.data != null) {
                        displayMessages(apiResponse.data);
                    } else {
                        // If the server sends no message, string concatenation prints it as
                        // "null".
                        Log.e(TAG, "获取消息失败: " + apiResponse.message);
                        showErrorMessage("获取消息失败: " + apiResponse.message);
                    }
                } else {
                    Log.e(TAG, "获取消息失败，响应码: " + response.code());
                    showErrorMessage("获取消息失败，响应码: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiService.GetMessagesResponse> call, Throwable t) {
                // 停止下拉刷新动画
                swipeRefreshLayout.setRefreshing(false);
                
                // 清除加载中文本
                messagesContainer.removeAllViews();
                
                Log.e(TAG, "获取消息失败", t);
                // A transport failure shows both a toast and an inline error line, because the
                // list was already cleared above.
                Toast.makeText(ContactAdminActivity.this, "获取消息失败: " + t.getMessage(), Toast.LENGTH_LONG).show();
                showErrorMessage("网络错误: " + t.getMessage());
            }
        });
    }
    
    /**
     * Clears the container itself, so the result is always a single red line whatever was shown
     * before.
     */
    private void showErrorMessage(String errorMsg) {
        messagesContainer.removeAllViews();
        TextView errorText = new TextView(this);
        errorText.setText(errorMsg);
        errorText.setPadding(16, 16, 16, 16);
        errorText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        messagesContainer.addView(errorText);
    }

    /**
     * Renders broadcasts first and personal messages after, each group keeping the server's order.
     * For example, the list [personal A, broadcast B, personal C] renders as B, A, C. The caller
     * has already checked that the list is not null.
     */
    private void displayMessages(List<ApiService.Message> messages) {
        // 清空消息容器
        messagesContainer.removeAllViews();
        
        // An empty list shows a single "no messages" line instead of rows.
        if (messages.isEmpty()) {
            TextView emptyText = new TextView(this);
            emptyText.setText("暂无消息");
            emptyText.setPadding(16, 16, 16, 16);
            messagesContainer.addView(emptyText);
            return;
        }
        
        // 分离广播消息和个人消息
        List<ApiService.Message> broadcastMessages = new ArrayList<>();
        List<ApiService.Message> personalMessages = new ArrayList<>();
        
        for (ApiService.Message message : messages) {
            // 广播消息user_id为0，个人消息有具体的user_id
            if (message.user_id == 0) {
                broadcastMessages.add(message);
            } else {
                personalMessages.add(message);
            }
        }
        
        // 显示广播消息（不区分用户都显示）
        for (ApiService.Message message : broadcastMessages) {
            // Each message becomes one vertical block: a content bubble followed by a smaller time
            // line.
            LinearLayout messageItemLayout = new LinearLayout(this);
            messageItemLayout.setOrientation(LinearLayout.VERTICAL);
            messageItemLayout.setPadding(16, 16, 16, 16);
            
            // 显示广播消息内容（标识为广播消息）
            TextView messageText = new TextView(this);
            // Broadcasts get a prefix and use the received bubble with white text.
            messageText.setText("[广播] " + message.content);
            messageText.setBackgroundResource(R.drawable.message_bubble_received);
            messageText.setPadding(16, 12, 16, 12);
            messageText.setTextColor(getResources().getColor(android.R.color.white));
            messageItemLayout.addView(messageText);
            
            // 显示广播时间
            TextView timeText = new TextView(this);
            timeText.setText(message.send_time);
            timeText.setTextSize(12);
            timeText.setPadding(16, 4, 16, 16);
            messageItemLayout.addView(timeText);
            
            messagesContainer.addView(messageItemLayout);
        }
        
        // 显示个人消息
        for (ApiService.Message message : personalMessages) {
            LinearLayout messageItemLayout = new LinearLayout(this);
            messageItemLayout.setOrientation(LinearLayout.VERTICAL);
            messageItemLayout.setPadding(16, 16, 16, 16);
            
            // 根据消息状态决定样式
            if (message.status != null && message.status.equals("admin_reply")) {
                // 管理员回复的消息（接收的消息）
                TextView messageText = new TextView(this);
                // A status of "admin_reply" is drawn as a message received from the administrator.
                messageText.setText("管理员: " + message.content);
                messageText.setBackgroundResource(R.drawable.message_bubble_received);
                messageText.setPadding(16, 12, 16, 12);
                messageText.setTextColor(getResources().getColor(android.R.color.white));
                messageItemLayout.addView(messageText);
                
                // 显示发送时间
                TextView timeText = new TextView(this);
                timeText.setText(message.send_time);
                timeText.setTextSize(12);
                timeText.setPadding(16, 4, 16, 4);
                messageItemLayout.addView(timeText);
            } else if (message.status != null && message.status.equals("private_message")) {
                // 管理员主动发送的个人消息（显示为管理员消息）
                TextView messageText = new TextView(this);
                // A status of "private_message" is drawn exactly like the admin_reply case.
                messageText.setText("管理员: " + message.content);
                messageText.setBackgroundResource(R.drawable.message_bubble_received);
                messageText.setPadding(16, 12, 16, 12);
                messageText.setTextColor(getResources().getColor(android.R.color.white));
                messageItemLayout.addView(messageText);
                
                // 显示发送时间
                TextView timeText = new TextView(this);
                timeText.setText(message.send_time);
                timeText.setTextSize(12);
                timeText.setPadding(16, 4, 16, 4);
                messageItemLayout.addView(timeText);
            } else {
                // 用户发送的消息
                TextView messageText = new TextView(this);
                // Any other status, null included, is drawn as the user's own message. It uses the
                // sent bubble and the default text colour.
                messageText.setText("我: " + message.content);
                messageText.setBackgroundResource(R.drawable.message_bubble_sent);
                messageText.setPadding(16, 12, 16, 12);
                messageItemLayout.addView(messageText);
                
                // 显示发送时间
                TextView timeText = new TextView(this);
                timeText.setText(message.send_time);
                timeText.setTextSize(12);
                timeText.setPadding(16, 4, 16, 4);
                messageItemLayout.addView(timeText);
            }
            
            // 如果有管理员回复，显示回复内容
            if (message.admin_reply != null && !message.admin_reply.isEmpty()) {
                // Runs after whichever branch was taken above, so a reply is appended inside the
                // same block beneath the original. A null or empty admin_reply adds nothing.
                TextView replyText = new TextView(this);
                replyText.setText("管理员: " + message.admin_reply);
                replyText.setBackgroundResource(R.drawable.message_bubble_received);
                replyText.setPadding(16, 12, 16, 12);
                replyText.setTextColor(getResources().getColor(android.R.color.white));
                messageItemLayout.addView(replyText);
                
                // 显示回复时间
                TextView replyTimeText = new TextView(this);
                // The reply's own timestamp, separate from send_time above.
                replyTimeText.setText(message.reply_time);
                replyTimeText.setTextSize(12);
                replyTimeText.setPadding(16, 4, 16, 16);
                messageItemLayout.addView(replyTimeText);
            }
            
            messagesContainer.addView(messageItemLayout);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the Up arrow enabled in onCreate by closing this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理定时器资源
        if (refreshHandler != null && refreshRunnable != null) {
            // Removes the pending callback only when both the handler and the runnable are set.
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }
}
