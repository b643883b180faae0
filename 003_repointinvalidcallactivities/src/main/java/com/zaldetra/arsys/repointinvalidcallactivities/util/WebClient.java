/*
 * Thin JAX-RS client for the server's REST API that keeps one Client, a base URL and an
 * authentication token. Callers build a WebTarget with target, wrap it with request to add the
 * JSON, bundle-scope and requester headers, and send it themselves. login must come first for
 * authenticated calls, because request adds the Authorization header only once login has stored a
 * token.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.util;

import com.zaldetra.arsys.repointinvalidcallactivities.main.Main;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WebClient {
    private static final Logger LOG = LoggerFactory.getLogger(Main.class);
    private static final String REQUEST_OPERATION_ID = "operation-id";

    private String baseUrl;
    /**
     * Null until a successful login sets it to the whole trimmed response body.
     */
    private String authenticationToken;
    private final Client client = ClientBuilder.newClient();

    private static String DEFAULT_BUNDLE_SCOPE = "myit-sb";
    private static String LOGIN_URL = "api/myit-sb/users/login";

    public WebClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * All calls share this instance's client, and the given path is appended to the base URL.
     */
    public WebTarget target(final String uri) {
        return client.target(baseUrl).path(uri);
    }

    /**
     * user fills X-Requested-By on every request. Before login no Authorization header is sent,
     * which is how the login POST itself is built; after login the token is sent with the AR-JWT
     * scheme.
     */
    public Invocation.Builder request(final WebTarget target, final String user) {
        final Invocation.Builder builder = target.request()
                .header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON + ";charset=UTF-8")
                .header("default-bundle-scope", DEFAULT_BUNDLE_SCOPE).header("X-Requested-By", user);

        if (authenticationToken != null) {
            builder.header(HttpHeaders.AUTHORIZATION, "AR-JWT " + authenticationToken);
        } else {
            LOG.debug("'Authorization' header not set for request on {}", target.getUri());
        }
        return builder;
    }

    public void login(String user, String pass) {
        final Response loginResponse = request(target(LOGIN_URL), user).post(Entity.json(jsonLogin(user, pass)));
        LOG.info("login response status: {} {}", loginResponse.getStatus(), loginResponse.getStatusInfo());

        // A non-2xx status throws after logging the body, leaving any earlier token unchanged.
        if (loginResponse.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
            LOG.error("error while logging in:\n{}", loginResponse.readEntity(String.class));
            throw new RuntimeException("login failed");
        }
        authenticationToken = loginResponse.readEntity(String.class).trim();
    }

    public String getDwpcVersion() {

        final Response response = request(target("/api/myit-sb/version"), "xxx").get();

        if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
            LOG.error("error while retrieving DWP-C version:\n{}", response.readEntity(String.class));
            throw new RuntimeException("request failed");
        }

        return response.readEntity(String.class);
    }

    /**
     * Builds a JSON object with exactly two fields, id and password, as the login request body.
     */
    private String jsonLogin(final String name, final String password) {
        final Map<String, String> fields = new HashMap<>();
        fields.put("id", name);
        fields.put("password", password);
        return ToolsUtils.toJson(fields);
    }
}
