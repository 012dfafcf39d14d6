/*
 * Checks RequestServer against a local AppServer that is started before each test and stopped
 * after it. Each test gets a fresh token from newToken. The call helper runs one request on
 * AsyncTask's thread pool and blocks until the result listener fires. One test covers both request
 * types: 1 sends a GET with the params in the query, and 0 sends a POST with a JSON body. The
 * other test shows that a refused token and an unreachable server both give a null result.
 */
package it.mahd.taxidriver.network;

import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.AsyncTask;

import com.binmobile.network.util.HttpParamsList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RequestServerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer app;
    private String token;

    @Before
    public void startServer() throws Exception {
        app = new AppServer().start();
        token = app.newToken();
    }

    @After
    public void stopServer() {
        app.stop();
    }

    /** Runs a request on the thread pool as the app does and returns its callback value ("null" for null). */
    private static String call(RequestServer request, String url) throws Exception {
        final String[] result = new String[1];
        // A null result is stored as the text "null" because result[0] == null is the sign that
        // waitFor is still waiting; without this mapping a null answer would never end the wait.
        request.setOnResultListener(r -> result[0] = r == null ? "null" : r);
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void getPutsParamsInTheQueryAndPostSendsTheJsonBody() throws Exception {
        // The arguments are type, headers, body and params, matching the later assertions on
        // headers and params. The ghiChu value has diacritics, spaces and '&', so its exact return
        // in get.params shows the query is encoded and decoded intact.
        String table = call(new RequestServer(1, HttpParamsList.putQuick("token", token), null,
                new HttpParamsList().put("model", "Vios").put("soghe", 4).put("ghiChu", "Chợ Bến Thành & co")), Url.layBangGiaTuyenTheoXe(context));
        assertEquals(2, new JSONObject(table).getJSONArray("Datas").length());
        AppServer.Request get = app.lastRequest("api/banggiatuyen");
        assertEquals("GET", get.method);
        assertEquals("Chợ Bến Thành & co", get.params.get("ghiChu"));
        assertEquals(token, get.headers.get("token"));

        // Type 0 with a JSON body gives a POST. The int 7 put into the params arrives as the text
        // "7".
        String price = call(new RequestServer(0, HttpParamsList.putQuick("token", token), "{\"distance\":\"5000\"}",
                HttpParamsList.putQuick("model", "Vios").put("idCuoc", 7)), Url.getPrice(context));
        assertEquals("Vios", new JSONObject(price).getJSONArray("prices").getJSONObject(0).getString("model"));
        AppServer.Request post = app.lastRequest("api/price");
        assertEquals("POST", post.method);
        assertEquals("{\"distance\":\"5000\"}", post.body);
        assertEquals("application/json; charset=utf-8", post.headers.get("content-type"));
        assertEquals("7", post.params.get("idCuoc"));
    }

    @Test
    public void aRefusedOrUnreachableServerGivesNull() throws Exception {
        assertEquals("null", call(new RequestServer(1, HttpParamsList.putQuick("token", "wrong"), null, null), Url.getConfig(context)));
        // With the server stopped, even a valid token gets no answer, and the callback still fires
        // with null.
        app.stop();
        assertEquals("null", call(new RequestServer(1, HttpParamsList.putQuick("token", token), null, null), Url.getConfig(context)));
        // Restarting keeps the @After stopServer call working on a running server.
        app = new AppServer().start();
    }
}
