/*
 * Tests the command-line tool end to end against a MariaDB database. Before each test the table is
 * created fresh, with one row whose name holds a backslash and one row whose name is null.
 * Commands that return are run inside this JVM with System.out captured. Paths that call
 * System.exit are forked into a separate JVM, so the test can read the exit status and the output.
 */
package com.sap.businessone.tools.sqltool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";

	@TempDir
	Path dir;

	/**
	 * Adds the fixed URL, the user root and an empty password in front of the command. System.out
	 * is restored in finally, so a failing command cannot leave later output going into this
	 * buffer.
	 */
	private static String run(String... command) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			List<String> args = new ArrayList<>(List.of(URL, "root", ""));
			args.addAll(List.of(command));
			Main.main(args.toArray(new String[0]));
		} finally {
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	/** Runs the tool in its own JVM, for the paths that end the process; gives the exit status, then the output. */
	private static String[] fork(String... args) throws Exception {
		// The child uses this JVM's own java binary and class path, so it sees the same driver and
		// classes.
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(List.of(args));
		// Standard error is merged into standard output, so the test can check messages written to
		// either stream.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so a child that fills its pipe is never left blocked
		// waiting for a reader.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(process.waitFor()), output };
	}

	@BeforeEach
	void createTable() {
		// The Java literal becomes the SQL literal 'a\\b', which the database stores as a\b with a
		// single backslash.
		run("execute", "DROP TABLE IF EXISTS p001_item",
				"CREATE TABLE p001_item (id INT PRIMARY KEY, name VARCHAR(20), data LONGBLOB)",
				"INSERT INTO p001_item (id, name) VALUES (1, 'a\\\\b'), (2, NULL)");
	}

	@Test
	void queryPrintsCsvWithAndWithoutHeader() {
		String sql = "SELECT id, name FROM p001_item ORDER BY id";
		// The stored a\b prints quoted, with its backslash doubled, and the null name prints as ?.
		assertEquals("1,\"a\\\\b\"\n2,?\n", run("query", sql));
		assertEquals("id,name\n1,\"a\\\\b\"\n2,?\n", run("query", sql, "csv", "header"));
	}

	@Test
	void queryPrintsXmlLines() {
		// In XML the same name shows its single stored backslash, and each column of the row
		// becomes its own line.
		assertEquals("<sql-result row=\"1\" column=\"1\" name=\"id\" value=\"1\"/>\n"
				+ "<sql-result row=\"1\" column=\"2\" name=\"name\" value=\"a\\b\"/>\n",
				run("query", "SELECT id, name FROM p001_item WHERE id = 1", "xml"));
	}

	@Test
	void emptyQueryIsReported() {
		assertEquals("No SQL query was provided!\n", run("query", ""));
	}

	@Test
	void uploadedFileDownloadsByteForByte() throws Exception {
		// A fixed seed makes the 3000 bytes the same on every run.
		byte[] bytes = new byte[3000];
		new java.util.Random(1).nextBytes(bytes);
		Path in = Files.write(dir.resolve("in.bin"), bytes);
		Path out = dir.resolve("out.bin");

		run("upload", "UPDATE p001_item SET data = ? WHERE id = 1", in.toString());
		run("download", "SELECT data FROM p001_item WHERE id = 1", out.toString());

		assertArrayEquals(bytes, Files.readAllBytes(out));
	}

	@Test
	void downloadWithoutRowExitsWithTwo() throws Exception {
		String[] result = fork(URL, "root", "", "download", "SELECT data FROM p001_item WHERE id = 9",
				dir.resolve("none.bin").toString());
		// Main itself only exits with status 1, so status 2 is set somewhere inside the download
		// call.
		assertEquals("2", result[0]);
		assertEquals("No data fetched from database\n", result[1]);
	}

	@Test
	void wrongArgumentsAndFailedConnectionExitWithOne() throws Exception {
		// json is neither csv nor xml, so the usage text is printed.
		String[] usage = fork(URL, "root", "", "query", "SELECT 1", "json");
		assertEquals("1", usage[0]);
		assertTrue(usage[1].startsWith("usage: "));

		// With a wrong password, createConnection prints the driver's exception and exits with
		// status 1.
		String[] denied = fork(URL, "root", "wrong", "query", "SELECT 1");
		assertEquals("1", denied[0]);
		assertTrue(denied[1].contains("Access denied"));
	}
}
