// Stand-in servers for this project (not part of the app): the login service that the config's
// <authentication url> names (LoginActivity with GPLoginServiceAuthentication). Users, passwords
// and roles come from data/users.json.
//   POST {base}/auth/login  form request=gettoken, username, password, clientid, f=json
//     -> {"token","expires","username","roles":[..], ..other user fields..}
//     or {"error":{"code":400,"message","details":[..]}} for a wrong user, password or request
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

final class LoginHandler implements HttpHandler {

    static final String PREFIX = "/auth";
    private static final long TOKEN_MINUTES = 60;

    private final JsonArray users;

    LoginHandler(JsonObject data) {
        this.users = data.getAsJsonArray("users");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = Http.params(ex);
        if (!"gettoken".equalsIgnoreCase(p.get("request"))) {
            fail(ex, "Invalid request: " + p.get("request"));
            return;
        }
        for (JsonElement u : users) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("username").getAsString().equals(p.get("username"))
                    && user.get("password").getAsString().equals(p.get("password"))) {
                JsonObject reply = new JsonObject();
                reply.addProperty("token", UUID.randomUUID().toString());
                reply.addProperty("expires", System.currentTimeMillis() + TOKEN_MINUTES * 60_000);
                for (Map.Entry<String, JsonElement> e : user.entrySet()) {
                    if (!e.getKey().equals("password")) {
                        reply.add(e.getKey(), e.getValue());
                    }
                }
                Http.json(ex, reply);
                return;
            }
        }
        fail(ex, "Invalid username or password.");
    }

    private static void fail(HttpExchange ex, String detail) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", 400);
        error.addProperty("message", "Unable to generate token.");
        JsonArray details = new JsonArray();
        details.add(detail);
        error.add("details", details);
        JsonObject root = new JsonObject();
        root.add("error", error);
        Http.json(ex, root);
    }
}
