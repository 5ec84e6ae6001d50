/*
 * Builds Retrofit services for the app's endpoints. Every public getter goes through build, which
 * creates a new OkHttp client and Retrofit instance with a chosen base URL and optionally adds
 * AuthInterceptor. Several getters simply return the plain or the authenticated ApiService. When
 * the SERVER_PROPERTY system property is set, an extra interceptor rewrites the scheme, host and
 * port of requests bound for ApiService's host, and leaves the path and query unchanged.
 */
package cn.belvilor.belvilor.tour.network;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * System property naming the server that stands for the real hosts, e.g. http://127.0.0.1:8089.
     * Unset, every request goes to the host written in ApiService and PinnedFeatureService.
     */
    public static final String SERVER_PROPERTY = "belvilor.api.server";

    /**
     * Each of these appends a path ending in "/" to ApiService.BASE_URL, keeping the same host, so
     * the redirect also applies to them.
     */
    private static final String ACCOUNTING_BASE_URL = ApiService.BASE_URL + "accounting/v1/";
    private static final String WORDPRESS_POSTS_BASE_URL = ApiService.BASE_URL + "wordpress-posts/v1/";
    private static final String FOOTER_INFO_BASE_URL = ApiService.BASE_URL + "footer-info/v1/";

    public static Retrofit getClient() {
        return build(ApiService.BASE_URL, false);
    }

    public static ApiService getApiService() {
        return getClient().create(ApiService.class);
    }

    /**
     * Returns a new client and Retrofit on every call; services obtained from separate calls share
     * no instance.
     */
    public static ApiService getAuthApiService() {
        return build(ApiService.BASE_URL, true).create(ApiService.class);
    }

    public static ApiService getAccountingApiService() {
        return build(ACCOUNTING_BASE_URL, false).create(ApiService.class);
    }

    public static ApiService getWordpressPostsApiService() {
        return build(WORDPRESS_POSTS_BASE_URL, false).create(ApiService.class);
    }

    public static ApiService getFooterInfoApiService() {
        return build(FOOTER_INFO_BASE_URL, false).create(ApiService.class);
    }

    public static ApiService getChangelogApiService() {
        return getApiService();
    }

    public static ApiService getDeliveryApiService() {
        return getApiService();
    }

    public static ApiService getOcrApiService() {
        return getApiService();
    }

    public static ApiService getSplashScreenService() {
        return getApiService();
    }

    public static ApiService getWallpaperApiService() {
        return getApiService();
    }

    public static ApiService getMessageApiService() {
        return getAuthApiService();
    }

    public static PinnedFeatureService getPinnedFeaturesService() {
        // Authenticated and built on PinnedFeatureService's own base URL. Its requests are
        // redirected only when that host equals ApiService.BASE_URL's host.
        return build(PinnedFeatureService.BASE_URL, true).create(PinnedFeatureService.class);
    }

    private static Retrofit build(String baseUrl, boolean authenticated) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);
        // Interceptors run in the order they are added, so AuthInterceptor sees the request before
        // its URL is rewritten.
        if (authenticated) {
            client.addInterceptor(new AuthInterceptor());
        }
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            // HttpUrl.get throws IllegalArgumentException for a malformed value, so a bad property
            // makes every build call fail.
            HttpUrl target = HttpUrl.get(server);
            HttpUrl apiHost = HttpUrl.get(ApiService.BASE_URL);
            client.addInterceptor(chain -> {
                HttpUrl url = chain.request().url();
                // Requests to any other host pass through unchanged.
                if (!url.host().equals(apiHost.host())) {
                    return chain.proceed(chain.request());
                }
                HttpUrl redirected = url.newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(chain.request().newBuilder().url(redirected).build());
            });
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
