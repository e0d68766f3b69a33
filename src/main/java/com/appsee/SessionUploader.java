/*
 * Sends session data to the server over HTTP POST with Apache HttpClient and returns the parsed
 * JSON reply. sendDeviceInfo gathers device, app, user, event and sensitive-view fields into one
 * JSON object for postJson, while uploadChunk frames a byte range as a multipart body through
 * postBytes and buildMultipartBody. Both paths end in post, which makes a fresh client per call
 * but reuses this instance's cookie store. post also records the in-flight request so abort can
 * cancel it, and shuts the client down afterwards. parseResponse turns an error field in the reply
 * into an exception.
 */
package com.appsee;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

class SessionUploader {
    /**
     * Static, so one value is shared by every instance; addDefaultHeaders sends it on every
     * request, even while it is empty.
     */
    protected static String extraHeader = "";
    /**
     * Static monitor shared by all instances; it guards request in setRequest and abort.
     */
    protected static Object lock = new Object();
    /**
     * Milliseconds, applied to both the connection timeout and the socket read timeout.
     */
    protected final int timeout = 60000;
    /**
     * The request currently being executed, or null; post sets it before execute and clears it in
     * closeConnection.
     */
    HttpRequestBase request = null;
    /**
     * Kept per instance so cookies set by one response are sent with later requests from the same
     * uploader.
     */
    private BasicCookieStore cookieStore = new BasicCookieStore();

    private JSONObject post(String url, HashMap<String, String> headers, HttpEntity postBody) throws Exception {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, this.timeout);
        HttpConnectionParams.setSoTimeout(httpParams, this.timeout);
        HttpPost httpPost = new HttpPost(url);
        // Set before the caller's headers, so a caller header with the same name replaces it,
        // because setHeader overwrites.
        httpPost.setHeader(FramePool.decodeString(""), ViewReporter.xorDecode(""));
        for (Map.Entry<String, String> headerKeyValue : headers.entrySet()) {
            httpPost.setHeader(headerKeyValue.getKey(), headerKeyValue.getValue());
        }
        // addHeader appends rather than replaces, so a name already set above would be sent twice.
        addDefaultHeaders(httpPost);
        httpPost.setEntity(postBody);
        // BasicResponseHandler returns the body as a string and throws for status codes of 300 and
        // above.
        BasicResponseHandler handler = new BasicResponseHandler();
        httpClient.setCookieStore(this.cookieStore);
        // Published before execute so that abort, called from another thread, can find and cancel
        // this request.
        setRequest(httpPost);
        String response;
        try {
            response = httpClient.execute(httpPost, handler);
        } catch (Exception e) {
            throw e;
        } catch (Throwable e2) {
            throw new Exception(FramePool.decodeString(""), e2);
        } finally {
            // Runs on success and failure alike, shutting the connection manager down and
            // resetting request to null, so a later abort finds nothing to cancel.
            closeConnection(null, httpClient);
        }
        // Outside the try, so a body that is not valid JSON fails here after the connection is
        // already closed.
        return parseResponse(response);
    }

    public JSONObject sendDeviceInfo(String appKey) throws Exception {
        String endPointUrl = String.format(ViewReporter.xorDecode(""), new Object[]{Appsee.serverHost});
        JSONObject sessionJson = new JSONObject();
        Dimension[] dimensions = DeviceInfo.getDimensionHelper().getSizes(true);
        Rotation appOrientation = DeviceInfo.getDimensionHelper().getOrientation();
        // getSizes(true) is read as portrait at index 0 and landscape at index 1.
        Dimension portraitDimensions = dimensions[0];
        Dimension landScapeDimensions = dimensions[1];
        sessionJson.put(FramePool.decodeString(""), DeviceInfo.getOsVersion());
        sessionJson.put(ViewReporter.xorDecode(""), DeviceInfo.getModel());
        sessionJson.put(FramePool.decodeString(""), DeviceInfo.getManufacturer());
        sessionJson.put(ViewReporter.xorDecode(""), DeviceInfo.getVersionName());
        sessionJson.put(FramePool.decodeString(""), DeviceInfo.getVersionCode());
        sessionJson.put(ViewReporter.xorDecode(""), DeviceInfo.getPackageName());
        sessionJson.put(FramePool.decodeString(""), DeviceInfo.getLocaleString());
        sessionJson.put(ViewReporter.xorDecode(""), DeviceInfo.getDeviceType().ordinal());
        sessionJson.put(FramePool.decodeString(""), landScapeDimensions.getWidth());
        sessionJson.put(ViewReporter.xorDecode(""), landScapeDimensions.getHeight());
        sessionJson.put(FramePool.decodeString(""), FileNameUtils.formatDate(new Date()));
        sessionJson.put(ViewReporter.xorDecode(""), appKey);
        // The user id is optional and its key is only written when a value exists.
        Object userID = EventRecorder.getUserId();
        if (userID != null) {
            sessionJson.put(FramePool.decodeString(""), userID);
        }
        sessionJson.put(ViewReporter.xorDecode(""), DeviceInfo.getCountry());
        sessionJson.put(FramePool.decodeString(""), DeviceInfo.getTimeZone());
        sessionJson.put(ViewReporter.xorDecode(""), portraitDimensions.getHeight());
        sessionJson.put(FramePool.decodeString(""), portraitDimensions.getWidth());
        sessionJson.put(ViewReporter.xorDecode(""), DeviceInfo.getCarrier());
        sessionJson.put(FramePool.decodeString(""), DeviceInfo.getDensity());
        sessionJson.put(ViewReporter.xorDecode(""), DeviceInfo.getSdkVersion());
        sessionJson.put(FramePool.decodeString(""), DeviceInfo.getAndroidId());
        sessionJson.put(ViewReporter.xorDecode(""), appOrientation.ordinal());
        // Events and sensitive views are likewise only added when non-null; the view list is
        // converted to a JSONArray.
        JSONArray events = EventRecorder.getEvents();
        if (events != null) {
            sessionJson.put(FramePool.decodeString(""), events);
        }
        List<String> sensitiveViews = RecorderSelector.getSensitiveViews();
        if (sensitiveViews != null) {
            sessionJson.put(ViewReporter.xorDecode(""), new JSONArray(sensitiveViews));
        }
        sessionJson.put(FramePool.decodeString(""), DeviceInfo.getNetworkType());
        // The whole payload is logged at level 1 before it is posted.
        AppseeLog.log(1, ViewReporter.xorDecode(""), sessionJson.toString());
        return postJson(endPointUrl, sessionJson);
    }

    /**
     * Builds one part per params entry, then a file part header naming fileName, then the first
     * length bytes of data, then a closing trailer carrying boundaryId. length must not exceed
     * data.length or the copy throws. Example: a 300-byte header, length 1000 and a 40-byte
     * trailer give 1340 bytes, with data at offset 300 and the trailer at 1300.
     */
    protected byte[] buildMultipartBody(byte[] data, int length, String fileName, Map<String, String> params, String boundaryId) {
        // 550 is only an initial capacity; the builder grows as needed.
        StringBuilder multipartOutput = new StringBuilder(550);
        for (Map.Entry<String, String> objectWithSession : params.entrySet()) {
            multipartOutput.append(ViewReporter.xorDecode("")).append(boundaryId).append(FramePool.decodeString("")).append(ViewReporter.xorDecode("")).append(objectWithSession.getKey()).append(FramePool.decodeString("")).append(objectWithSession.getValue()).append(ViewReporter.xorDecode(""));
        }
        StringBuilder append = multipartOutput.append(FramePool.decodeString("")).append(boundaryId).append(ViewReporter.xorDecode("")).append(FramePool.decodeString("")).append(fileName).append(ViewReporter.xorDecode("")).append(FramePool.decodeString(""));
        String multipartEnd = String.format(ViewReporter.xorDecode(""), new Object[]{boundaryId});
        byte[] multipartBytes = FileNameUtils.toBytes(append.toString());
        byte[] multipartTrailer = FileNameUtils.toBytes(multipartEnd);
        // Sized exactly for header, payload and trailer, so the three copies below fill it with no
        // gaps.
        byte[] finalResult = new byte[((multipartBytes.length + length) + multipartTrailer.length)];
        System.arraycopy(multipartBytes, 0, finalResult, 0, multipartBytes.length);
        System.arraycopy(data, 0, finalResult, multipartBytes.length, length);
        System.arraycopy(multipartTrailer, 0, finalResult, multipartBytes.length + length, multipartTrailer.length);
        return finalResult;
    }

    /**
     * appKey and the two indexes go into the body as form fields, with the indexes as decimal
     * strings; sessionId becomes the file name of the data part.
     */
    public JSONObject uploadChunk(byte[] data, int length, String appKey, String sessionId, long startIndex, long endIndex) throws Exception {
        String endPointUrl = String.format(FramePool.decodeString(""), new Object[]{Appsee.serverHost});
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put(ViewReporter.xorDecode(""), appKey);
        uriParams.put(FramePool.decodeString(""), Long.toString(startIndex));
        uriParams.put(ViewReporter.xorDecode(""), Long.toString(endIndex));
        return postBytes(endPointUrl, data, length, sessionId, uriParams);
    }

    protected JSONObject postBytes(String url, byte[] data, int length, String fileName, Map<String, String> params) throws Exception {
        // A new random UUID per request keeps the boundary unique and unlikely to occur inside the
        // payload bytes.
        String boundaryId = String.format(ViewReporter.xorDecode(""), new Object[]{UUID.randomUUID().toString().replace(FramePool.decodeString(""), "")});
        byte[] buffer = buildMultipartBody(data, length, fileName, params, boundaryId);
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ViewReporter.xorDecode(""), String.format(FramePool.decodeString(""), new Object[]{boundaryId}));
        // The length header carries buffer.length, the full framed body size, not the raw payload
        // length.
        headers.put(ViewReporter.xorDecode(""), Integer.toString(buffer.length));
        return post(url, headers, new ByteArrayEntity(buffer));
    }

    protected JSONObject postJson(String url, JSONObject jsonObject) throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(FramePool.decodeString(""), ViewReporter.xorDecode(""));
        // The JSON text is encoded with the charset named by the second argument.
        StringEntity stringEntity = new StringEntity(jsonObject.toString(), FramePool.decodeString(""));
        return post(url, headers, stringEntity);
    }

    /**
     * optString falls back to null when the error key is absent, so only a reply carrying that key
     * becomes an Exception with its text as the message.
     */
    protected JSONObject parseResponse(String response) throws Exception {
        JSONObject jResponse = new JSONObject(response);
        String exceptionMessage = jResponse.optString(FramePool.decodeString(""), null);
        if (exceptionMessage != null) {
            throw new Exception(exceptionMessage);
        }
        return jResponse;
    }

    /**
     * Adds server URL, client id, SDK version, a fixed value and extraHeader to every request.
     */
    private void addDefaultHeaders(HttpRequestBase targetRequest) {
        targetRequest.addHeader(ViewReporter.xorDecode(""), SettingsManager.getInstance().getServerUrl());
        targetRequest.addHeader(FramePool.decodeString(""), SettingsManager.getInstance().getClientId());
        targetRequest.addHeader(ViewReporter.xorDecode(""), Appsee.sdkVersion);
        targetRequest.addHeader(FramePool.decodeString(""), ViewReporter.xorDecode(""));
        targetRequest.addHeader(FramePool.decodeString(""), extraHeader);
        // The session header is added only once the current session has a non-empty id, and its
        // value is encoded first.
        if (!FileNameUtils.isNullOrEmpty(CurrentSession.getInstance().getSessionId())) {
            targetRequest.addHeader(ViewReporter.xorDecode(""), FileNameUtils.encodeHeaderValue(CurrentSession.getInstance().getSessionId()));
        }
    }

    /**
     * post passes null, so besides shutting the client down this clears request.
     */
    private void closeConnection(HttpRequestBase targetRequest, DefaultHttpClient client) {
        client.getConnectionManager().shutdown();
        setRequest(targetRequest);
    }

    /**
     * The lock stays held while AbortTask runs on its own thread and is joined, so a concurrent
     * setRequest from post waits until the abort finishes. An interrupt while joining is logged,
     * not rethrown.
     */
    public void abort() {
        synchronized (lock) {
            if (this.request != null) {
                // Skips requests that are already aborted so abort is not repeated.
                if (!this.request.isAborted()) {
                    // abort on a separate thread and wait for it to finish
                    Thread thread = new Thread(new AbortTask(this), FramePool.decodeString(""));
                    try {
                        thread.start();
                        thread.join();
                    } catch (InterruptedException e) {
                        ErrorLogger.logErrorReport(e, ViewReporter.xorDecode(""));
                    }
                }
            }
        }
    }

    /**
     * Writes request under the same lock abort reads it with, so abort sees either the live
     * request or null.
     */
    private void setRequest(HttpRequestBase targetRequest) {
        synchronized (lock) {
            this.request = targetRequest;
        }
    }
}
