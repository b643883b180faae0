/*
 * Runs one of four maintenance operations against a server's REST API and its database, chosen on
 * the command line. main parses ten required options and hands them to executeOperation, which
 * dispatches on the operation value. test_connect only logs in and reads a version. repoint
 * creates a no-op workflow over REST, then backs up and rewrites call activity references in the
 * database. restore copies references back from that backup, and cleanup deletes the workflow and
 * then the backup.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.main;

import com.zaldetra.arsys.repointinvalidcallactivities.db.DbHelper;
import com.zaldetra.arsys.repointinvalidcallactivities.util.WebClient;
import com.zaldetra.arsys.repointinvalidcallactivities.workflow.WorkflowHelper;

import java.sql.SQLException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    /**
     * Each name is also the option's short name, so it is the flag typed on the command line, for
     * example -dbhost.
     */
    private static final String OPERATION = "operation";
    private static final String URL = "url";
    private static final String ADMIN = "admin";
    private static final String ADMIN_PASSWORD = "adminpwd";
    private static final String DB_TYPE = "dbtype";
    private static final String DB_HOST = "dbhost";
    private static final String DB_PORT = "dbport";
    private static final String DB_NAME = "dbname";
    private static final String DB_USER = "dbuser";
    private static final String DB_PASSWORD = "dbpassword";

    private static final Logger LOG = LoggerFactory.getLogger(Main.class);

    /**
     * Every option is marked required, and parse errors exit inside parseCommandLine, so each
     * value read below is the one supplied rather than null.
     */
    public static void main(String[] args) throws Exception {
        CommandLine commandLine = parseCommandLine(args);
        String operation = commandLine.getOptionValue(OPERATION);
        String url = commandLine.getOptionValue(URL);
        String admin = commandLine.getOptionValue(ADMIN);
        String password = commandLine.getOptionValue(ADMIN_PASSWORD);
        String dbType = commandLine.getOptionValue(DB_TYPE);
        String dbHost = commandLine.getOptionValue(DB_HOST);
        String dbPort = commandLine.getOptionValue(DB_PORT);
        String dbName = commandLine.getOptionValue(DB_NAME);
        String dbUser = commandLine.getOptionValue(DB_USER);
        String dbPassword = commandLine.getOptionValue(DB_PASSWORD);

        try {
            executeOperation(operation, url, admin, password, dbType, dbHost, dbPort, dbName, dbUser, dbPassword);
        } catch (SQLException | RuntimeException e) {
            LOG.error("error while executing operation '{}': ", operation, e);
            System.err.println("error while executing operation '" + operation + "' (see logs)");
            // Exit status 1 reports failure to the caller. The stack trace goes only to the log,
            // while stderr gets a one-line message; an unknown operation ends here too, as
            // IllegalArgumentException.
            System.exit(1);
        }
    }

    /**
     * The database arguments are passed unchanged to each DbHelper call. url, admin and password
     * are used only by the REST steps, so restore never contacts the REST API.
     */
    private static void executeOperation(String operation, String url, String admin, String password, String dbType, String dbHost, String dbPort, String dbName,
            String dbUser, String dbPassword) throws SQLException {
        // Matching is case-sensitive, so "Repoint" falls through to default and throws.
        switch (operation) {
        case "test_connect":
            LOG.info("Testing connection...");
            WebClient webClient = new WebClient(url);
            webClient.login(admin, password);
            LOG.debug("version: {}", webClient.getDwpcVersion());
            break;
        case "repoint":
            LOG.info("Start repointing all call activities to no-op workflow...");
            // The workflow is created before any database step, so if creation or its lookup
            // throws, the database has not been backed up or changed. The returned guid is the
            // value the call activity references are rewritten to.
            String noOpWorkflowGuid = createNoOpWorkflow(url, admin, password);
            // The backup runs before the rewrite, so restore later has the previous references to
            // copy back.
            DbHelper.backup(dbType, dbHost, dbPort, dbName, dbUser, dbPassword);
            DbHelper.repointCalledActivityGuid(dbType, dbHost, dbPort, dbName, dbUser, dbPassword, noOpWorkflowGuid);
            LOG.info("Finish repointing all call activities to no-op workflow.");
            break;
        case "restore":
            LOG.info("Start restoring call activity from backup...");
            DbHelper.restoreCalledActivityFromBackup(dbType, dbHost, dbPort, dbName, dbUser, dbPassword);
            LOG.info("Finish restoring call activity from backup.");
            break;
        case "cleanup":
            LOG.info("Start cleanup call activity backup...");
            // The workflow is deleted before the backup is cleaned; if the delete throws, the
            // backup stays in place.
            cleanupNoOpWorkflow(url, admin, password);
            DbHelper.cleanupCallActivityBackup(dbType, dbHost, dbPort, dbName, dbUser, dbPassword);
            LOG.info("Finish cleanup call activity backup.");
            break;
        default:
            LOG.error("Unsupported operation: {}", operation);
            throw new IllegalArgumentException("Unsupported operation: " + operation);
        }
    }

    /**
     * On any ParseException, such as a missing option or a value-less flag, it logs the message,
     * prints usage and exits with status 1, so the null initial cmd is never returned.
     */
    private static CommandLine parseCommandLine(String[] args) {
        final Options options = new Options();

        // The help text sets the order of use: repoint first, restore only after the process
        // definitions are fixed, and cleanup only after a successful restore.
        final Option operation = new Option(OPERATION, null, true, "(Required) Operation to perform:\n" + "repoint - Backs up existing call activity table, and repoint all existing call activity references to a newly created no-op workflow.\n"
                + "restore - Restores previous call activity references from the backup. This should only be performed after the fix process definition utility has successfully run.\n"
                + "cleanup - Cleans up the backup of call activity table. This should only be performed after successful restoration of the call activity tables.\n"
                + "test_connect - check the connectivity and the authentication to the REST API.\n");
        operation.setRequired(true);
        options.addOption(operation);

        final Option url = new Option(URL, null, true, "(Required) Specifies Innovation Suite URL.");
        url.setRequired(true);
        options.addOption(url);

        final Option admin = new Option(ADMIN, null, true, "(Required) Specifies Innovation Suite admin user login name.");
        admin.setRequired(true);
        options.addOption(admin);

        final Option password = new Option(ADMIN_PASSWORD, null, true, "(Required) Specifies Innovation Suite admin user password.");
        password.setRequired(true);
        options.addOption(password);

        final Option dbType = new Option(DB_TYPE, null, true, "(Required) Specifies target database type.");
        dbType.setRequired(true);
        options.addOption(dbType);

        final Option dbHost = new Option(DB_HOST, null, true, "(Required) Specifies target database URL.");
        dbHost.setRequired(true);
        options.addOption(dbHost);

        final Option dbPort = new Option(DB_PORT, null, true, "(Required) Specifies target database port.");
        dbPort.setRequired(true);
        options.addOption(dbPort);

        final Option dbName = new Option(DB_NAME, null, true, "(Required) Specifies target database name.");
        dbName.setRequired(true);
        options.addOption(dbName);

        final Option dbUser = new Option(DB_USER, null, true, "(Optional) Specifies target database user name.");
        dbUser.setRequired(true);
        options.addOption(dbUser);

        final Option dbPassword = new Option(DB_PASSWORD, null, true, "(Required) Specifies target database user password.");
        dbPassword.setRequired(true);
        options.addOption(dbPassword);

        final CommandLineParser parser = new DefaultParser();
        final HelpFormatter formatter = new HelpFormatter();
        CommandLine cmd = null;

        try {
            cmd = parser.parse(options, args);
        } catch (final ParseException e) {
            LOG.error(e.getMessage());
            formatter.printHelp("java -jar repointInvalidCallActivities-1.0.jar", options);
            System.exit(1);
        }

        return cmd;
    }

    /**
     * Each helper builds its own WorkflowHelper, and so its own WebClient that logs in afresh; no
     * session carries over between calls.
     */
    private static String createNoOpWorkflow(String url, String admin, String password) {
        WorkflowHelper workflowHelper = new WorkflowHelper(url, admin, password);
        return workflowHelper.createWorkflow();
    }

    private static void cleanupNoOpWorkflow(String url, String admin, String password) {
        WorkflowHelper workflowHelper = new WorkflowHelper(url, admin, password);
        workflowHelper.cleanupNoOpWorkflow();
    }
}
