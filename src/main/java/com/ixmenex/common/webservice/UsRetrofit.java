/*
 * Builds Retrofit service proxies on OkHttp clients configured from an AbstServiceSpec, and
 * records the URL, request body and response body of logged calls for error reports. Each call
 * first passes a rewriting interceptor that lets the spec change the query and headers, then the
 * optional logging interceptor, then any network log writer. A 426 reply becomes
 * NeedUpdateException and a redirect becomes RedirectionException, both thrown out of the call.
 * handleException attaches the recorded traffic to an ACRA silent report.
 */
package com.ixmenex.common.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.acra.ACRA;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class UsRetrofit {
    final static private String TAG = UsRetrofit.class.getSimpleName();
    /**
     * These are static and shared by every client built here, so they hold whatever logged call
     * ran last on any thread; the logging interceptor resets all three at the start of each call.
     */
    private static String STR_LAST_URL;
    private static byte[] STR_LAST_RESP_RAW;
    private static String STR_LAST_REQ_RAW;
    private static int PAD_LENGTH = 200;

    /**
     * Attaches the last recorded traffic, sends the report without crashing the app, then clears
     * the custom data so it does not carry into later reports; without ACRA it only prints the
     * stack trace.
     */
    public static void handleException(Exception e) {
        if (ACRA.isInitialised()) {
            ACRA.getErrorReporter().putCustomData("LAST_URL", UsRetrofit.getLastUrl());
            ACRA.getErrorReporter().putCustomData("LAST_RESP_RAW", UsRetrofit.getLastRespRaw());
            ACRA.getErrorReporter().putCustomData("LAST_REQ_RAW", UsRetrofit.getLastReqRaw());
            ACRA.getErrorReporter().handleSilentException(e);
            ACRA.getErrorReporter().clearCustomData();
        } else {
            e.printStackTrace();
        }
    }

    public static String getLastRespRaw() {
        // The field is read once into a local, so a concurrent reset to null between the check and
        // the decode cannot reach new String.
        byte[] respRaw = STR_LAST_RESP_RAW;
        return respRaw != null ? new String(respRaw, StandardCharsets.UTF_8) : null;
    }

    public static String getLastReqRaw() {
        return STR_LAST_REQ_RAW;
    }

    public static String getLastUrl() {
        return STR_LAST_URL;
    }

    public static class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            // Returning null for any type but String makes Gson use its normal adapter for that
            // type.
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringAdapter();
        }
    }

    public static class StringAdapter extends TypeAdapter<String> {
        public String read(JsonReader jsonReader) throws IOException {
            // A JSON null becomes an empty string, so a field sent as null arrives as "" rather
            // than null; nextString also returns numbers as their text.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return "";
            }
            return jsonReader.nextString();
        }

        public void write(JsonWriter jsonWriter, String value) throws IOException {
            // Nulls are still written as JSON null, which serializeNulls keeps in the output.
            if (value == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.value(value);
        }
    }

    /**
     * Thrown by the interceptor on HTTP 426, with the whole response body as the update URL.
     */
    public static class NeedUpdateException extends RuntimeException {
        String mUpdateUrl;

        public NeedUpdateException(String updateUrl) {
            mUpdateUrl = updateUrl;
        }

        public String getUpdateUrl() {
            return mUpdateUrl;
        }
    }

    /**
     * Thrown when OkHttp followed a redirect or the reply has a Location header, carrying the
     * target URL.
     */
    public static class RedirectionException extends RuntimeException {
        String mLocationUrl;

        public RedirectionException(String locationUrl) {
            mLocationUrl = locationUrl;
        }

        public String getLocationUrl() {
            return mLocationUrl;
        }
    }

    public static class ResponseException extends RuntimeException {
        retrofit2.Response mResponse;

        public ResponseException(retrofit2.Response response) {
            super(response == null ? "response is null" : response.toString());
            this.mResponse = response;
        }

        public retrofit2.Response getResponse() {
            return mResponse;
        }
    }

    public static class CustomResponseException extends RuntimeException {
        String mErrMsg;

        public CustomResponseException(String errMsg) {
            super(errMsg);
            mErrMsg = errMsg;
        }

        public String getCustomErrMsg() {
            return mErrMsg;
        }
    }

    public static <T> T build(final AbstServiceSpec spec) {
        // Defaults to 10 seconds to connect and 180 seconds to read, with no network log writer.
        return build(spec, 10, 180);
    }

    public static <T> T build(final AbstServiceSpec spec, int connectTimeout, int readTimeout) {
        return build(spec, connectTimeout, readTimeout, null);
    }

    public static <T> T build(final AbstServiceSpec spec, int connectTimeout, int readTimeout, UsRestLogWritable logWrite) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // The request is rebuilt so the spec can rewrite query parameters from the
                    // original URL and add headers before it is sent.
                    Request oldRequest = chain.request();
                    HttpUrl oldUrl = oldRequest.url();

                    HttpUrl.Builder builderUrl = oldUrl.newBuilder();
                    Set<String> paramNames = oldUrl.queryParameterNames();
                    spec.onQueryModif(oldUrl, builderUrl, paramNames);

                    Request.Builder builderReq = oldRequest.newBuilder();
                    builderReq.method(oldRequest.method(), oldRequest.body());
                    builderReq.url(builderUrl.build());
                    // Sends the device language code, such as "en"; requestBuild runs afterwards,
                    // so headers the spec adds come on top of this one.
                    builderReq.addHeader("Accept-Language", Locale.getDefault().getLanguage())
                    ;
                    spec.requestBuild(builderReq);

                    // This interceptor is added before the logging one, so logging sees the
                    // rewritten request and records the reply before the checks below run.
                    Response response = chain.proceed(builderReq.build());

                    // 426 (Upgrade Required): the body carries the update URL
                    if (response.code() == 426) {
                        throw new NeedUpdateException(response.body().string());
                    } else if ((response.priorResponse() != null && response.priorResponse().isRedirect())
                            || !StringUtils.isBlank(response.header("Location"))) {
                        // The Location header wins; otherwise, after a followed redirect, the URL
                        // of the final network request is used. The response is closed first
                        // because no caller will read it.
                        String locationUrl = !StringUtils.isBlank(response.header("Location")) ? response.header("Location")
                                : response.networkResponse().request().url().toString();
                        response.close();
                        throw new RedirectionException(locationUrl);
                    }
                    return response;
                })
                ;

            // Network interceptors run after all application interceptors and once per network
            // request, so each redirect hop passes through it.
            if (logWrite != null) builder.addNetworkInterceptor(logWrite);

            if (spec.logging()) {
                // keeps the last URL, request and response for error reports
                builder.addInterceptor(chain -> {
                    // Cleared first so a call that fails midway never leaves the previous call's
                    // values behind.
                    STR_LAST_URL = null;
                    STR_LAST_RESP_RAW = null;
                    STR_LAST_REQ_RAW = null;

                    Request request = chain.request().newBuilder().build();
                    STR_LAST_URL = request.url().toString();

                    String req_raw = "null";
                    if (request.body() != null) {
                        // Request bodies over 1,048,576 bytes are replaced by a note instead of
                        // copied; a body of unknown length reports -1 and is copied.
                        if (request.body().contentLength() > 1024 * 1024)
                            req_raw = "Logging skiped. Beacuse of size over then 1Mb";
                        else {
                            Buffer buffer = new Buffer();
                            request.body().writeTo(buffer);
                            req_raw = buffer.readUtf8();
                        }
                    }
                    STR_LAST_REQ_RAW = req_raw;


                    Response response = chain.proceed(chain.request());
                    ResponseBody body = response.body();
                    // Reading the body to record it consumes the stream, so a new body built from
                    // the same bytes is handed on. A length of -1, which means unknown as with
                    // chunked replies, is not over the limit, so such bodies are read in full;
                    // only known lengths above 1 MB skip recording and pass through untouched.
                    boolean bSkipLogging = body.contentLength() > 1024 * 1024;
                    STR_LAST_RESP_RAW = bSkipLogging ? null : body.bytes();
                    return bSkipLogging ? response : response.newBuilder()
                            .body(ResponseBody.create(body.contentType(), STR_LAST_RESP_RAW))
                            .build();
                }).build();
            }

        OkHttpClient client = builder.build();

        // Scalars is registered first, so String and primitive reply types are read as plain text;
        // every other type goes to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(spec.getUrl())
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(
                        new GsonBuilder().setLenient()
                                         .serializeNulls()
                                         .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
                                         .create()
                ))
                .build();
        // The cast is unchecked, so T must match spec.getServiceClass() or the caller gets a
        // ClassCastException at the assignment.
        return (T) retrofit.create(spec.getServiceClass());
    }
}
