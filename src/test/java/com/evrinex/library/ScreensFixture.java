package com.evrinex.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.parsedObjects.UserDetails;
import com.evrinex.stubserver.StubServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * The backend stand-in on a free loopback port, with the app's config pointing at it, and a user
 * signed in through its login API; shared by the screens' tests.
 */
public class ScreensFixture {

    public final StubServer server;

    public ScreensFixture() throws Exception {
        server = StubServer.start(0);
        AppState2.setConfigJson(server.plist(false));
        AppState.setFlag(true);
    }

    public void stop() {
        server.stop();
        AppState2.defaultId = "-1";
    }

    /** Signs in as the seed user with that e-mail and password; returns the user's details. */
    public UserDetails signIn(String email, String password) throws Exception {
        JSONObject reply = api("login", new JSONObject().put("m", "s").put("e", email)
                .put("p", StubServer.md5(password)).toString());
        AppState2.defaultId = reply.getString("s");
        UserDetails user = new UserDetails();
        user.setUserId(reply.getString("uid"));
        user.setWhiteLabelUserId(reply.getString("uid"));
        user.setUserEmail(email);
        AppState.setUserDetails(user);
        return user;
    }

    /** A request to the stand-in (path under its base); a body is posted. */
    public JSONObject get(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.base + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    public JSONObject api(String path, String body) throws Exception {
        return get("api/" + path, body);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }
}
