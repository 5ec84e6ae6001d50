/*
 * Declares a separate Retrofit interface whose base path already ends in the belvilor/v1
 * namespace. It reads the user's pinned features and saves the whole list back in one JSON POST.
 * Each PinnedFeature carries an id, title, icon and a class name string, read and written under
 * the same JSON keys.
 */
package cn.belvilor.belvilor.tour.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PinnedFeatureService {
    String BASE_URL = "https://api.tour-app.example/wp-json/belvilor/v1/";
    
    @GET("pinned-features")
    Call<List<PinnedFeature>> getPinnedFeatures();
    
    /**
     * The fixed Content-Type header marks the list body as JSON. The second header travels with it
     * on every save call.
     */
    @Headers({
            "Content-Type: application/json",
            "X-Requested-With: XMLHttpRequest"
    })
    @POST("pinned-features")
    Call<SavePinnedFeaturesResponse> savePinnedFeatures(@Body List<PinnedFeature> pinnedFeatures);
    
    class PinnedFeature {
        @SerializedName("id")
        public int id;
        
        @SerializedName("title")
        public String title;
        
        /**
         * The class name is stored and sent as plain text under the activityClass key.
         */
        @SerializedName("activityClass")
        public String activityClass;
        
        @SerializedName("icon")
        public String icon;
        
        public int getId() {
            return id;
        }
        
        public String getTitle() {
            return title;
        }
        
        public String getActivityClass() {
            return activityClass;
        }
        
        public String getIcon() {
            return icon;
        }
    }
    
    class SavePinnedFeaturesResponse {
        /**
         * status is a String, and nothing here turns it into success or failure.
         */
        @SerializedName("status")
        public String status;
        
        @SerializedName("message")
        public String message;
        
        public String getStatus() {
            return status;
        }
        
        public String getMessage() {
            return message;
        }
    }
}
