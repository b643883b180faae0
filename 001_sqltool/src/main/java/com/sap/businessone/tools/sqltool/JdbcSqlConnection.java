/*
 * The concrete connection of the tool: opens connections through a JDBC URL, a user and a
 * password, with whichever driver on the class path accepts the URL.
 */
package com.sap.businessone.tools.sqltool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class JdbcSqlConnection extends SqlConnection {

	private final String url;
	private final String user;
	private final String password;

	public JdbcSqlConnection(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * DriverManager loads the drivers on the class path, and getDriver fails when none accepts
	 * the URL, which is printed and ends the process with status 1.
	 */
	@Override
	void registerDriver() {
		try {
			DriverManager.getDriver(url);
		} catch (SQLException e) {
			System.out.println(e.toString());
			System.exit(1);
		}
	}

	/**
	 * A failure to connect is printed and ends the process with status 1.
	 */
	@Override
	Connection createConnection() {
		this.registerDriver();

		try {
			return DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			System.out.println(e.toString());
			System.exit(1);
			return null;
		}
	}
}
