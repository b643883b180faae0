/*
 * Starts the tool: connects through the JDBC URL, user and password given first on the command
 * line and runs one command on that connection.
 */
package com.sap.businessone.tools.sqltool;

import java.util.Arrays;

/**
 * Parses the command line and runs one command on a JdbcSqlConnection. Each wrong-argument path
 * ends in usage(), which prints USAGE to standard output and exits with status 1, so no code after
 * that call runs.
 */
public class Main {

	private static final String USAGE = "usage: <jdbc-url> <user> <password> "
			+ "(query <sql> [csv|xml] [header] | execute <sql>... | download <sql> <file> | upload <sql> <file>)";

	public static void main(String[] args) {
		// Five arguments is the smallest valid count for any command: the URL, the user, the
		// password, the command and its first SQL text.
		if (args.length < 5) {
			usage();
		}

		SqlConnection connection = new JdbcSqlConnection(args[0], args[1], args[2]);
		String command = args[3];

		switch (command) {
		case "query":
			String format = args.length > 5 ? args[5] : "csv";
			boolean header = args.length > 6 && args[6].equals("header");
			// A query takes at most two more arguments: a format that is csv or xml, then only the
			// word header. For example, query SELECT 1 json fails the format check, and query
			// SELECT 1 csv hdr fails the header check.
			if (args.length > 7 || !(format.equals("csv") || format.equals("xml")) || (args.length > 6 && !header)) {
				usage();
			}
			connection.executeQuery(args[4], System.out, format, header);
			break;
		case "execute":
			// Every argument after the command is run as one statement, so execute with a single
			// SQL text runs exactly one statement.
			connection.executeStatements(Arrays.asList(args).subList(4, args.length));
			break;
		case "download":
		case "upload":
			// Download and upload take exactly one SQL text and one file path.
			if (args.length != 6) {
				usage();
			}
			boolean ok = command.equals("download") ? connection.download(args[4], args[5])
					: connection.upload(args[4], args[5]);
			// A false result from either transfer ends the process with status 1.
			if (!ok) {
				System.exit(1);
			}
			break;
		default:
			usage();
		}
	}

	private static void usage() {
		System.out.println(USAGE);
		System.exit(1);
	}
}
