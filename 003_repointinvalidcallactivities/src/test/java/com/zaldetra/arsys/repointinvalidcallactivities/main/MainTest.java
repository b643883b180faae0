/*
 * Runs the repoint tool's operations in a fixed order against a REST server started inside the
 * test and a PostgreSQL schema built from a shared schema script. Each run uses a child JVM,
 * because the tool may call System.exit. The tests share state through the server and the
 * database. setUp records each call element's called process. repoint moves some elements and
 * creates a backup table. restore must bring back the recorded values. cleanup removes both the
 * new workflow and the backup. The @Order values therefore fix a sequence in which each step
 * depends on the one before it.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import restserver.RestServer;

/** Runs Main in a child JVM (it may call System.exit) against the stand-in server and PostgreSQL. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainTest {
    private static final String SCHEMA = "p003_repoint";
    /**
     * The schema is chosen by the currentSchema parameter in the database name, so the tool and
     * these helpers both work inside the test schema.
     */
    private static final String DB = "test?currentSchema=" + SCHEMA;
    /**
     * The tool's workflow is registered on the server under this name; the repoint test reads the
     * workflow's guid from the server's process map by this key.
     */
    private static final String NO_OP = "myit-sb:_NoOpWorkflowForRepointingInvalidCallActivities_";
    /**
     * A snapshot of each element's called process, taken before any operation runs, so that
     * restore can be compared against it.
     */
    private static final Map<String, String> ORIGINAL = new TreeMap<>();
    private static RestServer server;
    private static int port;

    @BeforeAll
    static void setUp() throws Exception {
        server = new RestServer("admin", "secret");
        // start(0) takes any free port, and each run passes the returned port in -url.
        port = server.start(0);
        // Dropping the schema with CASCADE first lets setUp run again even if an earlier run left
        // the schema behind.
        sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE; CREATE SCHEMA " + SCHEMA);
        sql(Files.readString(Path.of("../stubs/rest-server/schema-postgresql.sql")));
        // Element e1 points at an existing process, and e2, e6 and e7 point at missing ones. e3,
        // e4 and e5 hold an empty string, null and JSON text. Only e2 and e6 are expected to move:
        // e7 belongs to a process whose name has a different prefix.
        sql("INSERT INTO process VALUES (1, 'myit-sb:Main', 'G1'), (2, 'myit-sb:Child', 'G2'), (3, 'other:Proc', 'G3');"
                + "INSERT INTO process_element_call (processid, guid, calledproc) VALUES (1, 'e1', 'G2'), (1, 'e2', 'MISSING1'),"
                + " (1, 'e3', ''), (1, 'e4', NULL), (1, 'e5', '{\"a\":1}'), (2, 'e6', 'MISSING2'), (3, 'e7', 'MISSING3')");
        ORIGINAL.putAll(calledProcs());
    }

    @AfterAll
    static void tearDown() throws Exception {
        server.stop();
        sql("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
    }

    @Test
    @Order(1)
    void testConnectLogsIn() throws Exception {
        assertEquals(0, run("test_connect", "secret").exit);
    }

    @Test
    @Order(2)
    void repointMovesOnlyInvalidCallsToNewWorkflow() throws Exception {
        assertEquals(0, run("repoint", "secret").exit);
        // The guid of the workflow the tool created is read back from the server's in-memory
        // process map.
        String guid = (String) server.processes.get(NO_OP).get("guid");
        Map<String, String> expected = new TreeMap<>(ORIGINAL);
        expected.put("e2", guid);
        expected.put("e6", guid);
        assertEquals(expected, calledProcs());
        // The backup table holds six rows, one for each of six of the seven elements.
        assertEquals("6", query("SELECT count(*) FROM _process_element_call_temp_"));
    }

    @Test
    @Order(3)
    void restoreWritesBackedUpValuesBack() throws Exception {
        assertEquals(0, run("restore", "secret").exit);
        // Restore must match the snapshot exactly, including the empty, null and JSON values.
        assertEquals(ORIGINAL, calledProcs());
    }

    @Test
    @Order(4)
    void cleanupDeletesWorkflowAndBackupAndMayRunTwice() throws Exception {
        assertEquals(0, run("cleanup", "secret").exit);
        assertTrue(server.processes.isEmpty());
        // to_regclass gives null once the backup table has been dropped.
        assertEquals(null, query("SELECT to_regclass('_process_element_call_temp_')::text"));
        // A second cleanup finds no workflow, reports that, and still exits with status 0.
        Result again = run("cleanup", "secret");
        assertEquals(0, again.exit);
        assertTrue(again.output.contains("No-Op workflow not found."), again.output);
    }

    @Test
    @Order(5)
    void errorsExitWithStatus1() throws Exception {
        // With no -operation argument, the tool prints its usage line and exits with status 1.
        Result missing = run(null, "secret");
        assertEquals(1, missing.exit);
        assertTrue(missing.output.contains("usage: java -jar repointInvalidCallActivities-1.0.jar"), missing.output);
        Result unknown = run("frobnicate", "secret");
        assertEquals(1, unknown.exit);
        assertTrue(unknown.output.contains("error while executing operation 'frobnicate' (see logs)"), unknown.output);
        // A wrong admin password fails at login and is reported with the same message form as an
        // unknown operation.
        Result badLogin = run("test_connect", "wrong");
        assertEquals(1, badLogin.exit);
        assertTrue(badLogin.output.contains("error while executing operation 'test_connect' (see logs)"), badLogin.output);
    }

    private record Result(int exit, String output) {
    }

    private static Result run(String operation, String password) throws Exception {
        // The child uses this JVM's java binary and class path, so it loads the same tool and
        // drivers.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        if (operation != null) {
            cmd.addAll(List.of("-operation", operation));
        }
        cmd.addAll(List.of("-url", "http://127.0.0.1:" + port, "-admin", "admin", "-adminpwd", password, "-dbtype", "postgres",
                "-dbhost", "127.0.0.1", "-dbport", "5432", "-dbname", DB, "-dbuser", "postgres", "-dbpassword", "x"));
        // Standard error is merged into standard output, and all output is read before waitFor, so
        // a full pipe cannot stall the child.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        return new Result(process.waitFor(), output);
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + DB, "postgres", "");
    }

    private static void sql(String statements) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // The whole text goes through one execute call, so a script of several
            // semicolon-separated statements runs in one call.
            s.execute(statements);
        }
    }

    private static String query(String select) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(select)) {
            // Only the first column of the first row is read, so callers pass queries that return
            // exactly one row.
            rs.next();
            return rs.getString(1);
        }
    }

    private static Map<String, String> calledProcs() throws Exception {
        // A TreeMap keyed by element guid; a null called process is stored as a null value, so
        // maps with e4 compare equal.
        Map<String, String> rows = new TreeMap<>();
        try (Connection c = connect(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT guid, calledproc FROM process_element_call")) {
            while (rs.next()) {
                rows.put(rs.getString(1), rs.getString(2));
            }
        }
        return rows;
    }
}
