/*
 * Sends the app's HTTP calls through one shared Volley RequestQueue and turns each reply into a
 * callback on an APIResponse delegate. requestJson builds the URL from BuildConfig.API_URL and a
 * route path, moves GET parameters into the query string and sends other parameters as a JSON
 * body, or as a multipart form for the team logo upload. It returns a random key that tags the
 * request. When a caller Context is given, that key is indexed in two static maps so cancelRequest
 * or cancelAllRequestsFromContext can cancel it later. Replies go to SuccessResultHandler, which
 * judges them by status.code inside the JSON body, or to ErrorResultHandler, which maps Volley
 * failures to fixed negative codes.
 */
package prilatia.net.optixapp.api;

import android.content.Context;

import prilatia.net.optixapp.BuildConfig;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.api.MultiPartVolley.VolleyMultipartRequest;
import prilatia.net.optixapp.logging.Logger;
import prilatia.net.optixapp.logging.LoggerFactory;
import prilatia.net.optixapp.utilities.AppUtil;

public class APIService {
    public static final Map<String, CallerItem> requestCallers = new HashMap<>();

    /**
     * Counts retries after the first attempt, so Volley may try a request up to three times in
     * all.
     */
    private static final int MAX_RETRY = 2;
    private static APIService instance;
    /**
     * Maps each caller Context to its pending requests, keyed by request key, and
     * contextByRequestKey is the reverse index. requestJson adds to both, and only the two cancel
     * methods remove from them, keeping the two maps in step.
     */
    private static final Map<Context, Map<String, Request>> requestsByContext = new HashMap<>();
    private static final Map<String, Context> contextByRequestKey = new HashMap<>();
    private RequestQueue requestQueue;
    private RetryPolicy retryPolicy;
    private Logger logger = LoggerFactory.getLogger(this);
    private int timezoneOffset = 0;
    private Context context;


    private APIService(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        VolleyLog.DEBUG = false;
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // Gives the offset in minutes east of UTC at construction time, with daylight saving
        // included. For example, UTC+5:30 gives 19,800,000 ms / 1000 / 60 = 330, and UTC-5 gives
        // -300. The value is never recomputed afterwards.
        timezoneOffset = tz.getOffset(now.getTime()) / 1000 / 60;

        // Each attempt waits up to 15 s, and a backoff multiplier of 1.0 keeps that timeout the
        // same on every retry.
        retryPolicy = new DefaultRetryPolicy(15 * 1000, MAX_RETRY, 1.0f);
    }

    /**
     * Lazily creates the singleton and is synchronized so two threads cannot build two queues.
     * Only the first call's Context is stored, and the Context passed in any later call is
     * ignored.
     */
    public static synchronized APIService getInstance(Context context) {
        if (instance == null) {
            instance = new APIService(context);
        }
        return instance;
    }

    /**
     * Enqueues a prebuilt request as it is, without requestJson's key, retry policy or context
     * tracking. When no context is set, it only prints a notice and drops the request.
     */
    public <T> void addRequest(Request<T> req) {
        if (context == null) {
            System.out.println("REQUEST QUEUE NOT SETUP");
        } else {
            instance.requestQueue.add(req);
        }
    }

    /**
     * Same as the full overload, with appendTimezoneOffset set to true.
     */
    public String requestJson(@NonNull final HttpMethod method, @NonNull final String requestPath, @Nullable Map<String, Object> params, @NonNull final APIResponse delegate, @Nullable final Context callerContext) {
        return requestJson(method, requestPath, params, delegate, callerContext, true);
    }

    /**
     * Returns the key at once, and the delegate is called later from Volley. The steps run in this
     * order: build the URL, pick a JSON or multipart request, set the retry policy and tag, index
     * by caller context, then enqueue.
     */
    public String requestJson(@NonNull final HttpMethod method, @NonNull final String requestPath, @Nullable Map<String, Object> params, @NonNull final APIResponse delegate, @Nullable final Context callerContext, final boolean appendTimezoneOffset) {
        String url = BuildConfig.API_URL + requestPath;
        JSONObject parameters = null;

        if (params != null) {
            // Built before the GET check, so for a GET with params this object is discarded below
            // and no body is sent.
            parameters = new JSONObject(params);
        }

        // One UUID serves as the Volley tag, the map key, the handler's log id and the return
        // value, which is what lets cancelRequest find this request.
        final String key = UUID.randomUUID().toString();
        // For example, a GET with {page: 2} on "plans/" gives API_URL + "plans/?page=2" with a
        // null body, while a POST keeps the map as its JSON body.
        if (method == HttpMethod.GET && parameters != null) {
            url = prepareGetUrl(url, params);
            parameters = null;
        }

        AppUtil.debug("Request Json: "+url);
        AppUtil.debug("Params: "+parameters);


        Request<?> request;

        // The team logo upload is sent as a multipart request; everything else as JSON
        if(!url.contains(APIRoutes.Team.SET_TEAM_LOGO)) {

           // The timezone flag is passed on, but the outer customizedHeaders fills in only
           // access_token, read again each time Volley asks for headers.
           request =  new JsonObjectRequest(retrieveVolleyRequestMethod(method), url, parameters, new SuccessResultHandler(delegate, key), new ErrorResultHandler(delegate, key)) {
                @Override
                public Map<String, String>getHeaders() throws AuthFailureError {
                    return customizedHeaders(appendTimezoneOffset);
                }
            };
        }else{
            // Always sent as POST whatever method was requested, and its headers never use the
            // timezone flag.
            request = new VolleyMultipartRequest(Request.Method.POST, url,
                    parameters,new SuccessResultHandler(delegate, key), new ErrorResultHandler(delegate, key)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return customizedHeaders(false);
                }

                // Shadows the outer customizedHeaders, and APIService.this.context reaches the
                // singleton's Context from inside the anonymous class.
                private Map<String, String> customizedHeaders(final boolean appendTimezoneOffset) {
                    Map<String, String> headers = new HashMap<>();

                    headers.put("access_token", APIAuthService.getAccessToken(APIService.this.context));

                    return headers;
                }
                @Override
                protected Map<String, String> getParams()  {

                    int orgid=0;
                    try {
                        orgid=	givenParameters.getInt("org_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Map<String, String> params = new HashMap<>();

                    params.put("org_id",orgid+"");


                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    String file_byte="";
                    try {
                        file_byte=	givenParameters.getString("file");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, DataPart> params = new HashMap<>();

                    params.put("file", new DataPart("file_avatar.jpg", Base64.decode(file_byte,Base64.DEFAULT), "image/jpeg"));
                    return params;
                }


            };

        }


        request.setRetryPolicy(retryPolicy);
        // The tag equals the key, so requestQueue.cancelAll(key) matches only this request.
        request.setTag(key);

        // Without a caller context nothing is indexed. The request can still be cancelled by key
        // through cancelRequest, but cancelAllRequestsFromContext cannot reach it.
        if (callerContext != null) {
            if (!requestsByContext.containsKey(callerContext)) {
                requestsByContext.put(callerContext, new HashMap<String, Request>());
            }

            requestsByContext.get(callerContext).put(key, request);
            contextByRequestKey.put(key, callerContext);
        }

        logger.debug("APIService Request Added - (" + key + ")");

        requestQueue.add(request);

        return key;
    }

    /**
     * Cancels by tag so Volley delivers neither callback afterwards, then removes the key from
     * both indexes and drops the context entry once its map is empty. An unknown or
     * already-removed key changes nothing.
     */
    public void cancelRequest(String requestKey) {
        requestQueue.cancelAll(requestKey);

        Context context = contextByRequestKey.remove(requestKey);

        if (context != null) {
            Map<String, Request> map = requestsByContext.get(context);
            if (map != null) {
                map.remove(requestKey);

                if (map.keySet().size() == 0) {
                    requestsByContext.remove(context);
                }
            }
        }
    }

    /**
     * Removes the context's whole map first, then cancels each key and clears its reverse entry. A
     * context with no indexed requests is a no-op.
     */
    public void cancelAllRequestsFromContext(Context context) {
        Map<String, Request> requestsMap = requestsByContext.remove(context);
        if (requestsMap != null) {
            for (String key : requestsMap.keySet()) {
                requestQueue.cancelAll(key);
                contextByRequestKey.remove(key);
            }
        }
    }

    /**
     * The header map holds only access_token, fetched from APIAuthService on each call, and the
     * flag adds nothing to it.
     */
    private Map<String, String> customizedHeaders(final boolean appendTimezoneOffset) {
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", APIAuthService.getAccessToken(context));
        return headers;
    }

    /**
     * The first entry opens with "?" and later ones with "&", in the iteration order of the given
     * map. Keys and scalar values are URL-encoded. Example: page=2 and q="a b" give
     * "?page=2&q=a+b". List entries become key[1]=x&key[2]=y, with items URL-encoded.
     * Non-String items are logged and skipped.
     */
    private String prepareGetUrl(String url, Map<String, Object> params) {
        StringBuilder stringBuilder = new StringBuilder(url);
        // Advances only once the builder has grown past the base URL, so the leading "?" goes to
        // the first entry that actually writes text. An empty list placed first does not use it
        // up.
        int paramIndex = 1;

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                String paramKey = URLEncoder.encode(entry.getKey(), "UTF-8");

                if (entry.getValue() instanceof String) {
                    String value = URLEncoder.encode((String) entry.getValue(), "UTF-8");
                    if (paramIndex == 1) {
                        stringBuilder.append("?" + paramKey + "=" + value);
                    } else {
                        stringBuilder.append("&" + paramKey + "=" + value);
                    }
                } else if (entry.getValue() instanceof ArrayList) {
                    ArrayList<Object> arrayList = (ArrayList) entry.getValue();
                    for (int itemIndex = 0; itemIndex < arrayList.size(); itemIndex++) {
                        Object obj = arrayList.get(itemIndex);

                        if (obj instanceof String) {
                            String item = URLEncoder.encode((String) obj, "UTF-8");
                            if (stringBuilder.length() == url.length()) {
                                stringBuilder.append("?" + paramKey + "[" + (itemIndex + 1) + "]=" + item);
                            } else {
                                stringBuilder.append("&" + paramKey + "[" + (itemIndex + 1) + "]=" + item);
                            }
                        } else {
                            AppUtil.debug("Unexpected object type when creating url request");
                        }
                    }
                } else {
                    // Other types go through String.valueOf, so Integer 5 gives "5", Boolean true
                    // gives "true" and a null value gives "null".
                    String value = URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
                    if (paramIndex == 1) {
                        stringBuilder.append("?" + paramKey + "=" + value);
                    } else {
                        stringBuilder.append("&" + paramKey + "=" + value);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (stringBuilder.length() > url.length()) {
                paramIndex++;
            }
        }

        return stringBuilder.toString();
    }

    /**
     * HttpMethod has only two values, so every non-GET request is sent as POST.
     */
    private int retrieveVolleyRequestMethod(HttpMethod method) {
        return method == HttpMethod.GET ? Request.Method.GET : Request.Method.POST;
    }

    /**
     * Passes a JSON string through the same success handling as a network reply. new Handler()
     * binds to the calling thread's Looper, so the caller's thread must have one. The callback
     * runs about 1 ms later, after the key has been returned. The key is not indexed, so the
     * cancel methods cannot stop it, and unparseable text ends in apiError(-1, ...).
     */
    protected String handleJsonResult(final String jsonResultString, final APIResponse callback) {
        Handler handler = new Handler();
        final String key = UUID.randomUUID().toString();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SuccessResultHandler resultHandler = new SuccessResultHandler(callback, key);
                try {
                    JSONObject json = new JSONObject(jsonResultString);
                    resultHandler.onResponse(json);
                } catch (JSONException e) {
                    callback.apiError(-1, "Unexpected Error", "Invalid response", key);
                }
            }
        }, 1);

        return key;
    }

    public enum HttpMethod {
        GET,
        POST,
    }

    /**
     * Volley calls this for every HTTP reply whose body parsed as JSON, so the outcome rests on
     * status.code in the body. Codes 200 to 299 pass the whole object to apiResponse.
     */
    private class SuccessResultHandler implements Response.Listener<JSONObject> {
        private final APIResponse delegate;
        private final String key;

        public SuccessResultHandler(APIResponse delegate, String key) {
            this.delegate = delegate;
            this.key = key;
        }

        @Override
        public void onResponse(JSONObject response) {
            logger.debug("APIService Request OK - (" + key + ")");

            try {
                JSONObject status = response.getJSONObject("status");
                int code = response.getJSONObject("status").getInt("code");

                if (code >= 200 && code < 300) {
                    delegate.apiResponse(response, key);
                } else {
                    try {
                        String msg = response.getJSONObject("response").getString("message");
                        delegate.apiError(code, status.getString("message"), msg, key);
                    }catch (JSONException e) {
                        String msg = status.getString("message");
                        delegate.apiError(code, msg, "", key);
                    }

                }
            } catch (JSONException e) {
                // A missing status object, a non-integer code, or a status without a message all
                // end up here as -1.
                delegate.apiError(-1, "Unexpected Error", "Invalid response", key);
            }
        }
    }

    private class ErrorResultHandler implements Response.ErrorListener {
        private final APIResponse delegate;
        private final String key;

        public ErrorResultHandler(APIResponse delegate, String key) {
            this.delegate = delegate;
            this.key = key;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Maps Volley failure types to negative codes that cannot clash with body status
            // codes: -100 for no connection, -101 for timeout, -102 for a server error or
            // unparseable body, and -103 for an auth failure or anything else.
            if (error instanceof TimeoutError) {
                logger.debug("APIService Request Timeout Error - (" + key + ")");
                delegate.apiError(-101, "Connection Error", "Connection timeout.", key);
            } else if (error instanceof NoConnectionError) {
                logger.debug("APIService Request Connection Error - (" + key + ")");
                delegate.apiError(-100, "Connection Error", "No internet connection.", key);
            } else if (error instanceof AuthFailureError) {
                logger.debug("APIService Request Unknown Error - (" + key + ")");
                delegate.apiError(-103, "Unexpected Error", "An error occurred when connecting to the server.", key);
            } else if (error instanceof ServerError) {
                logger.debug("APIService Request Server Error - (" + key + ")");
                delegate.apiError(-102, "Server Error", "Server is currently unavailable.", key);
            } else if (error instanceof NetworkError) {
                logger.debug("APIService Request Network Error - (" + key + ")");
                delegate.apiError(-100, "Connection Error", "No internet connection.", key);
            } else if (error instanceof ParseError) {
                // ParseError means the reply body could not be turned into JSON, so it is reported
                // as a server error rather than a connection problem.
                logger.debug("APIService Request Invalid Response Error - (" + key + ")");
                delegate.apiError(-102, "Server Error", "Invalid response returned by the server.", key);
            } else {
                logger.debug("APIService Request Unknown Error - (" + key + ")");
                delegate.apiError(-103, "Unexpected Error", "An error occurred when connecting to the server.", key);
            }
        }
    }
}
