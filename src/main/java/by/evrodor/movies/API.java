/*
 * Adapts the shared APIService request builder to this app: each Builder takes its device ID and
 * request queue from the App singleton and decrypts through PageKinogo with a fixed key. build
 * starts a request for a URL, and Stop cancels queued requests that carry a given tag.
 */
package by.evrodor.movies;

import com.android.volley.Request;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Constants;

public class API extends APIService
{

    public static class Builder extends APIService.Builder
    {
        static {
            // Runs once when Builder is first loaded, so every builder reports the device type
            // "tv".
            DEVICE_TYPE = "tv";
        }

        public Builder(String url) {
            super(url);
        }

        @Override
        protected String decrypt(byte[] bytes, final String device_id_header) {
            return PageKinogo.decrypt(Constants.CRYPT_KEY, device_id_header);
        }

        @Override
        protected String getDeviceID() {
            return App.getInstance().getDeviceId_2();
        }

        @Override
        protected <T> void addToRequestQueue(Request<T> req, String tag)
        {
            App.getInstance().addToRequestQueue(req, tag);
        }
    }

    public static Builder build(String url)
    {
        return new Builder(url);
    }

    public static void Stop(String tag)
    {
        App.getInstance().cancelPendingRequests(tag);
    }

}
