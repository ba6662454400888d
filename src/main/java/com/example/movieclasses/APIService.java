/*
 * Builds and sends HTTP requests for the app through a fluent Builder: a caller gets one from
 * build(url), adds parameters, files, a tag and callbacks, then ends the chain with one of get,
 * post, put, delete or download. Each of those wraps the builder's state in a request object,
 * passes it to addToRequestQueue with the tag, and records that tag in the shared static lasttag.
 * On success, the body goes to the builder's Callback; get and post first decrypt it when the
 * response headers carry "Crypt". On failure, the shared static CallbackError runs first when
 * showError is set, then the builder's own error callback. download and post also report progress
 * to the PercentListener as a whole-number percentage.
 */
package com.example.movieclasses;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.DownloadRequest;
import com.android.volley.request.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class APIService {
    /**
     * Shared by every builder and overwritten by each request method after its request is queued,
     * so it holds the tag of the most recently started request.
     */
    protected static String lasttag = "";
    public static void Stop(String tag){
    }

    /**
     * Receives progress from download and post, already reduced to the range 0 to 100 by their
     * progress listeners.
     */
    public interface PercentListener
    {

        public void OnChange(int percent);
    }
    public interface DownloadCallback
    {
        public void exec(byte[] result);
    }
    /**
     * Receives the response body as a string; for get and post this is the decrypted text when the
     * response carried a Crypt header.
     */
    public interface Callback
    {
        public void exec(String result);
    }

    /**
     * The global failure hook: request methods call it before the builder's own error callback
     * whenever showError is true. It starts as a no-op and can be reassigned. The field shares its
     * name with the interface below; in APIService.CallbackError.exec(e), Java resolves the name
     * to this field, not to the type.
     */
    public static CallbackError CallbackError = new CallbackError()
    {

        @Override
        public void exec(VolleyError e) {

        }
    };
    public interface CallbackError
    {

        public void exec(VolleyError e);

    }
    /**
     * Each call returns an independent builder with its own parameter and file maps, already
     * seeded with identifier and device.
     */
    public static Builder build(String url)
    {
        return new Builder(url);
    }
    public static class Builder
    {
        protected String tag = "UNKNOW TAG";
        /**
         * An empty value means no User-agent header is sent; only get() reads this field.
         */
        protected String USEAGENT = "";
        /**
         * Static, so one value is shared by all builders. It is copied into the device parameter
         * when a builder is constructed, and it is read again as the DEVICE-TYPE header whenever
         * get or post builds its headers.
         */
        protected static String DEVICE_TYPE = "UNKNOWN";
        /**
         * The same map serves every request method: get, delete, download and post hand it out
         * through getParams, put turns it into a JSON body, and post also adds each entry as a
         * text/plain part.
         */
        protected Map<String, String> params = new HashMap<>();
        /**
         * Only post reads these entries, adding each one as a file part.
         */
        protected Map<String, String> files = new HashMap<>();
        protected String url;
        protected boolean showError = true;
        /**
         * These defaults do nothing, so a request can complete without calling any setter. The
         * setters accept null: a null callback or percentListener then throws inside its try block
         * and the exception is swallowed, while error is checked for null before use.
         */
        protected Callback callback = new Callback() {

            @Override
            public void exec(String result) {

            }
        };
        protected CallbackError error = new CallbackError()
        {

            @Override
            public void exec(VolleyError e) {

            }
        };
        protected PercentListener percentListener = new PercentListener()
        {

            @Override
            public void OnChange(int percent) {

            }
        };
        /**
         * Seeds identifier and device before any caller parameter is added, so addParam with
         * either key overrides them and removeIdentifiets drops both.
         */
        public Builder(String url)
        {
            this.url = url;
            params.put("identifier", getDeviceID());
            params.put("device", DEVICE_TYPE);

        }
        public Builder setTag(String tag)
        {
            this.tag = tag;
            return this;
        }
        /**
         * A duplicate key replaces the earlier value, since params is a HashMap.
         */
        public Builder addParam(String key, String val)
        {
            params.put(key,val);
            return this;
        }
        public Builder setUserAgent(String agent)
        {
            this.USEAGENT = agent;
            return this;
        }

        public Builder addFile(String key, String val)
        {
            files.put(key,val);
            return this;
        }
        public Builder setCallback(Callback callback)
        {
            this.callback = callback;
            return this;
        }
        public Builder setCallbackError(CallbackError error)
        {
            this.error = error;
            return this;
        }
        public Builder setPercentListener(PercentListener listener)
        {
            this.percentListener = listener;
            return this;
        }
        /**
         * When false, failures skip the shared static handler but still reach the builder's own
         * error callback.
         */
        public Builder setShowError(boolean show)
        {
            this.showError = show;
            return this;
        }
        /**
         * Sends a DELETE that supplies params through getParams. The response goes to callback
         * first and is logged afterwards, so an exception thrown by callback is printed and the
         * log line is skipped.
         */
        public void delete()
        {
            StringRequest r = new StringRequest(Request.Method.DELETE,url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try
                    {
                        callback.exec(response);
                        Log.d("API: ", response);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    if(showError)
                        APIService.CallbackError.exec(e);
                    if(error != null)
                        error.exec(e);
                }
            }){
                @Override
                protected Map<String, String> getParams()
                {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Only a JSON Content-Type header is sent for delete, unlike get and post,
                    // which also send CRYPT-KEY and DEVICE-TYPE.
                    headers.put("Content-Type","application/json; charset=utf-8");
                    return headers;
                }

            };
            addToRequestQueue( r,tag);
            lasttag = tag;
        }
        /**
         * Sends a PUT whose body is params serialized as one flat JSON object of strings; for
         * example, addParam("id","7") adds "id":"7" next to the identifier and device entries.
         */
        public void put()
        {
            StringRequest r = new StringRequest(Request.Method.PUT,url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try
                    {
                        callback.exec(response);
                        Log.d("API: ", response);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    if(showError)
                        APIService.CallbackError.exec(e);
                    if(error != null)
                        error.exec(e);
                }
            }){

                @Override
                public byte[] getBody() {
                    try {
                        JSONObject json = new JSONObject();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            json.put(entry.getKey(), entry.getValue());
                        }
                        // Any failure while building or encoding the JSON yields a null body
                        // instead of an exception.
                        return json.toString().getBytes("UTF-8");
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type","application/json; charset=utf-8");
                    return headers;
                }
            };
            addToRequestQueue( r,tag);
            lasttag = tag;
        }
        /**
         * Removes the two keys the constructor added; call it before the request method that is
         * meant to go without them.
         */
        public Builder removeIdentifiets()
        {
            params.remove("identifier");
            params.remove("device");
            return this;
        }
        /**
         * Sends a GET through StringRequstWithHeaders so the response headers are available. If
         * they contain a Crypt key, the body is passed through decrypt with Constants.CRYPT_KEY
         * before it reaches callback.
         */
        public void get()
        {
            StringRequstWithHeaders r = new StringRequstWithHeaders(url, new Response.Listener<VoleyCustomResponse>() {
                @Override
                public void onResponse(VoleyCustomResponse resp) {
                    try
                    {
                        String response = resp.response;
                        if(resp.headers.containsKey("Crypt"))
                        {
                            response = decrypt(Constants.CRYPT_KEY, response);
                        }
                        callback.exec(response);
                        Log.d("API: ", response);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    if(showError)
                        APIService.CallbackError.exec(e);
                    // Unlike the other request methods, get catches and ignores any exception
                    // thrown by the builder's own error callback.
                    try
                    {
                        if(error != null)
                            error.exec(e);
                    }catch (Exception err)
                    {

                    }
                }
            }){
                @Override
                protected Map<String, String> getParams()
                {

                    return params;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type","application/json; charset=utf-8");
                    // IS_TEST_ADS is a Boolean that is unboxed here, so it must not be null; true
                    // sends DEBUG and false sends RELEASE.
                    headers.put("CRYPT-KEY",Constants.IS_TEST_ADS ? "DEBUG" : "RELEASE");
                    headers.put("DEVICE-TYPE",DEVICE_TYPE);
                    // equals is called on USEAGENT, so setUserAgent must not receive null; an
                    // empty value, the default, leaves the header out.
                    if(!USEAGENT.equals(""))
                        headers.put("User-agent",USEAGENT);
                    return headers;
                }
            };
            addToRequestQueue(r,tag);
            lasttag = tag;
        }

        /**
         * Fetches url into the given path through DownloadRequest. callback receives the
         * listener's string result, and transfer progress is forwarded to percentListener.
         */
        public void download(final String path)
        {
            DownloadRequest r = new DownloadRequest(url, path, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try
                    {
                        callback.exec(response);
                        Log.d("API: ", response);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // networkResponse is null for failures that got no server reply, so it is
                    // logged only when present.
                    if(e.networkResponse != null)
                        Log.d("API: ",e.networkResponse.toString());
                    if(showError)
                        APIService.CallbackError.exec(e);
                    if(error != null)
                        error.exec(e);
                }
            }){
                @Override
                protected Map<String, String> getParams()
                {
                    return params;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type","application/json; charset=utf-8");
                    return headers;
                }
            };
            addToRequestQueue(r,tag);
            r.setOnProgressListener(new Response.ProgressListener() {
                @Override
                public void onProgress(long transferredBytes, long totalSize) {
                    // The percentage comes from a float ratio: 512 of 1024 bytes gives 0.5 * 100 =
                    // 50. A total of 0 gives NaN or infinity, which the int cast and the checks
                    // below turn into 0. Any value above 100 is also reported as 0, not capped at
                    // 100.
                    int percent =(int)(((float)transferredBytes/ (float)totalSize) * 100);
                    if(percent < 0)
                        percent = 0;
                    if(percent > 100)
                        percent = 0;
                    try
                    {
                        percentListener.OnChange(percent);
                    }catch (Exception e)
                    {

                    }
                }
            });
            lasttag = tag;
        }
        /**
         * Sends a multipart POST in which every param becomes a text/plain part and every files
         * entry becomes a file part. The response is decrypted as in get when it carries a Crypt
         * header.
         */
        public void post()
        {
            SimpleMultiPartRequestWithHeaders r = new SimpleMultiPartRequestWithHeaders(Request.Method.POST, url, new Response.Listener<VoleyCustomResponse>() {
                @Override
                public void onResponse(VoleyCustomResponse resp) {
                    try
                    {
                        String response = resp.response;
                        if(resp.headers.containsKey("Crypt"))
                        {
                            response = decrypt(Constants.CRYPT_KEY, response);
                        }
                        callback.exec(response);
                        Log.d("API: ", response);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    if(e.networkResponse != null)
                        Log.d("API: ",e.networkResponse.toString());
                    if(showError)
                        APIService.CallbackError.exec(e);
                    if(error != null)
                        error.exec(e);
                }
            }){
                @Override
                protected Map<String, String> getParams()
                {
                    return params;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type","application/json; charset=utf-8");
                    headers.put("CRYPT-KEY",Constants.IS_TEST_ADS ? "DEBUG" : "RELEASE");
                    headers.put("DEVICE-TYPE",DEVICE_TYPE);
                    return headers;
                }
            };
            // Parts are copied from the maps at this point, so builder changes made after post()
            // do not reach them.
            for(String key : params.keySet())
            {
                r.addMultipartParam(key,"text/plain", params.get(key));
            }
            for(String key : files.keySet())
            {
                r.addFile(key,files.get(key));
            }
            addToRequestQueue(r,tag);
            r.setOnProgressListener(new Response.ProgressListener() {
                @Override
                public void onProgress(long transferredBytes, long totalSize) {
                    int percent =(int)(((float)transferredBytes/ (float)totalSize) * 100);
                    if(percent < 0)
                        percent = 0;
                    if(percent > 100)
                        percent = 0;
                    try
                    {
                        percentListener.OnChange(percent);
                    }catch (Exception e)
                    {

                    }
                }
            });
            lasttag = tag;
        }
        /**
         * Every request method passes its finished request and the builder's tag here, before it
         * sets lasttag.
         */
        protected <T> void addToRequestQueue(Request<T> req, String tag)
        {
        }
        /**
         * Read once per builder, in the constructor, to seed the identifier parameter.
         */
        protected String getDeviceID()
        {
            return "";
        }
        /**
         * get and post call this with Constants.CRYPT_KEY when the response has a Crypt header;
         * the result replaces the body that is given to callback.
         */
        protected String decrypt(byte[] key, String val)
        {
            return val;
        }
    }

}
