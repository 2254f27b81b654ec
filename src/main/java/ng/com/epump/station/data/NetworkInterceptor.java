/*
 * Builds the OkHttp client used for API calls, with one application interceptor that decides for
 * each request whether to attach a bearer token. A request whose URL contains one of the pre-login
 * words passes through untouched; any other gets Accept and Authorization headers when
 * Constants.AUTHORIZED is set, and is otherwise answered locally with a 401 JSON body without
 * reaching the network. Exceptions thrown while a request is sent are turned into a locally built
 * 500 response whose body is {"message": ...}, so callers receive a response rather than an
 * exception. The token and flags are read from Constants on each request, not when the client is
 * built.
 */
package ng.com.epump.station.data;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ng.com.epump.station.model.Constants;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSource;
import okio.Okio;

public class NetworkInterceptor {
    /**
     * Created when the class loads; getInstance may swap it for a new instance.
     */
    private static NetworkInterceptor interceptorInstance = new NetworkInterceptor();

    /**
     * The first call made while Constants.firstAuthorizedRequest is true and ACCESS_TOKEN is
     * non-empty clears the flag and creates a new instance; every later call returns that same
     * instance until the flag is set again.
     */
    public static NetworkInterceptor getInstance(){

        if(Constants.firstAuthorizedRequest && !Constants.ACCESS_TOKEN.isEmpty()){
            Constants.firstAuthorizedRequest = false;
            interceptorInstance = new NetworkInterceptor();
        }

        return interceptorInstance;
    }

    /**
     * Private, so instances come only from the static field and getInstance.
     */
    private NetworkInterceptor() {
    }

    /** The error body {"message": ...}, with the message escaped by Gson. */
    private static String errorBody(String message) {
        // For example, a message a"b becomes {"message":"a\"b"}, so the body stays valid JSON.
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return body.toString();
    }


    /**
     * Each call builds a separate client; nothing here stores or reuses it.
     */
    public OkHttpClient Intercept(){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // HEADERS logs request and response lines and headers but no bodies. Because it is added
        // as a network interceptor, it runs after the application interceptor and so sees the
        // Authorization header that interceptor adds.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Keep the bearer token out of the logs
        loggingInterceptor.redactHeader("Authorization");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            OkHttpClient client = builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {

                    // The bypass test below is a case-insensitive substring match over the whole
                    // URL, host and query included, so any URL containing, for example, "register"
                    // anywhere skips both the token and the AUTHORIZED check.
                    Request original = chain.request();

                    // Endpoints that are called before the user has a token
                    if (original.url().toString().toLowerCase().contains("login") ||
                            original.url().toString().toLowerCase().contains("sendverificationotp") ||
                            original.url().toString().toLowerCase().contains("otpresetpassword") ||
                            original.url().toString().toLowerCase().contains("forgetpassword") ||
                            original.url().toString().toLowerCase().contains("register")) {
                        try
                        {
                            // Sent unchanged, with no Accept or Authorization header, whatever the
                            // state of Constants.AUTHORIZED.
                            return chain.proceed(original);
                        }
                        catch (Exception e)
                        {
                            // Falls back to fixed text when the exception has no message, such as
                            // a bare IOException(), giving {"message":"An error occurred"}.
                            final String finalMsg = errorBody(e.getMessage() != null ? e.getMessage() : "An error occurred");

                            // This response never came from the server. OkHttp's builder needs the
                            // request, protocol, code and message set before build, and the same
                            // JSON text serves as both the status message and the body.
                            Response modifiedResponse = new Response.Builder()
                                    .code(500)
                                    .protocol(Protocol.HTTP_2)
                                    .body(new ResponseBody() {
                                        @Override
                                        public MediaType contentType() {
                                            return MediaType.get("application/json");
                                        }

                                        @Override
                                        public long contentLength() {
                                            return finalMsg.length(); // Set content length accordingly
                                        }

                                        @Override
                                        public BufferedSource source() {
                                            // Each call to source opens a new stream over the same
                                            // bytes.
                                            return Okio.buffer(Okio.source(new ByteArrayInputStream(finalMsg.getBytes())));
                                        }
                                    })
                                    .message(finalMsg)
                                    .request(chain.request()) // Set the request
                                    .build();


                            return modifiedResponse;
                        }
                    }

                    // Both statics are read once per request, so a login or logout after the
                    // client was built takes effect on the next request, and one request never
                    // mixes two states.
                    final boolean authorized = Constants.AUTHORIZED;
                    final String token = Constants.ACCESS_TOKEN;

                    if (authorized) {
                        // addHeader appends rather than replaces, so any Accept or Authorization
                        // already on the original request is kept beside these.
                        Request request = original.newBuilder()
                                .addHeader("Accept", "application/json")
                                .addHeader("Authorization", "Bearer " + token)
                                .build();

                        Response response = null;

                        try{
                            // Any exception here, including a timeout after the 60 second limits
                            // set below, becomes the 500 response built in the catch.
                            response = chain.proceed(request);
                        }

                        catch (Exception ex)
                        {
                            final String finalMsg = errorBody(ex.getMessage() != null ? ex.getMessage() : "An error occurred");

                            Response modifiedResponse = new Response.Builder()
                                    .code(500)
                                    .protocol(Protocol.HTTP_2)
                                    .body(new ResponseBody() {
                                        @Override
                                        public MediaType contentType() {
                                            return MediaType.get("application/json");
                                        }

                                        @Override
                                        public long contentLength() {
                                            return finalMsg.length(); // Set content length accordingly
                                        }

                                        @Override
                                        public BufferedSource source() {
                                            return Okio.buffer(Okio.source(new ByteArrayInputStream(finalMsg.getBytes())));
                                        }
                                    })
                                    .message(finalMsg)
                                    .request(chain.request()) // Set the request
                                    .build();


                            return modifiedResponse;
                        }

                        return response;

                    } else {



                        // Fixed text needs no escaping, so it is formatted directly instead of
                        // going through errorBody, giving {"message":"Not Authorized"}.
                        final String finalMsg = String.format("{\"message\":\"%s\"}", "Not Authorized");

                        // The request is never sent; the caller gets a 401 built locally as if the
                        // server had refused it.
                        Response modifiedResponse = new Response.Builder()
                                .code(401)
                                .protocol(Protocol.HTTP_2)
                                .body(new ResponseBody() {
                                    @Override
                                    public MediaType contentType() {
                                        return MediaType.get("application/json");
                                    }

                                    @Override
                                    public long contentLength() {
                                        return finalMsg.length(); // Set content length accordingly
                                    }

                                    @Override
                                    public BufferedSource source() {
                                        return Okio.buffer(Okio.source(new ByteArrayInputStream(finalMsg.getBytes())));
                                    }
                                })
                                .message(finalMsg)
                                .request(chain.request()) // Set the request
                                .build();


                        return modifiedResponse;
                    }
                }
            }).addNetworkInterceptor(loggingInterceptor)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60,TimeUnit.SECONDS)
                    .writeTimeout(60,TimeUnit.SECONDS)
                    .build();

            // Returns the client; the catch below rethrows any builder exception unchanged.
            return client;
        }
        catch (Exception ex)
        {
            throw ex;
        }

    }
}
