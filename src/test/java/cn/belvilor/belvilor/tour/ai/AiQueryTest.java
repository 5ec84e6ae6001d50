/*
 * Robolectric tests of the AI query screen against the in-process backend. A question or a picked
 * image is submitted, the screen polls for its record, and the tests check the result text, toasts
 * and the store's aiRecords. The session is seeded with user 7 before the activity is built.
 * awaitResult moves the main looper clock forward while it waits so the delayed polls actually
 * run. The last test calls the private parseAiResult by reflection to check how reply shapes turn
 * into text.
 */
package cn.belvilor.belvilor.tour.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.TestSupport;
import cn.belvilor.belvilor.tour.activity.AiChatRecordActivity;
import cn.belvilor.belvilor.tour.activity.AiQueryActivity;
import cn.belvilor.belvilor.tour.network.ApiService;
import cn.belvilor.belvilor.tour.utils.UserSessionManager;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import tourbackend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AiQueryTest {
    private BackendServer server;
    private AiQueryActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.backend();
        TestSupport.resetSingletons();
        // User 7 is saved before the activity is built; the later checks expect user_id 7 in the
        // record and nickname 用户7 in the list.
        UserSessionManager.getInstance(ApplicationProvider.getApplicationContext()).saveUserSession(7, "tester");
        activity = Robolectric.buildActivity(AiQueryActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), AiQueryActivity.class)).setup().get();
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.result_text)).getText().toString();
    }

    /** Runs the main looper, moving its clock on so that the 3 s polling delays fire. */
    private void awaitResult(String part) {
        TestSupport.waitFor(() -> {
            // Each check moves the clock 500 ms, so one 3 s poll delay fires after about six
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return result().contains(part);
        });
    }

    /**
     * Sets the question, then clicks submit; an empty question is still submitted when an image
     * has been chosen.
     */
    private void ask(String question) {
        ((EditText) activity.findViewById(R.id.query_input)).setText(question);
        activity.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void textQuestionIsAnsweredAfterPolling() {
        ask("你好，青铜器修复");
        // The in-progress text shows first, before polling brings the final answer.
        TestSupport.waitFor(() -> result().startsWith("AI处理中..."));
        awaitResult("你的问题「你好，青铜器修复」");
        assertTrue(result().contains("青铜器修复工作坊"));
        assertEquals("AI分析完成", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            // The first record is at index 0; it must carry the session's user id and end as
            // completed.
            JsonObject rec = server.store.aiRecords.get(0);
            assertEquals(7, rec.get("user_id").getAsInt());
            assertEquals("completed", rec.get("ai_status").getAsString());
        }
    }

    @Test
    public void galleryImageIsAnalysed() throws Exception {
        // A solid 40×30 image in colour 0x2050E0 has its blue component (0xE0) above red (0x20)
        // and green (0x50), which the colour check below expects.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2050E0));
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Uri uri = Uri.parse("content://cn.belvilor.test.gallery/images/41");
        // Each open of this URI through the content resolver gets a fresh stream of the same PNG
        // bytes.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));

        activity.findViewById(R.id.select_image_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult hands the picked URI back as the result for that exact pick intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Empty question: the attached image alone is enough to submit.
        ask("");

        awaitResult("图片分析结果");
        // result() is passed as the message so a failure prints the actual text.
        assertTrue(result(), result().contains("尺寸 40×30 像素"));
        assertTrue(result(), result().contains("接近蓝色"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoIsAnalysed() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.capture_image_button).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2050E0);
        // The photo travels in the "data" extra of the capture result.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ask("");

        awaitResult("图片分析结果");
        assertTrue(result(), result().contains("尺寸 40×30 像素"));
    }

    @Test
    public void emptyQuestionOrNoLoginIsRefused() {
        // Whitespace only counts as empty and is refused with a toast.
        ask("   ");
        assertEquals("请输入查询内容或选择图片", ShadowToast.getTextOfLatestToast());
        UserSessionManager.getInstance(activity).clearUserSession();
        ask("展览");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Idling the looper lets any posted request run before checking that no record was stored.
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (server.store) {
            assertTrue(server.store.aiRecords.isEmpty());
        }
    }

    @Test
    public void pollingStopsWhenTheRecordIsDone() {
        ask("夜游");
        awaitResult("你的问题「夜游」");
        String done = result();
        // A later completed record would replace the text if the screen still polled.
        synchronized (server.store) {
            // A copy of the finished record with id 999 and a different answer is appended.
            JsonObject later = server.store.aiRecords.get(0).deepCopy();
            later.addProperty("id", 999);
            later.addProperty("answer", "不该再出现");
            server.store.aiRecords.add(later);
        }
        // Ten rounds of 3 s move the clock 30 s, about ten poll delays.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            TestSupport.waitFor(() -> true);
        }
        assertEquals(done, result());
    }

    @Test
    public void aSecondQuestionWaitsForItsOwnAnswer() {
        ask("夜游");
        awaitResult("你的问题「夜游」");
        // The second question must show its own answer, not stay on the first one's.
        ask("少儿考古");
        awaitResult("你的问题「少儿考古」");
    }

    @Test
    public void chatRecordsListTheUsersRecords() {
        ask("少儿考古");
        awaitResult("你的问题「少儿考古」");
        activity.findViewById(R.id.chat_record_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        AiChatRecordActivity records = Robolectric.buildActivity(AiChatRecordActivity.class, next).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_view);
        // Waits until the adapter has one record and the list has laid out one row.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        android.view.View row = list.getChildAt(0);
        assertEquals("少儿考古", ((TextView) row.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("状态: 已完成", ((TextView) row.findViewById(R.id.status_text_view)).getText().toString());
        assertEquals("用户: 用户7", ((TextView) row.findViewById(R.id.nickname_text_view)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.result_text_view)).getText().toString()
                .startsWith("你的问题「少儿考古」"));
    }

    /**
     * Builds a reply with a top-level ai_result and, only when inData is non-null, a nested
     * data.ai_result, then calls the private parser reflectively.
     */
    private String parse(Object topLevel, Object inData) throws Exception {
        ApiService.AiQueryResponse r = new ApiService.AiQueryResponse();
        r.ai_result = topLevel;
        if (inData != null) {
            r.data = new ApiService.AiQueryResponse.AiQueryData();
            r.data.ai_result = inData;
        }
        Method m = AiQueryActivity.class.getDeclaredMethod("parseAiResult", ApiService.AiQueryResponse.class);
        m.setAccessible(true);
        return (String) m.invoke(activity, r);
    }

    @Test
    public void replyShapesAreParsed() throws Exception {
        // Both a top-level and a nested "response" wrapper yield msg.content when status is 200.
        assertEquals("甲", parse("{\"status\":200,\"msg\":{\"content\":\"甲\"}}", null));
        assertEquals("乙", parse(null, "{\"response\":{\"status\":200,\"msg\":{\"content\":\"乙\"}}}"));
        // An in_progress status is prefixed with the processing text; a queued one without "time"
        // gets 未知 and no prefix.
        assertEquals("AI处理中...\n任务ID: t1\n状态: in_progress\n时间戳: 5", parse(null,
                "{\"response\":{\"status\":200,\"msg\":{\"id\":\"t1\",\"status\":\"in_progress\",\"time\":\"5\"}}}"));
        assertEquals("任务ID: t1\n状态: queued\n时间戳: 未知",
                parse("{\"response\":{\"status\":200,\"msg\":{\"id\":\"t1\",\"status\":\"queued\"}}}", null));
        // A non-200 status yields the failure text with msg appended; bare content and plain
        // strings are used directly; both inputs null give the fallback.
        assertEquals("处理失败: 超时", parse("{\"response\":{\"status\":500,\"msg\":\"超时\"}}", null));
        assertEquals("丙", parse("{\"content\":\"丙\"}", null));
        assertEquals("纯文本回答", parse("纯文本回答", null));
        assertEquals("分析完成，但无具体结果", parse(null, null));
        // Top-level ai_result wins over data.
        assertEquals("丁", parse("{\"content\":\"丁\"}", "{\"content\":\"戊\"}"));
    }
}
