/*
 * Exercises the API builder the way the screens call it. The cases are a GET with a query
 * parameter, multipart POSTs that change a film's favorite state, an HTTP error that reaches both
 * the shared and the request's own handler, and a download with progress. Every request completes
 * asynchronously, so each helper stores the reply in a one-element array and waits until it is
 * filled.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.APIService;
import com.example.movieclasses.Classes.FullFilmPage;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.Host;

/** The HTTP client as the screens call it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private static FullFilmPage loadFilm(String url) {
        // A one-element array lets the callback lambda write the body, since captured locals must
        // be effectively final.
        final String[] body = new String[1];
        new API.Builder("https://api.movies.example/api/v16/film").addParam("query", url)
                .setCallback(response -> body[0] = response).get();
        Host.idleUntil(() -> body[0] != null, 10000);
        // The reply wraps the page in a "message" field, which is read through
        // FullFilmPage.Response.
        return new Gson().fromJson(body[0], FullFilmPage.Response.class).message;
    }

    private static void postFavorite(FullFilmPage page, boolean delete) {
        final boolean[] done = new boolean[1];
        // The cast back to API.Builder lets the optional delete parameter be added after
        // setCallback.
        API.Builder builder = (API.Builder) new API.Builder("https://api.movies.example/api/v16/favorites")
                .addParam("url", page.getUrl())
                .addParam("title", page.getTitle())
                .setCallback(response -> done[0] = true);
        // The same request with delete set to "1" removes the favorite instead of adding it.
        if (delete)
            builder.addParam("delete", "1");
        builder.post();
        Host.idleUntil(() -> done[0], 10000);
    }

    @Test
    public void getSendsItsParamsToTheServer() {
        FullFilmPage page = loadFilm("f3");
        assertEquals("f3", page.getUrl());
        assertEquals("Ночной экспресс", page.getTitle());
    }

    @Test
    public void multipartPostsAddAndRemoveAFavorite() {
        FullFilmPage page = loadFilm("f2");
        // Starting from not-favorite, the add and the delete each flip the flag, and a fresh load
        // shows the server's value.
        assertFalse(page.getFavorite());
        postFavorite(page, false);
        assertTrue(loadFilm("f2").getFavorite());
        postFavorite(page, true);
        assertFalse(loadFilm("f2").getFavorite());
    }

    @Test
    public void httpErrorReachesSharedAndOwnErrorCallbacks() {
        final List<Integer> codes = new ArrayList<>();
        APIService.CallbackError shared = APIService.CallbackError;
        // Negating the code in the shared handler tells its entry apart from the request's own
        // entry in the same list.
        APIService.CallbackError = e -> codes.add(-e.networkResponse.statusCode);
        try {
            API.build("https://api.movies-service.example/api/v9/purchase")
                    .addParam("token", "signed-in")
                    .setCallbackError((VolleyError e) -> codes.add(e.networkResponse.statusCode))
                    .post();
            Host.idleUntil(() -> codes.size() == 2, 10000);
        } finally {
            // Restored in finally, so a failed wait does not leave the swapped handler in place
            // for later tests.
            APIService.CallbackError = shared;
        }
        // The order shows that the shared handler ran before the request's handler, and both got
        // 404.
        assertEquals(List.of(-404, 404), codes);
    }

    @Test
    public void downloadWritesTheFileWithProgress() throws Exception {
        // A temporary file gives the download a real path to write to.
        File file = File.createTempFile("app", ".apk");
        final List<Integer> percents = new ArrayList<>();
        final String[] done = new String[1];
        new API.Builder("https://api.movies.example/api/apk/download").addParam("type", "tv")
                .setPercentListener(percents::add)
                .setCallback(result -> done[0] = result)
                .download(file.getPath());
        Host.idleUntil(() -> done[0] != null, 10000);
        assertTrue(file.length() > 0);
        // Only the last reported percent is checked, and it must be 100; earlier values are not
        // examined.
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }
}
