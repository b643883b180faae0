// Stand-in for the workflow platform's REST server: login, version, and process definitions kept in memory.
package restserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the calls of the repoint tool on 127.0.0.1. Every call but login needs the header
 * "Authorization: AR-JWT &lt;token&gt;" with a token that login handed out.
 * Usage: java -jar rest-server-1.0.jar &lt;port&gt; &lt;admin user&gt; &lt;admin password&gt;
 */
public class RestServer implements HttpHandler {
    private static final String LOGIN = "/api/myit-sb/users/login";
    private static final String VERSION = "/api/myit-sb/version";
    private static final String PROCESSES = "/api/myit-sb/processes";
    private static final String PROCESS_DEFINITION = "/api/rx/application/process/processdefinition/";
    private static final String DELETE_WORKFLOW = "/api/myit-sb/services/workflow/";

    /** Process definitions by name, each holding the guid assigned when it was created. */
    public final Map<String, Map<String, Object>> processes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final ObjectMapper mapper = new ObjectMapper();
    private final String user;
    private final String password;
    private HttpServer server;

    public RestServer(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        int port = new RestServer(args[1], args[2]).start(Integer.parseInt(args[0]));
        System.out.println("stand-in REST server listening on http://127.0.0.1:" + port);
    }

    /** Starts listening on the loopback address; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // The decoded path, so a path sent URL-encoded ("%2F", "%3A") matches as well.
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (method.equals("POST") && path.equals(LOGIN)) {
                Map<?, ?> login = mapper.readValue(body, Map.class);
                if (!user.equals(login.get("id")) || !password.equals(login.get("password"))) {
                    send(ex, 401, "text/plain", "invalid user name or password");
                    return;
                }
                // The token is a random UUID that stays valid until this server stops, whereas the
                // real server hands out a JWT, as the AR-JWT scheme checked below names.
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(ex, 200, "text/plain", token);
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("AR-JWT ") || !tokens.contains(auth.substring(7))) {
                send(ex, 401, "text/plain", "not authenticated");
            } else if (method.equals("GET") && path.equals(VERSION)) {
                // The version text is fixed here, whereas the real server reports the version it
                // runs.
                send(ex, 200, "text/plain", "1.0 (stand-in)");
            } else if (method.equals("POST") && path.equals(PROCESSES)) {
                Map<String, Object> definition = mapper.readValue(body, Map.class);
                Object name = definition.get("name");
                definition.put("guid", UUID.randomUUID().toString());
                if (!(name instanceof String)) {
                    send(ex, 400, "text/plain", "process definition has no name");
                } else if (processes.putIfAbsent((String) name, definition) != null) {
                    send(ex, 409, "text/plain", "process already exists: " + name);
                } else {
                    send(ex, 201, "text/plain", (String) name);
                }
            } else if (method.equals("GET") && path.startsWith(PROCESS_DEFINITION)) {
                Map<String, Object> definition = processes.get(path.substring(PROCESS_DEFINITION.length()));
                if (definition == null) {
                    send(ex, 404, "text/plain", "process not found");
                } else {
                    send(ex, 200, "application/json", mapper.writeValueAsString(definition));
                }
            } else if (method.equals("DELETE") && path.startsWith(DELETE_WORKFLOW)) {
                String guid = path.substring(DELETE_WORKFLOW.length());
                boolean removed = processes.values().removeIf(d -> guid.equals(d.get("guid")));
                send(ex, removed ? 204 : 404, "text/plain", removed ? "" : "workflow not found");
            } else {
                send(ex, 404, "text/plain", "no such resource: " + method + " " + path);
            }
        } catch (JsonProcessingException e) {
            send(ex, 400, "text/plain", e.getOriginalMessage());
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
