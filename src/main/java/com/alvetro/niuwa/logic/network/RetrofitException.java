/*
 * Created only through three factories, which decide which fields are set. httpError keeps the
 * URL, the response and the Retrofit instance. The other two keep only the cause, leaving the
 * other fields null. The exception is unchecked, so it can travel through callbacks that declare
 * no exceptions.
 */
package com.alvetro.niuwa.logic.network;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The error an API observable delivers: an HTTP error response (with its URL and body), a
 * network failure, or any other unexpected failure.
 */
public class RetrofitException extends RuntimeException {

    private final String url;
    private final Response response;
    private final Retrofit retrofit;

    /**
     * Package-private, so code outside this package must use the factories.
     */
    RetrofitException(String message, String url, Response response, Throwable exception, Retrofit retrofit) {
        super(message, exception);
        this.url = url;
        this.response = response;
        this.retrofit = retrofit;
    }

    public static RetrofitException httpError(String url, Response response, Retrofit retrofit) {
        // Example: code 404 with message "Not Found" gives "404 Not Found".
        String message = response.code() + " " + response.message();
        return new RetrofitException(message, url, response, null, retrofit);
    }

    public static RetrofitException networkError(IOException exception) {
        // The message is the cause's own message and may be null.
        return new RetrofitException(exception.getMessage(), null, null, exception, null);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, null, exception, null);
    }

    /**
     * The URL of the failed request; null unless the server answered with an error.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Reads the HTTP error body as the given type. Returns null when there is no error response.
     */
    public <T> T getErrorBodyAs(Class<T> type) throws IOException {
        // Network and unexpected errors have no response, so they return null here.
        if (response == null || response.errorBody() == null) {
            return null;
        }
        // Uses the Retrofit instance's converters, so the error body is parsed with the same
        // factory as successful bodies.
        Converter<ResponseBody, T> converter = retrofit.responseBodyConverter(type, new Annotation[0]);
        return converter.convert(response.errorBody());
    }
}
