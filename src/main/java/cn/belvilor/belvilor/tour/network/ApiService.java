/*
 * Declares the app's HTTP endpoints as a Retrofit interface, along with the request and response
 * classes that Gson maps to and from JSON. Each method returns a Call that has not run yet. The
 * caller runs it with execute or enqueue, and the converter turns the reply into the class named
 * in the Call's type. Relative paths resolve against the base URL the Retrofit client is built
 * with, while annotations holding a full URL ignore that base. Keys missing from a JSON reply
 * leave the matching field at its Java default: 0, false or null.
 */
package cn.belvilor.belvilor.tour.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * The trailing slash matters because Retrofit rejects a base URL without one. Relative paths
     * below have no leading slash, so when this constant is the base they are appended after its
     * last segment rather than replacing its path.
     */
    String BASE_URL = "https://api.tour-app.example/wp-json/";
    
    /**
     * Page and page size go into the query string unchanged, and nothing checks their range here.
     * For example, page 2 with perPage 10 becomes activities?page=2&per_page=10, and a 0 or a
     * negative number is sent as is.
     */
    @GET("museum-tour/v1/activities")
    Call<List<Activity>> getActivities(@Query("page") int page, @Query("per_page") int perPage);

    @GET("museum-tour/v1/activities")
    Call<List<Activity>> searchActivities(@Query("search") String searchQuery);

    /**
     * The three fields are sent as a URL-encoded form body. OkHttp's form encoding turns a space
     * in contactInfo into '+', so the server sees the text once it decodes the form.
     */
    @FormUrlEncoded
    @POST("museum-tour/v1/activities/{id}/register")
    Call<RegistrationResponse> registerActivity(
        @Path("id") int id,
        @Field("user_id") int userId,
        @Field("contact_info") String contactInfo,
        @Field("registration_count") int registrationCount
    );

    /**
     * This POST has no body, and user_id travels in the query string. Registration 15 for user 7
     * becomes registrations/15/cancel?user_id=7.
     */
    @POST("museum-tour/v1/registrations/{id}/cancel")
    Call<CancelRegistrationResponse> cancelActivityRegistration(
        @Path("id") int registrationId,
        @Query("user_id") int userId
    );

    /**
     * Because the annotation holds a full URL, Retrofit ignores the base URL for this call, so it
     * reaches the same host and path whatever base the client uses. The same applies to every
     * other absolute path in this interface.
     */
    @FormUrlEncoded
    @POST("https://api.tour-app.example/wp-json/android-app/v1/change-password")
    Call<ChangePasswordResponse> changePassword(
        @Field("current_password") String currentPassword,
        @Field("new_password") String newPassword
    );

    /**
     * Registration replies with the same WPLoginResponse shape as wpLogin, so callers can handle
     * both replies with the same code.
     */
    @FormUrlEncoded
    @POST("https://api.tour-app.example/wp-json/android-app/v1/register")
    Call<WPLoginResponse> wpRegister(
        @Field("username") String username,
        @Field("password") String password,
        @Field("email") String email
    );

    @FormUrlEncoded
    @POST("https://api.tour-app.example/wp-json/android-app/v1/login")
    Call<WPLoginResponse> wpLogin(
        @Field("username") String username,
        @Field("password") String password
    );

    /**
     * No parameters and no form body are sent. The account is identified only by what the client
     * adds to each request, such as the Authorization header that AuthInterceptor sets when it is
     * installed on the client.
     */
    @POST("https://api.tour-app.example/wp-json/android-app/v1/delete-account")
    Call<DeleteAccountResponse> deleteAccount();

    /**
     * Only the name field is sent. The reply's data is a WPUserInfo, the same type
     * getCurrentUserInfo reads from this path with GET.
     */
    @FormUrlEncoded
    @POST("https://api.tour-app.example/wp-json/android-app/v1/user-info")
    Call<WPUserInfoResponse> updateUserInfo(
        @Field("name") String name
    );

    @GET("https://api.tour-app.example/wp-json/android-app/v1/user-info")
    Call<WPUserInfoResponse> getCurrentUserInfo();

    /**
     * GET on this path lists messages, and sendMessage POSTs to the same path to add one.
     */
    @GET("https://api.tour-app.example/wp-json/android-app/v1/messages")
    Call<GetMessagesResponse> getMessages();

    @FormUrlEncoded
    @POST("https://api.tour-app.example/wp-json/android-app/v1/messages")
    Call<SendMessageResponse> sendMessage(
        @Field("content") String content
    );

    /**
     * The path has no namespace prefix, so it resolves directly under the base URL. The records
     * are filtered only by the user_id query value.
     */
    @GET("accounting-records")
    Call<List<AccountingRecord>> getAccountingRecords(
        @Query("user_id") int userId
    );

    @GET("splash-screen/v1/images")
    Call<List<SplashImage>> getSplashImages();

    @GET("museum-tour/v1/poster-elements")
    Call<List<StickerElement>> getPosterElements();

    @GET("info")
    Call<FooterInfo> getFooterInfo();

    @GET("museum-tour/v1/user-registrations")
    Call<List<UserRegistration>> getUserRegistrations(
        @Query("user_id") int userId
    );

    @GET("https://api.tour-app.example/wp-json/wallpaper/v1/wallpapers")
    Call<List<Wallpaper>> getWallpapers();

    @GET("https://api.tour-app.example/wp-json/changelog/v1/changelog")
    Call<List<ChangelogItem>> getChangelog();

    @FormUrlEncoded
    @POST("https://api.tour-app.example/wp-json/changelog/v1/feedback")
    Call<FeedbackResponse> submitFeedback(
        @Field("content") String content,
        @Field("contact") String contact
    );

    /**
     * The record id is a String and Retrofit URL-encodes path values by default, so an id of "a/b"
     * is sent as a%2Fb and stays one path segment.
     */
    @DELETE("accounting-records/{id}")
    Call<DeleteAccountingRecordResponse> deleteAccountingRecord(
        @Path("id") String recordId,
        @Query("user_id") int userId
    );

    /**
     * Retrofit writes the double amount with Double.toString. For example, 12.5 is sent as "12.5",
     * 20 as "20.0" and 10000000 as "1.0E7", so the server has to accept that format.
     */
    @FormUrlEncoded
    @POST("accounting-records")
    Call<CreateAccountingRecordResponse> createAccountingRecord(
        @Field("user_id") int userId,
        @Field("type") String type,
        @Field("amount") double amount,
        @Field("category") String category,
        @Field("remark") String remark,
        @Field("date") String date
    );

    /**
     * Records in the recycle bin come back as the same AccountingRecord type as live ones.
     * restoreAccountingRecord and clearAccountingRecycleBin act on this set.
     */
    @GET("accounting-deleted-records")
    Call<List<AccountingRecord>> getDeletedAccountingRecords(
            @Query("user_id") int userId
    );

    /**
     * user_id is sent as a RequestBody part named in the annotation. The file part has no name in
     * its annotation because a MultipartBody.Part carries its own form name and filename, and
     * Retrofit refuses a name on that kind of parameter.
     */
    @Multipart
    @POST("ai-smart-query/v1/analyze")
    Call<AiQueryResponse> submitAiQuery(
            @Part("user_id") RequestBody userId,
            @Part MultipartBody.Part file
    );

    @GET("ai-smart-query/v1/user-ai-records")
    Call<List<AiQueryRecord>> getUserAiRecords(
            @Query("user_id") int userId
    );

    /**
     * The request object is serialized as the JSON body. The reply reuses AiQueryResponse, so chat
     * and image analysis share one result type.
     */
    @POST("ai-smart-query/v1/chat")
    Call<AiQueryResponse> submitAiChat(@Body AiChatRequest request);

    /**
     * The same fields appear at the top level and inside data, so both a flat record and a
     * success/message/data wrapper can be read. Whichever layout the server does not use is left
     * at its defaults.
     */
    class AiQueryResponse {
        public int id;
        public String ai_status;
        public String original_image;
        /**
         * The field is declared as Object, so Gson keeps whatever JSON shape arrives: a map for an
         * object, a list for an array, a String, a Double for any number, or a Boolean.
         */
        public Object ai_result;
        public String created_at;
        public boolean success;
        public String message;
        public AiQueryData data;
        
        public static class AiQueryData {
            public int id;
            public String ai_status;
            public String original_image;
            public Object ai_result;
            public String created_at;
        }
    }

    class AiQueryRecord {
        public int id;
        public String title;
        public String ai_status;
        public String original_image;
        public Object ai_result;
        public String created_at;
        public String user_nickname;
    }
    /**
     * This overload sends no paging values, so the server's default page applies. The overload
     * below adds page and per_page.
     */
    @GET("posts")
    Call<List<WordPressPost>> getWordPressPosts();
    
    @GET("posts")
    Call<List<WordPressPost>> getWordPressPosts(
        @Query("page") int page,
        @Query("per_page") int perPage
    );

    @GET("posts-by-category")
    Call<List<WordPressPost>> getWordPressPostsByCategory(
        @Query("category_id") int categoryId
    );
    
    /**
     * The search text travels as the keyword query parameter. This differs from searchActivities,
     * which uses search.
     */
    @GET("search")
    Call<List<WordPressPost>> searchWordPressPosts(
        @Query("keyword") String keyword
    );
    
    @GET("enabled-categories")
    Call<List<WordPressCategory>> getEnabledWordPressCategories();
    
    @GET("posts/{id}")
    Call<WordPressPostDetail> getWordPressPostDetail(
        @Path("id") int postId
    );

    @GET("belvilor/v1/privacy-policy")
    Call<PrivacyPolicyResponse> getPrivacyPolicy();

    @GET("belvilor/v1/user-agreement")
    Call<UserAgreementResponse> getUserAgreement();

    /**
     * Both values go in the query string, and Retrofit leaves out a null one, so a null
     * companyCode sends only the number.
     */
    @GET("belvilor/v1/delivery-query")
    Call<DeliveryQueryResponse> queryDeliveryInfoFromWebsite(
        @Query("number") String trackingNumber,
        @Query("company") String companyCode
    );

    /**
     * This follows the same multipart layout as submitAiQuery: a user_id part and a part that
     * names itself.
     */
    @Multipart
    @POST("ocr/v1/recognize")
    Call<OcrResponse> processOcr(
            @Part("user_id") RequestBody userId,
            @Part MultipartBody.Part image
    );

    @GET("belvilor/v1/detect-company")
    Call<CompanyDetectionResponse> detectCompanyFromWebsite(
        @Query("number") String trackingNumber
    );

    /**
     * Restoring is a POST with no body to the recycle-bin path plus the record id, with user_id in
     * the query string.
     */
    @POST("accounting-deleted-records/{id}")
    Call<RestoreAccountingRecordResponse> restoreAccountingRecord(
        @Path("id") String recordId,
        @Query("user_id") int userId
    );

    /**
     * This DELETE has no id segment, so it targets the whole recycle bin of the user given in the
     * query.
     */
    @DELETE("accounting-deleted-records")
    Call<ClearAccountingRecycleBinResponse> clearAccountingRecycleBin(
        @Query("user_id") int userId
    );

    /**
     * The code is sent as the only form field, and the reply has its own user-data shape, unlike
     * wpLogin.
     */
    @FormUrlEncoded
    @POST("https://api.tour-app.example/wp-json/android-app-auth/v1/wechat-login")
    Call<WPWeChatLoginResponse> wpWeChatLogin(@Field("code") String code);

    /**
     * Activity implements Serializable and all its fields are ints or Strings, so an instance can
     * be put into a Bundle or Intent extra whole.
     */
    class Activity implements Serializable {
        public int id;
        public String title;
        public String content;
        @SerializedName("featured_image")
        public String featured_image;
        /**
         * The JSON key "time" fills date, not activity_time, so getDate returns that key's value.
         */
        @SerializedName("time")
        public String date;
        /**
         * remaining and capacity are renamed to available_spots and total_spots. A reply with
         * remaining 3 and capacity 20 gives 3 of 20 places.
         */
        @SerializedName("remaining")
        public int available_spots;
        @SerializedName("capacity")
        public int total_spots;
        @SerializedName("contact")
        public String contact_info;
        @SerializedName("contact_image")
        public String contact_image;
        /**
         * These four fields have no annotation, so their JSON keys must match the field names
         * exactly.
         */
        public String activity_time;
        public String activity_location;
        public int registration_id;
        public String description;

        public int getId() { return id; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public int getRegistrationId() { return registration_id; }
        public String getTitle() { return title; }
        public String getContent() { return content; }
        public String getFeatured_image() { return featured_image; }
        public String getDate() { return date; }
        public int getAvailable_spots() { return available_spots; }
        public int getTotal_spots() { return total_spots; }
        public String getContact_info() { return contact_info; }
        public String getContact_image() { return contact_image; }
        public String getActivity_time() { return activity_time; }
        public String getActivity_location() { return activity_location; }
        /**
         * getTime returns the same field as getActivity_time, not the value of the "time" key,
         * which getDate returns.
         */
        public String getTime() { return activity_time; }
        /**
         * This returns the same field as getFeatured_image.
         */
        public String getImage_url() { return featured_image; }

        /**
         * There is no setter for registration_id, so only deserialization or direct field access
         * sets it.
         */
        public void setId(int id) { this.id = id; }
        public void setTitle(String title) { this.title = title; }
        public void setContent(String content) { this.content = content; }
        public void setFeatured_image(String featured_image) { this.featured_image = featured_image; }
        public void setDate(String date) { this.date = date; }
        public void setAvailable_spots(int available_spots) { this.available_spots = available_spots; }
        public void setTotal_spots(int total_spots) { this.total_spots = total_spots; }
        public void setContact_info(String contact_info) { this.contact_info = contact_info; }
        public void setContact_image(String contact_image) { this.contact_image = contact_image; }
        public void setActivity_time(String activity_time) { this.activity_time = activity_time; }
        public void setActivity_location(String activity_location) { this.activity_location = activity_location; }
    }

    /**
     * registration_id comes straight from the reply, and it stays 0 when the server leaves it out,
     * for example on failure.
     */
    class RegistrationResponse {
        public boolean success;
        public String message;
        public int registration_id;

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    class CancelRegistrationResponse {
        public boolean success;
        public String message;

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    class ChangePasswordResponse {
        public boolean success;
        public String message;
    }

    class WordPressPost {
        public int id;
        public String date;
        public String title;
        public String content;
        public String excerpt;
        public String featured_image;
        public String thumbnail;
        public String permalink;
        public List<WordPressCategory> categories;
    }
    
    /**
     * The fields are private and there are no setters, so they are filled only by Gson, which
     * reads and writes fields by reflection.
     */
    class UserRegistration {
        private int id;
        private int activity_id;
        private String activity_title;
        private String activity_time;
        private String activity_location;
        private String contact_info;
        private String contact_image;
        /**
         * This is the only camelCase field here, so it needs the annotation to read the
         * registration_time key.
         */
        @SerializedName("registration_time")
        private String registrationTime;
        private String status;

        public int getId() { return id; }
        public int getActivityId() { return activity_id; }
        public String getActivityTitle() { return activity_title; }
        public String getActivityTime() { return activity_time; }
        public String getActivityLocation() { return activity_location; }
        public String getContactInfo() { return contact_info; }
        public String getContactImage() { return contact_image; }
        public String getRegistrationTime() { return registrationTime; }
        public String getStatus() { return status; }
    }
    
    class WordPressCategory {
        public int id;
        public String name;
        public int count;
    }
    
    class WordPressPostDetail {
        public int id;
        public String date;
        public String title;
        public String content;
        public String featured_image;
        public String permalink;
        public String author;
        public List<WordPressCategory> categories;
    }
    
    /**
     * duration is read as an int, and no unit is fixed here.
     */
    class SplashImage {
        public String image_url;
        public String link_url;
        public int duration;
    }
    
    class CustomLink {
        public String text;
        public String url;
    }
    
    /**
     * custom_links is a nested list of text and url pairs. It is null when the key is missing.
     */
    class FooterInfo {
        public List<CustomLink> custom_links;
        public String copyright;
        public String icp;
        public String contact;
    }

    class StickerElement {
        public int id;
        public String type;
        public String name;
        public String description;
        public String url;
        public boolean is_recommended;
    }
    
    /**
     * toString prints the item count instead of the records, so a log line stays short however
     * many records are returned.
     */
    class AccountingRecordsResponse {
        public boolean success;
        public String message;
        public List<AccountingRecord> data;
        
        @Override
        public String toString() {
            return "AccountingRecordsResponse{" +
                    "success=" + success +
                    ", message='" + message + '\'' +
                    ", data=" + (data != null ? data.size() : 0) + " items" +
                    '}';
        }
    }
    
    /**
     * id is a String, matching the String ids that the delete and restore paths take, while
     * user_id is an int.
     */
    class AccountingRecord {
        private String id;
        private int user_id;
        private String type;  
        private double amount;
        private String category;
        private String description;  
        private String date;
        
        public String getId() {
            return id;
        }
        
        public void setId(String id) {
            this.id = id;
        }
        
        public int getUserId() {
            return user_id;
        }
        
        /**
         * The setter is named setUser_id while the getter is getUserId. Gson ignores both because
         * it uses the fields directly.
         */
        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
        
        public String getType() {
            return type;
        }
        
        public void setType(String type) {
            this.type = type;
        }
        
        public double getAmount() {
            return amount;
        }
        
        public void setAmount(double amount) {
            this.amount = amount;
        }
        
        public String getCategory() {
            return category;
        }
        
        public void setCategory(String category) {
            this.category = category;
        }
        
        public String getDescription() {
            return description;
        }
        
        public void setDescription(String description) {
            this.description = description;
        }
        
        public String getDate() {
            return date;
        }
        
        public void setDate(String date) {
            this.date = date;
        }
        
        @Override
        public String toString() {
            return "AccountingRecord{" +
                    "id='" + id + '\'' +
                    ", user_id=" + user_id +
                    ", type='" + type + '\'' +
                    ", amount=" + amount +
                    ", category='" + category + '\'' +
                    ", description='" + description + '\'' +
                    ", date='" + date + '\'' +
                    '}';
        }
    }

    class CreateAccountingRecordResponse {
        public boolean success;
        public String message;
        public AccountingRecord data;
        
        @Override
        public String toString() {
            return "CreateAccountingRecordResponse{" +
                    "success=" + success +
                    ", message='" + message + '\'' +
                    ", data=" + data +
                    '}';
        }
    }

    class DeleteAccountingRecordResponse {
        public boolean success;
        public String message;
        
        @Override
        public String toString() {
            return "DeleteAccountingRecordResponse{" +
                    "success=" + success +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * Both wpLogin and wpRegister return this wrapper. The user sits in data, and another copy of
     * its fields can sit in data.user_info.
     */
    class WPLoginResponse {
        public boolean success;
        public String message;
        public WPUserData data;

        public static class WPUserData {
            public int id;
            public String username;
            public String email;
            /**
             * nickName and avatarUrl have no annotation, so they map to the camelCase keys
             * nickName and avatarUrl, not snake_case ones.
             */
            public String nickName;
            public String avatarUrl;
            public boolean is_android_user;
            public WPUserInfo user_info;

            public static class WPUserInfo {
                public int id;
                public String username;
                public String email;
                public String nickName;
                public String avatarUrl;
                public boolean is_android_user;
            }
        }
    }

    class FeedbackResponse {
        public boolean success;
        public String message;
    }

    class ChangelogItem {
        public String date;
        public String version;
        public String content;
        public List<String> changes;
    }

    /**
     * Like Activity, this implements Serializable with only int and String fields, so it can be
     * passed between screens whole.
     */
    class Wallpaper implements Serializable {
        public int id;
        public String title;
        public String category;
        public String image_url;
        public String thumbnail_url;
        public String created_at;
        public String author;
    }

    class UserAgreementResponse {
        public boolean success;
        public String message;
        public UserAgreementData data;
    }
    
    class UserAgreementData {
        public int id;
        public String title;
        public String content;
        public String updated_at;
        public boolean is_active;
        /**
         * links is an array, not a List, so a missing key gives null and not an empty array.
         */
        public LinkContent[] links;
    }
    
    class PrivacyPolicyResponse {
        public boolean success;
        public String message;
        public PrivacyPolicyData data;
    }
    
    class PrivacyPolicyData {
        public int id;
        public String title;
        public String content;
        public String updated_at;
        public boolean is_active;
        public LinkContent[] links;
    }
    
    class LinkContent {
        public String type;
        public String title;
        public String url;
    }

    class WPUserInfoResponse {
        public boolean success;
        public String message;
        public WPUserInfo data;
    }

    /**
     * This shape reads name and avatar_url, unlike the login user data, which reads nickName and
     * avatarUrl, so the two replies need different keys from the server.
     */
    class WPUserInfo {
        public int id;
        public String username;
        public String email;
        public String name;  
        public String avatar_url;  
        public boolean is_android_user;
        public String[] roles;
    }

    class GetMessagesResponse {
        public boolean success;
        public String message;
        public List<Message> data;
    }

    class SendMessageResponse {
        public boolean success;
        public String message;
        public Message data;
    }

    /**
     * The message id is a String even though user_id is an int.
     */
    class Message {
        public String id;
        public int user_id;
        public String content;
        public String status;
        public String admin_reply;
        public String send_time;
        public String reply_time;
    }

    /**
     * With Gson the private fields are written under their own names, so the body is a JSON object
     * with keys user_id and message.
     */
    class AiChatRequest {
        private int user_id;
        private String message;
        
        public AiChatRequest(int user_id, String message) {
            this.user_id = user_id;
            this.message = message;
        }
        
        public int getUser_id() {
            return user_id;
        }
        
        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
        
        public String getMessage() {
            return message;
        }
        
        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * status here is a String, not the boolean success used by most other replies.
     */
    class DeliveryQueryResponse {
        @SerializedName("status")
        public String status;
        
        @SerializedName("message")
        public String message;
        
        @SerializedName("data")
        public List<DeliveryInfo> data;
    }
    
    /**
     * Each alternative key that a delivery record may use has its own field. The getters below
     * merge them so that callers read one time and one text.
     */
    class DeliveryInfo {
        @SerializedName("time")
        public String time;
        
        @SerializedName("context")
        public String context;
        
        @SerializedName("status")
        public String status;
        
        @SerializedName("timestamp")
        public String timestamp;
        
        @SerializedName("content")
        public String content;
        
        @SerializedName("remark")
        public String remark;
        
        
        @SerializedName("message")
        public String message;
        
        @SerializedName("desc")
        public String desc;
        
        @SerializedName("acceptTime")
        public String acceptTime;
        
        @SerializedName("acceptAddress")
        public String acceptAddress;
        
        @SerializedName("date")
        public String date;
        
        @SerializedName("description")
        public String description;
        
        // Returns the first non-empty of the alternative time fields
        public String getTime() {
            // The order of checks sets the priority: time, then timestamp, then date, then
            // acceptTime. If time is "" and timestamp is "1700000000", the timestamp is returned.
            // If all four are null or empty, the result is "" and never null.
            if (time != null && !time.isEmpty()) return time;
            if (timestamp != null && !timestamp.isEmpty()) return timestamp;
            if (date != null && !date.isEmpty()) return date;
            if (acceptTime != null && !acceptTime.isEmpty()) return acceptTime;
            return "";
        }
        
        /**
         * Since time is checked first, a non-empty value set here wins over every other time field
         * in getTime.
         */
        public void setTime(String time) {
            this.time = time;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
        
        // Returns the first non-empty of the alternative description fields
        public String getContext() {
            // status, acceptAddress and remark are the last fallbacks. A record with only status
            // "signed" returns "signed", and one with nothing set returns "".
            if (context != null && !context.isEmpty()) return context;
            if (content != null && !content.isEmpty()) return content;
            if (message != null && !message.isEmpty()) return message;
            if (desc != null && !desc.isEmpty()) return desc;
            if (description != null && !description.isEmpty()) return description;
            if (status != null && !status.isEmpty()) return status;
            if (acceptAddress != null && !acceptAddress.isEmpty()) return acceptAddress;
            if (remark != null && !remark.isEmpty()) return remark;
            return "";
        }
        
        /**
         * A non-empty context set here comes before all other text fields in getContext.
         */
        public void setContext(String context) {
            this.context = context;
        }
    }
    
    /**
     * The detected company name sits one level down in data.name. It is null when data is missing.
     */
    class CompanyDetectionResponse {
        @SerializedName("status")
        public String status;
        
        @SerializedName("message")
        public String message;
        
        @SerializedName("data")
        public CompanyData data;
        
        public static class CompanyData {
            @SerializedName("name")
            public String name;
        }
    }

    /**
     * One class covers several reply layouts: top-level text, a data wrapper, and a flat record
     * with ocr_* fields. Keys the server does not send stay at their defaults.
     */
    class OcrResponse {
        @SerializedName("text")
        public String text;
        
        public boolean success;
        public String message;
        public OcrData data;
        
        public int id;
        public String original_image;
        /**
         * As with ai_result, this is an Object, so Gson keeps the raw JSON shape as maps, lists,
         * strings, doubles or booleans.
         */
        public Object ocr_result;
        public String ocr_result_formatted;
        public String ocr_status;
        public String created_at;
        
        @Override
        public String toString() {
            return "OcrResponse{" +
                    "success=" + success +
                    ", message='" + message + '\'' +
                    ", text='" + text + '\'' +
                    ", data=" + data +
                    ", id=" + id +
                    ", original_image='" + original_image + '\'' +
                    ", ocr_result=" + ocr_result +
                    ", ocr_result_formatted='" + ocr_result_formatted + '\'' +
                    ", ocr_status='" + ocr_status + '\'' +
                    ", created_at='" + created_at + '\'' +
                    '}';
        }
        
        /**
         * toString prints the number of blocks, and 0 when blocks is null.
         */
        public static class OcrData {
            public String text;
            public String content;
            public List<OcrBlock> blocks;
            
            @Override
            public String toString() {
                return "OcrData{" +
                        "text='" + text + '\'' +
                        ", content='" + content + '\'' +
                        ", blocks=" + (blocks != null ? blocks.size() : 0) + " items" +
                        '}';
            }
        }
        
        /**
         * x, y, width and height are read as ints, so a fractional coordinate in the JSON fails to
         * parse.
         */
        public static class OcrBlock {
            public String text;
            public int x;
            public int y;
            public int width;
            public int height;
            
            @Override
            public String toString() {
                return "OcrBlock{" +
                        "text='" + text + '\'' +
                        ", x=" + x +
                        ", y=" + y +
                        ", width=" + width +
                        ", height=" + height +
                        '}';
            }
        }
    }

    class RestoreAccountingRecordResponse {
        public boolean success;
        public String message;
        
        @Override
        public String toString() {
            return "RestoreAccountingRecordResponse{" +
                    "success=" + success +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * This is the reply to clearAccountingRecycleBin. Its toString prints only the two status
     * fields.
     */
    class ClearAccountingRecycleBinResponse {
        public boolean success;
        public String message;
        
        @Override
        public String toString() {
            return "ClearAccountingRecycleBinResponse{" +
                    "success=" + success +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * The user data holds an openid and a single avatar string, instead of the fields returned by
     * wpLogin.
     */
    class WPWeChatLoginResponse {
        public boolean success;
        public String message;
        public WPWeChatUserData data;

        public static class WPWeChatUserData {
            public int id;
            public String username;
            public String nickname;
            public String avatar;
            public String openid;
        }
    }

    class DeleteAccountResponse {
        public boolean success;
        public String message;
    }
}
