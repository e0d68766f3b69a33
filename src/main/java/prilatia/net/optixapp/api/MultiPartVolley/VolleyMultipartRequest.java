/*
 * Builds a multipart/form-data body for a Volley request and parses the reply as a JSON object.
 * Subclasses supply text fields through getParams() and file parts by overriding getByteData().
 * getBody() writes every text field first, then every file part, each opened by the boundary that
 * getBodyContentType() announces, and then writes the end boundary. The listener given at
 * construction receives the parsed object, while parse failures reach Volley's error listener as a
 * ParseError.
 */
package prilatia.net.optixapp.api.MultiPartVolley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Volley request sent as multipart/form-data: the text fields of getParams() and the files of
 * getByteData(). The response is read as a JSON object, like a JsonObjectRequest.
 */
public class VolleyMultipartRequest extends Request<JSONObject> {

    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    /**
     * Fixed for the life of the request, so the boundary in the Content-Type header and the one
     * written between parts always match; it is built from the creation time in milliseconds.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    /**
     * Receives the parsed JSON in deliverResponse; errors go to the error listener that the
     * Request superclass holds.
     */
    private final Response.Listener<JSONObject> listener;

    /**
     * The parameters the request was made with; subclasses pick their form fields from them.
     */
    protected final JSONObject givenParameters;

    public VolleyMultipartRequest(int method, String url, JSONObject givenParameters,
                                  Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.givenParameters = givenParameters;
    }

    /**
     * The file parts, by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // For a field "name" with value "Ana" this writes "--" plus the boundary, the
            // Content-Disposition line naming the field, an empty line, then "Ana" and a line end;
            // the empty line separates a part's headers from its content.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    dos.writeBytes(LINE_END);
                    // The value is encoded as UTF-8 bytes, while the boundary and header lines go
                    // through writeBytes, which writes one byte per char.
                    dos.write(entry.getValue().getBytes("UTF-8"));
                    dos.writeBytes(LINE_END);
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    // A null or blank type leaves the Content-Type line out of that part.
                    if (part.getType() != null && !part.getType().trim().isEmpty()) {
                        dos.writeBytes("Content-Type: " + part.getType() + LINE_END);
                    }
                    dos.writeBytes(LINE_END);
                    dos.write(part.getContent());
                    dos.writeBytes(LINE_END);
                }
            }

            // The closing boundary ends with two extra hyphens, which marks the end of the
            // multipart body.
            dos.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, and falls back to UTF-8 when
            // they name none.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unknown charset and a body that isn't a JSON object both become a ParseError for
            // the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    /**
     * One file of the form: its name, bytes and MIME type.
     */
    public static class DataPart {
        /**
         * The content array is stored as given, not copied.
         */
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
