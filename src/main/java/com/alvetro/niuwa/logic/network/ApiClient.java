/*
 * Builds the app's shared HTTP stack from one lazily created singleton: a Gson with a custom
 * deserializer for InteractLessonTemplate, a Retrofit builder that uses ErrorAdapterFactory, and
 * two OkHttp builders that share one disk cache. Services from apiService() send each request
 * through logging, then HeaderInterceptor (common headers, Basic authorization, GET nonce), then
 * ChecksumInterceptor (response verification) before Gson converts the body. requestWithHeaders
 * instead uses the plain builder, which has only logging, the custom DNS and the cache, for any
 * URL with caller-supplied headers. parseServerError reads a RetrofitException's error body as a
 * ServerErrorEntity for the error adapter.
 */
package com.alvetro.niuwa.logic.network;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.json.InteractLessonTemplate;
import com.alvetro.niuwa.module.interact.course.deserialize.IWidgetDeserializer;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static final String HTTPS_PREFIX = "https://";
    public static final String DOMAIN = "service.example";
    public static final String DEV_DOMAIN = "dev.service.example";
    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    private static final int READ_TIMEOUT_SECONDS = 20;
    private static final int CACHE_SIZE_BYTES = 5 * 1024 * 1024;
    private static final int RETRY_COUNT = 0;
    /**
     * Fixed at class load: SdkConfig.TEST_MODE selects the dev host over the production host, and
     * the result goes through ApiUrls.serverUrl before Retrofit uses it as its base URL.
     */
    public static final String BASE_URL = ApiUrls.serverUrl((SdkConfig.TEST_MODE) ? HTTPS_PREFIX + DEV_DOMAIN :
            HTTPS_PREFIX + DOMAIN);

    private static final String TAG = ApiClient.class.getSimpleName();

    private Gson gson = null;

    private Retrofit.Builder retrofitBuilder = null;
    private OkHttpClient.Builder clientBuilder;

    private OkHttpClient.Builder plainClientBuilder = null;

    private Cache httpCache = null;

    /**
     * Runs setupClients exactly once, so every builder and the Gson instance exist before
     * getInstance can return.
     */
    private ApiClient() {
        setupClients();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * guarantees that only one ApiClient is built, even when threads race.
     */
    private static class SingletonHolder {
        public static ApiClient INSTANCE = new ApiClient();
    }

    /**
     * Returns null for null or non-GET requests, so the caller keeps the original URL; for a GET
     * it drops any existing nonce parameter and adds one fresh random UUID, so a request carries a
     * single nonce that differs on every send.
     */
    private static HttpUrl.Builder addNonceToUrl(Request original) {
        return (original == null || !original.method().equalsIgnoreCase("get")) ? null :
                original.url().newBuilder().scheme(original.url().scheme()).host(original.url().host()).
                        removeAllQueryParameters("nonce").addQueryParameter("nonce", SystemUtils.randomUuid());
    }

    /**
     * Request.Builder.header replaces earlier values, so these fixed values override any
     * same-named headers that a service method declared.
     */
    private static void addCommonHeaders(Request.Builder requestBuilder) {
        requestBuilder.header("content-type", "application/json").header
                ("version", "1").header("Connection", "close").header("User-Agent", SystemUtils.getUserAgent()).header
                ("accept", "*/*");
    }

    private static void copyOriginalMethodAndBody(Request.Builder requestBuilder, Request original) {
        requestBuilder.method(original.method(), original.body());
    }

    /**
     * Adds the header only for a logged-in user with both an id and a token; for example uid "42"
     * and token "abc" become "42:abc", sent as "Basic NDI6YWJj". NO_WRAP keeps the Base64 free of
     * line breaks, which are not allowed in a header value.
     */
    private static void addAuthorization(Request.Builder requestBuilder) {
        if (UserInfoManager.getInstance().isLoggedIn()) {
            String uid = UserInfoManager.getInstance().getUserId();
            String token = UserInfoManager.getInstance().getToken();
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token))
                return;
            String credentials = uid + ":" + token;
            String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            requestBuilder.header("authorization", basicAuth);
        }
    }

    private void setupClients() {

        //Setup gson
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(InteractLessonTemplate.class, new IWidgetDeserializer());
        gson = gsonBuilder.create();

        // No OkHttpClient is set here; createService attaches a freshly built one before each
        // Retrofit build.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(ErrorAdapterFactory.create());

        // Application interceptors run in the order they are added, so HeaderInterceptor rewrites
        // the request before ChecksumInterceptor sees it, and the checksum result reaches the
        // logger last. Automatic retry on connection failure is off.
        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new ChecksumInterceptor())
                .dns(new CustomDns())
                .cache(createHttpCache());

        plainClientBuilder = createPlainClient();
    }

    private OkHttpClient.Builder createPlainClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor())
                .dns(new CustomDns())
                .cache(createHttpCache());
    }

    /**
     * The first call creates a Cache over the "response" directory; later calls reuse it. It is capped at 5 * 1024 *
     * 1024 = 5,242,880 bytes.
     */
    private Cache createHttpCache() {
        // Both client builders call this, so they share one Cache over the same directory rather
        // than opening two caches there.
        if (httpCache == null) {
            File httpCacheFile = StorageUtils.getCacheDir(AppContext.getContext(), "response");
            httpCache = new Cache(httpCacheFile, CACHE_SIZE_BYTES);
        }
        return httpCache;
    }

    private <S> S createService(Class<S> serviceClass) {

        // Every apiService() call builds a new OkHttpClient and Retrofit from the shared builders
        // and sets that client on the shared Retrofit builder. Callers who keep a service instance
        // therefore avoid repeating this work.
        final OkHttpClient client = clientBuilder.build();
        Retrofit retrofit = retrofitBuilder.client(client).build();
        return retrofit.create(serviceClass);
    }

    /**
     * Verifies response bodies: when the server sends a "result" header, or the path is one of two
     * lesson endpoints, the body's digest must match the checksum derived from that header.
     */
    private static class ChecksumInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            int retryCount = 0;
            while (!response.isSuccessful() && retryCount < RETRY_COUNT) {
                response = chain.proceed(request);
                retryCount++;
            }

            String checkSum = null;
            String path = request.url().encodedPath();
            String json = null;
            String sumDigest = null;
            boolean mustCheckSum = false;
            checkSum = response.header("result");
            // These two paths are checked even when no "result" header arrives; Digest.getCheckSum
            // then receives null, and if it returns null the comparison fails.
            mustCheckSum = path.equals("/api/lessons") || path.equals("/api/lesson/roadmap");
            if (!TextUtils.isEmpty(checkSum) || mustCheckSum) {
                checkSum = Digest.getCheckSum(checkSum);
                // string() consumes the body stream, so every branch below must attach a new body
                // built from json or the fixed text; returning the old body would leave downstream
                // readers nothing to read.
                json = response.body().string();
                sumDigest = Digest.getDigest(json);
                if (checkSum != null && checkSum.equals(sumDigest))
                    response = response.newBuilder()
                            .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
                else {
                    json = "{\"msg\":\"验证失败\",\"code\":1000}";
                    // 1000 lies outside 200–299, so Retrofit treats this as an unsuccessful
                    // response, and its body, with code 1000, is what parseServerError later
                    // reads.
                    response = response.newBuilder().code(1000).body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
                }
            }

            return response;
        }
    }

    /**
     * Rebuilds every outgoing request with the common headers, authorization and, for GET only, a
     * fresh nonce before passing it down the chain.
     */
    private static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder();
            addCommonHeaders(requestBuilder);

            copyOriginalMethodAndBody(requestBuilder, original);

            addAuthorization(requestBuilder);

            HttpUrl.Builder httpUrlBuilder = addNonceToUrl(original);
            if (httpUrlBuilder != null)
                requestBuilder.url(httpUrlBuilder.build());

            Request request = requestBuilder.build();
            return chain.proceed(request);

        }
    }

    /**
     * Runs asynchronously on the plain client, so none of the header, authorization or checksum
     * handling applies. okFn receives the response or failure on an OkHttp worker thread.
     */
    public void requestWithHeaders(String url, String cookie, Map<String, String> headerMap, Callback okFn) {
        OkHttpClient client = plainClientBuilder.build();
        Request.Builder builder = new Request.Builder().url(url);
        if (cookie != null) {
            builder.header("Cookie", cookie);
        }
        if (headerMap != null) {
            Set<Map.Entry<String, String>> set = headerMap.entrySet();
            // Entries are applied after the cookie with replacing semantics, so a map key "Cookie"
            // overrides the cookie argument.
            for (Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.header(key, value);
            }
        }
        Request request = builder.build();

        client.newCall(request)
                .enqueue(okFn);
    }

    public NetworkApi apiService() {
        return createService(NetworkApi.class);
    }

    /**
     * Returns null when the throwable is not a RetrofitException, or when its error body cannot be
     * read as a ServerErrorEntity, because the catch block swallows both failures.
     */
    public ServerErrorEntity parseServerError(Throwable error) {
        ServerErrorEntity serverError = null;
        try {
            RetrofitException retrofitException = (RetrofitException) error;
            serverError = retrofitException.getErrorBodyAs(ServerErrorEntity.class);
        } catch (Exception e) {
        }
        return serverError;
    }

}
