/*
 * Runs one API call on a background thread and hands the parsed result to a handler on the UI
 * thread. doInBackground builds the URL and signed POST body from an APIModel and posts it. For
 * cacheable models it saves the body under a name derived from the user and the request, and on
 * failure it falls back to that file. onPostExecute parses the JSON with Gson into modelClass and
 * calls the handler's network-error, cache-hit, API-error or success method. setForceCache must be
 * called before execute to skip the network and read only the cache.
 */
package com.telmerio.telmerio.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.service.request.models.APIModel;
import com.telmerio.telmerio.service.response.models.BaseModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class APIService<T extends BaseModel> extends AsyncTask<APIModel, Void, ServiceResponse> {

    /**
     * Names of the authentication fields that getCompletePostData adds to every POST body.
     */
    private static final String REQUEST_USER_TOKEN = "user_token";
    private static final String REQUEST_API_USER = "api_user";
    private static final String REQUEST_DEVICE_ID = "device_id";
    private static final String REQUEST_TOKEN = "request_token";

    private Preferences preferences;
    public boolean forceCache = false;

    private ServiceResponseHandler<T> handler;
    private String API_KEY;
    private String API_USER;
    private String API_BASE_URL;
    private Class<T> modelClass;
    private File cacheDir;

    /**
     * Leaves handler and modelClass null, so onPostExecute does nothing; this form suits calling
     * the URL, token and cache methods directly.
     */
    public APIService(Context context) {
        cacheDir = new File(context.getCacheDir(), "cache");
        API_BASE_URL = context.getString(R.string.TELMERIO_API_BASE_URL);
        API_KEY = context.getString(R.string.TELMERIO_API_KEY);
        API_USER = context.getString(R.string.TELMERIO_API_USER);
        preferences = new Preferences(context);
    }

    public APIService(Context context, Class<T> sampleClass, ServiceResponseHandler<T> handler) {
        cacheDir = new File(context.getCacheDir(), "cache");
        API_BASE_URL = context.getString(R.string.TELMERIO_API_BASE_URL);
        API_KEY = context.getString(R.string.TELMERIO_API_KEY);
        API_USER = context.getString(R.string.TELMERIO_API_USER);
        preferences = new Preferences(context);
        this.modelClass = sampleClass;
        this.handler = handler;
    }

    public void setForceCache() {
        forceCache = true;
    }

    /**
     * Appends each query pair as name=value& with only the value URL-encoded as UTF-8, so a
     * trailing & remains. Every %2C in the result is then turned back into a comma: the values
     * ids="1,2" and q="a b" give "?ids=1,2&q=a+b&". With no query pairs the URL is the base plus
     * the action only.
     */
    public String getAbsoluteUrl(APIModel apiData) {
        String absolute = API_BASE_URL + apiData.getActionUrl();
        if (apiData.getQueryStringData() != null && apiData.getQueryStringData().size() != 0) {
            StringBuilder separatedQueryParams = new StringBuilder(absolute);
            separatedQueryParams.append("?");
            for (NameValuePair pair : apiData.getQueryStringData()) {
                try {
                    separatedQueryParams.append(String.format("%s=%s&", pair.getName(), URLEncoder.encode(pair.getValue(), "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            absolute = separatedQueryParams.toString().replace("%2C", ",");
        }
        return absolute;
    }

    /**
     * Computes HMAC-SHA256 keyed with API_KEY over pre, with both turned to bytes in the default
     * charset, then returns it as lower-case hex. It returns null if the MAC can't be set up. The
     * same function signs requests and names cache files.
     */
    public String getRequestToken(String pre) {
        try {
            Mac sha256HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(API_KEY.getBytes(), "HmacSHA256");
            sha256HMAC.init(secret_key);
            byte[] bytes = sha256HMAC.doFinal(pre.getBytes());
            return StringHelpers.bytesToHexString(bytes).toLowerCase();
        } catch (InvalidKeyException e) {
            Log.d(StringHelpers.getLogTag(this), "Invalid HMAC Key in getRequestToken.. this should never happen");
        } catch (NoSuchAlgorithmException e) {
            Log.d(StringHelpers.getLogTag(this), "No such algorithm in getRequestToken.. this should never happen");
        }
        return null;
    }

    public List<NameValuePair> getCompletePostData(APIModel apiData) {
        // The token signs the full URL, query string included, not the post body, so a change to
        // how the query string is built changes every token and every cache name.
        String url = getAbsoluteUrl(apiData);
        List<NameValuePair> pairs = apiData.getPostData();
        if (pairs == null) {
            pairs = new ArrayList<>();
        }
        // The auth fields are added to the list that getPostData returned; the user token is sent
        // only while a user is logged in.
        pairs.add(new BasicNameValuePair(REQUEST_API_USER, API_USER));
        pairs.add(new BasicNameValuePair(REQUEST_TOKEN, getRequestToken(url)));
        pairs.add(new BasicNameValuePair(REQUEST_DEVICE_ID, preferences.getInstallId()));
        if (preferences.isUserLoggedIn()) {
            pairs.add(new BasicNameValuePair(REQUEST_USER_TOKEN, preferences.getUserToken()));
        }
        return pairs;
    }

    /**
     * There are three paths. forceCache reads only the cache and throws for models that can't be
     * cached. A completed POST returns the trimmed body and rewrites the cache. Any exception,
     * a server error (5xx) among them, returns the cache file's text when there is a cache file,
     * or else whatever body was read (often "") as a network error.
     */
    public ServiceResponse getServiceResponse(APIModel apiData, boolean forceCache) {
        String responseBody = "";

        // Creates the cache folder before either path can read or write it.
        cacheDir.mkdirs();
        ServiceResponse ret = null;

        if (forceCache) {
            if (apiData.isCachable()) {
                // Cache-only read with no network call. A missing file gives "", which
                // onPostExecute parses to null and reports as a network error.
                ret = new ServiceResponse(getCacheFileString(apiData), false);
            } else {
                throw new RuntimeException("model is not cacheable");
            }
        } else {
            HttpClient httpclient = null;
            try {
                String url = getAbsoluteUrl(apiData);
                Log.d("Telmerio API_SERVICE", "making call to: " + url);

                // Both limits are 10000 ms, so a dead host fails after about 10 s and a stalled
                // response fails after 10 s without data.
                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                // A new client is made for each call and shut down in the finally block.
                httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(url);

                httpPost.setEntity(new UrlEncodedFormEntity(getCompletePostData(apiData)));
                HttpResponse response = httpclient.execute(httpPost);
                final HttpEntity responseEntity = response.getEntity();
                // A server error page is neither cached nor parsed: it is answered as a network
                // error, from the cache where there is one.
                if (response.getStatusLine().getStatusCode() >= 500) {
                    throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
                }
                // The body is cached untrimmed but returned trimmed once the request completes.
                responseBody = EntityUtils.toString(responseEntity);

                if (apiData.isCachable()) {
                    String filename = getCachefilename(apiData);
                    File file = new File(cacheDir, filename);

                    // Overwrites any earlier cache file for the same request; the writer uses the
                    // default charset, which getCacheFileString also reads with.
                    FileOutputStream fOut = new FileOutputStream(file);
                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                    try {
                        myOutWriter.write(responseBody);

                        myOutWriter.flush();
                    } finally {
                        myOutWriter.close();
                        fOut.close();
                    }
                }

            } catch (Exception e) {
                // Catches every failure above: timeouts, I/O errors, the 5xx IOException and a
                // failed cache write. A cache-write failure comes after responseBody was read, so
                // the fallback still prefers the cache file when one exists.
                Log.d("ANDRO_ASYNC_ERROR", "Error is " + e.toString());
                if (apiData.isCachable() && cacheFileExists(apiData)) {
                    ret = new ServiceResponse(getCacheFileString(apiData), true);
                } else {
                    ret = new ServiceResponse(true, responseBody);
                }
                // Returning from inside the try still runs the finally block, so the client is
                // shut down on this path too.
                return ret;
            } finally {
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            // Reached only after a completed POST. A 4xx or other non-5xx body is passed on as a
            // normal response for the parser to handle.
            ret = new ServiceResponse(false, responseBody.trim());
        }
        return ret;
    }

    @Override
    protected ServiceResponse doInBackground(APIModel... params) {
        // Only the first model is used; any further arguments to execute are ignored.
        APIModel apiModel = params[0];
        return getServiceResponse(apiModel, forceCache);
    }

    @Override
    protected void onPostExecute(ServiceResponse serviceResponse) {
        super.onPostExecute(serviceResponse);
        // Runs on the UI thread. A response with hasCachedResponse set goes to onCacheHit first
        // and is then parsed like a fresh body, so the handler can get onCacheHit followed by
        // onSuccess or onAPIError.
        if (handler != null) {
            try {
                if (serviceResponse.networkError && !serviceResponse.hasCachedResponse) {
                    handler.onNetworkError();
                } else {
                    if (serviceResponse.hasCachedResponse) {
                        handler.onCacheHit();
                    }
                    Gson gson = new Gson();
                    // For an empty body, such as an unreadable cache file, Gson returns null. That
                    // is answered as a network error, so the handler still finishes.
                    T model = gson.fromJson(serviceResponse.responseBody, modelClass);
                    if (model == null) {
                        handler.onNetworkError();
                    } else if (model.hasErrors()) {
                        handler.onAPIError(model.error);
                    } else {
                        handler.onSuccess(model);
                    }
                }

            } catch (JsonSyntaxException e) {
                // Malformed JSON becomes an API error with a fixed message. Any other exception,
                // including one thrown by a handler callback, is logged and dropped, so no further
                // callback follows.
                handler.onAPIError("Failed to parse server response");
            } catch (Exception e) {
                Log.d("TELMERIO API", "Error is " + e.toString());
            }
        }
    }

    public boolean cacheFileExists(APIModel apiModel) {
        // Uses the same name as the write in getServiceResponse, so it tells whether this exact
        // request was cached for the current user.
        cacheDir.mkdirs();
        String filename = getCachefilename(apiModel);
        File file = new File(cacheDir, filename);
        return file.exists();
    }

    /**
     * Returns "" if the file is missing or can't be read; the reader is closed either way. A newline is appended to every line, so
     * CRLF becomes LF and the text always ends with "\n".
     */
    public String getCacheFileString(APIModel apiModel) {
        cacheDir.mkdirs();
        String filename = getCachefilename(apiModel);
        File file = new File(cacheDir, filename);
        String thestring = "";
        if (file.exists()) {
            try {
                StringBuilder builder = new StringBuilder();
                FileInputStream fIn = new FileInputStream(file);
                // Reads with the default charset, matching the writer.
                BufferedReader reader = new BufferedReader(new InputStreamReader(fIn));

                try {
                    String aDataRow = "";
                    while ((aDataRow = reader.readLine()) != null) {
                        builder.append(aDataRow).append("\n");
                    }
                } finally {
                    reader.close();
                    fIn.close();
                }
                thestring = builder.toString();
            } catch (Exception e) {
                Log.d("ANDRO_ASYNC_ERROR", "Error is " + e.toString());
            }
        }
        return thestring;
    }

    /**
     * The cache name is the HMAC of the user id, the full URL and the sorted name=value post
     * pairs, so {a=1, b=2} and {a=2, b=1} map to different files.
     */
    public String getCachefilename(APIModel apiData) {
        StringBuilder cacheKey = new StringBuilder();
        // The user id comes first, so two users on one device get separate files for the same
        // request. Post pairs are sorted, so [b=2, a=1] and [a=1, b=2] give the same name.
        cacheKey.append(preferences.getUserId());
        cacheKey.append(getAbsoluteUrl(apiData));
        if (apiData.getPostData() != null) {
            List<String> vals = new ArrayList<String>();
            for (NameValuePair pair : apiData.getPostData()) {
                vals.add(pair.getName() + "=" + pair.getValue());
            }
            Collections.sort(vals);
            for (String val : vals) {
                cacheKey.append(val);
            }
        }

        return getRequestToken(cacheKey.toString());
    }
}
