/*
 * Static HTTP helpers built on OkHttp 2 for the request operators. JSON-style calls go through the
 * performCall overloads, which turn a map, an object or a ready string into a body and pick the
 * HTTP method. Multipart uploads go through postMultipart, updateMultipart and the postImage
 * helpers. Every request method ends in communicateServer, which adds the bearer token, runs the
 * call synchronously and wraps the status and body in an InternetResponse, turning any thrown
 * failure into code 500. Each call builds its own client and nothing is shared; because the call
 * blocks, callers must run off the Android main thread.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import com.milera.huawo.ext.SimpleGson;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class InternetUtil {
    /**
     * Method names for performCall's callType. They are compared by identity, so pass these
     * constants themselves.
     */
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PATCH = "PATCH";
    public static final String DELETE = "DELETE";
    public static final String PUT = "PUT";
    public static final MediaType JSON
            = MediaType.parse("Application/json; Charset=utf-8");
    /**
     * Prefix of the Authorization header value; a token "abc" is sent as "bearer abc".
     */
    public static final String TOKEN_TYPE = "bearer ";

    private static class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Response response = chain.proceed(request);

            return response;
        }
    }

    public interface OnResponseListener {
        void onResponse(int responseCode, String responseString);
    }

    /**
     * Guesses a MIME type from the file name's extension using the platform FileNameMap. A path
     * ending in .jpg usually gives image/jpeg, and an unknown extension gives null.
     */
    public static String getFileMimeType(String fileUrl) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor("file://" + fileUrl);
        return type;
    }

    /**
     * Uploads one file under the form field "file" with a guessed MIME type. Each top-level key of
     * jsonData becomes a text field, except a key named "file".
     */
    public static InternetResponse postImageWithJSON(String requestURL, String filePath, String jsonData, String token) {
        ArrayList<FileNameType> typeList = new ArrayList<>();
        typeList.add(new FileNameType("file", filePath, getFileMimeType(filePath)));
        InternetResponse response = postMultipart(requestURL, token, jsonData, typeList);
        return response;
    }

    /**
     * The argument string "file" is not a JSON object, so parsing fails in getMultipartRequestBody
     * and only the file part is sent.
     */
    public static InternetResponse postImage(String requestURL, String filePath, String token) {
        ArrayList<FileNameType> typeList = new ArrayList<>();
        typeList.add(new FileNameType("file", filePath, getFileMimeType(filePath)));
        InternetResponse response = postMultipart(requestURL, token, "file", typeList);
        return response;
    }


    /**
     * Sends a string map as a JSON object body with no token; {q=1} becomes {"q":"1"}. Any
     * exception becomes code 500 with a null body.
     */
    public static InternetResponse performCall(String requestURL, HashMap<String, String> postDataParams, String calltype) {
        InternetResponse ret;
        try {
            ret = performCall(requestURL, getPostDataString(postDataParams), calltype);
        } catch (Exception e) {
            e.printStackTrace();
            ret = new InternetResponse(500, null);
        }
        return ret;
    }

    /**
     * Serializes the object with the shared SimpleGson instance and sends it with no token. A
     * String argument picks the String overload instead, because Java chooses the most specific
     * parameter type.
     */
    public static InternetResponse performCall(String requestURL, Object postDataParams, String calltype) {
        InternetResponse ret;
        try {
            ret = performCall(requestURL, SimpleGson.getSimpleGson().toJson(postDataParams), calltype);
        } catch (Exception e) {
            e.printStackTrace();
            ret = new InternetResponse(500, null);
        }
        return ret;
    }

    public static InternetResponse performCall(String requestURL, String argumentString, String callType) {
        return performCall(requestURL, argumentString, null, callType);


    }

    /**
     * Each call gets a fresh client with 10-second connect, read and write timeouts, and the
     * request runs synchronously on the calling thread.
     */
    private static InternetResponse communicateServer(Request.Builder builder, String token) {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
        client.setWriteTimeout(10, TimeUnit.SECONDS);
        client.networkInterceptors().add(new LoggingInterceptor());
        Request request;
        // The header is added only for a non-empty token, so null and "" both send a request
        // without authorization.
        if (token != null && token.length() != 0) {
            request = builder.addHeader("Authorization", TOKEN_TYPE + token).build();
        } else {
            request = builder.build();
        }
        InternetResponse internetResponse;
        try {
            // Any HTTP status, including 4xx and 5xx, arrives here with its body read fully into a
            // string. The OkHttp Response is kept, but its body has already been consumed.
            Response response = client.newCall(request).execute();
            internetResponse = new InternetResponse(response.code(), response.body().string(), response);
        } catch (Exception e) {
            internetResponse = new InternetResponse(500, e.getMessage());
        }
        return internetResponse;
    }

    /**
     * Builds a form-data body with one part per file, then one text part per top-level key of
     * argumentString. For a file field "file" and {"file":"x","title":"t"}, the parts are the file
     * and title=t; the "file" key is skipped because a file part already uses that name.
     */
    private static RequestBody getMultipartRequestBody(String argumentString, ArrayList<FileNameType> fileNameTypes) {
        MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
        ArrayList<String> fileNames = new ArrayList<>();
        for (FileNameType fileType : fileNameTypes) {
            // getFileName returns the path given to FileNameType; only the base name of that path
            // is sent as the part's filename.
            File file = new File(fileType.getFileName());
            multipartBuilder = multipartBuilder
                    .addFormDataPart(fileType.getFieldName(), file.getName(),
                            RequestBody.create(MediaType.parse(fileType.getFileType()), file));
            fileNames.add(fileType.getFieldName());
        }
        // A null argumentString adds no text fields. If parsing or reading a value throws, no more
        // text fields are added, but the parts already added stay in the body.
        if (argumentString != null) {
            try {
                JSONObject json = new JSONObject(argumentString);
                Iterator<String> keyIterator = json.keys();
                while (keyIterator.hasNext()) {
                    String fieldName = keyIterator.next();
                    if (!fileNames.contains(fieldName)) {
                        multipartBuilder.addFormDataPart(fieldName, json.getString(fieldName));
                    }
                }
            } catch (Exception e) {
            }
        }
        RequestBody body = multipartBuilder.build();
        return body;

    }

    public static InternetResponse postMultipart(String requestURL, String token, String argumentString, ArrayList<FileNameType> fileNameTypes) {
        Log.d("Request Multipart", requestURL);
        RequestBody requestBody = getMultipartRequestBody(argumentString, fileNameTypes);
        Request.Builder builder = new Request.Builder()
                .url(requestURL)
                .post(requestBody);
        return communicateServer(builder, token);
    }

    public static InternetResponse updateMultipart(String requestURL, String token, String argumentString, ArrayList<FileNameType> fileNameTypes) {
        RequestBody requestBody = getMultipartRequestBody(argumentString, fileNameTypes);
        Request.Builder builder = new Request.Builder()
                .url(requestURL)
                .patch(requestBody);
        return communicateServer(builder, token);
    }

    /**
     * Sends argumentString as a JSON-typed body with the chosen method and an optional bearer
     * token. GET attaches no body. A callType that is none of the constants, or an equal string
     * that is a different instance, leaves the builder's default GET.
     */
    public static InternetResponse performCall(String requestURL, String argumentString, String token, String callType) {
        Log.d("Request", requestURL + " " + requestURL + " " + callType);
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, argumentString);
        Request.Builder builder = new Request.Builder()
                .url(requestURL);

        if (callType == POST) builder = builder.post(body);
        else if (callType == GET)
            ;
        else if (callType == PATCH) builder = builder.patch(body);
        else if (callType == DELETE) builder = builder.delete(body);
        else if (callType == PUT) builder = builder.put(body);
        return communicateServer(builder, token);
    }


    /**
     * Builds a JSON object from the map and returns its text; key order follows the HashMap and is
     * not fixed.
     */
    private static String getPostDataString(HashMap<String, String> params) throws Exception {
        return new JSONObject(params).toString();
    }

    /**
     * Holds the status code and body text, plus the OkHttp Response when one was received.
     * Instances created here after a failure carry code 500 and a null OkHttp Response.
     */
    public static class InternetResponse {
        private int responseCode;
        private String responseString;
        private Response okHttpResponse;

        public InternetResponse(int responseCode, String responseString) {
            setResponseCode(responseCode);
            setResponseString(responseString);
            this.okHttpResponse = null;
        }

        public InternetResponse(int responseCode, String responseString, Response okHttpResponse) {
            setResponseCode(responseCode);
            setResponseString(responseString);
            this.okHttpResponse = okHttpResponse;
        }


        public Response getOkHttpResponse() {
            return okHttpResponse;
        }

        public void setOkHttpResponse(Response okHttpResponse) {
            this.okHttpResponse = okHttpResponse;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public void setResponseString(String responseString) {
            this.responseString = responseString;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getResponseString() {
            return responseString;
        }

        /**
         * Returns null when the body is null or is not a JSON object, such as a JSON array or
         * plain text.
         */
        public JSONObject getResponseJSON() {
            JSONObject obj = null;

            try {
                obj = new JSONObject(responseString);
            } catch (Exception e) {

            }

            return obj;
        }


    }

    /**
     * One file part for a multipart body: the form field name, the file path and the MIME type
     * passed to MediaType.parse.
     */
    public static class FileNameType {
        private String fileNaem;
        private String fileType;
        private String fieldName;

        public FileNameType(String filedName, String fileName, String fileType) {
            this.setFieldName(filedName);
            this.setFileName(fileName);
            this.setFileType(fileType);
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getFileName() {
            return fileNaem;
        }

        public void setFileName(String fileName) {
            this.fileNaem = fileName;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }
    }
}
