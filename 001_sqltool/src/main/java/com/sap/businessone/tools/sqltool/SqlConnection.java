/*
 * Runs SQL through a connection that subclasses supply, and moves data between the database and
 * local files or a print stream. Each public operation opens a fresh connection from
 * createConnection and prepares its statements on it, then closes the statement and the connection
 * in nested finally blocks. download writes blobs to a file and upload binds a file's bytes into a
 * statement. executeStatements runs a list of statements in order, and executeQuery prints a
 * result set either as comma-separated text or as one XML fragment per cell. Errors are printed to
 * standard output, and several paths end the process with an exit code.
 */
package com.sap.businessone.tools.sqltool;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;

public abstract class SqlConnection {
	
	/**
	 * Filled lazily by marshall, so a JAXB context is built only once per entry class and then
	 * reused for every later cell.
	 */
	private static final Map<Class<?>, Marshaller> CACHE_MARSHALLER = new HashMap<Class<?>, Marshaller>();
	
	abstract void registerDriver();

	/**
	 * Every public operation calls this once and closes the returned connection itself.
	 */
	abstract Connection createConnection();

	/**
	 * The array is sized from File.length, so the int cast limits this to files below 2 GB, and
	 * readFully throws EOFException if fewer bytes arrive than were counted.
	 */
	protected static byte[] readFile(String filename) throws FileNotFoundException, IOException {
		File file = new File(filename);
		byte[] bytes = new byte[(int) file.length()];

		try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
			dis.readFully(bytes);
		}

		return bytes;
	}

	/**
	 * Column 1 of each row must hold a blob, and rows with a null blob are skipped. Each non-null
	 * blob reopens fileName for writing, so with several rows the file ends up holding the last
	 * row's blob. The result is false if any step failed. hasData stays false when no row is
	 * fetched, and also when connecting or querying throws first, and in those cases the finally
	 * block exits the process with status 2 instead of returning.
	 */
	public boolean download(String query, String fileName) {
		boolean ok = true;
		boolean hasData = false;

		Connection connection;

		try {
			connection = this.createConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(query);
				try {
					ResultSet resultSet = statement.executeQuery();
					try {
						while (resultSet.next()) {
							hasData = true;

							Blob blob = resultSet.getBlob(1);
							
							if (blob == null) {
								continue;
							}
							
							try {
								try (InputStream is = blob.getBinaryStream();
										BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));) {
									int count = 0;
									byte[] buffer = new byte[1024];

									// Copies in 1 KB chunks until read returns -1 at the end of
									// the blob.
									while ((count = is.read(buffer)) != -1) {
										bos.write(buffer, 0, count);
									}

									bos.flush();
								}
							}  catch (SQLException | IOException e) {
								ok = false;
								System.out.println(e.getMessage());
							}
						}
					} finally {
						if (resultSet != null) {
							resultSet.close();
						}
					}
				} finally {
					if (statement != null) {
						statement.close();
					}
				}
			} finally {
				if (connection != null) {
					connection.close();
				}
			}
		} catch (SQLException e) {
			ok = false;
			System.out.println(e.getMessage());
		} finally {
			if (hasData == false) {
				System.out.println("No data fetched from database");
				System.exit(2);
			}
		}

		return ok;
	}

	/**
	 * The query's first parameter receives the whole file as bytes. The method returns true only
	 * after executeUpdate completes, and any SQL or I/O error is printed and gives false.
	 */
	public boolean upload(String query, String fileName) {
		try {
			Connection connection = this.createConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(query);
				try {
					byte[] bytes = readFile(fileName);
					
					statement.setBytes(1, bytes);
					statement.executeUpdate();
				} finally {
					if (statement != null) {
						statement.close();
					}
				}

				// The finally block below still closes the connection before this value is
				// returned.
				return true;
			} finally {
				if (connection != null) {
					connection.close();
				}
			}
		} catch (SQLException | IOException e) {
			System.out.println(e.toString());
		}

		return false;
	}

	/**
	 * Statements share one connection and run in list order. The first SQLException skips the
	 * remaining ones, prints the error and exits with the driver's vendor error code, so a code of
	 * 0 exits with a success status.
	 */
	public void executeStatements(List<String> statements) {
		if (statements.isEmpty()) {
			System.out.println("No SQL statement was provided!");
			return;
		}

		try {
			Connection connection = this.createConnection();
			try {
				for (String sql : statements) {

					// Entries made only of whitespace are skipped rather than sent to the driver.
					if (sql.trim().isEmpty()) {
						continue;
					}

					PreparedStatement statement = connection.prepareStatement(sql);
					try {
						statement.execute();
					} finally {
						if (statement != null) {
							statement.close();
						}
					}

				}
			} finally {
				if (connection != null) {
					connection.close();
				}
			}
		} catch (SQLException e) {
			System.out.println(e.toString());
			System.exit(e.getErrorCode());
		}
	}

	/**
	 * The format "xml" selects per-cell XML output. Any other value gives comma-separated rows,
	 * preceded by a header line when printColumnNames is set.
	 */
	public void executeQuery(String query, PrintStream printStream, String format, boolean printColumnNames) {
		if (query == null || query.isEmpty()) {
			System.out.println("No SQL query was provided!");
			return;
		}

		try {
			Connection connection = this.createConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(query);
				try {
					ResultSet resultSet = statement.executeQuery();

					switch (format) {
					case "xml":
						printAsXml(resultSet, printStream);
						break;
					default:
						if (printColumnNames) {
							printColumnNames(resultSet, printStream);
						}

						printRows(resultSet, printStream);
						break;
					}

				} finally {
					if (statement != null) {
						statement.close();
					}
				}
			} finally {
				if (connection != null) {
					connection.close();
				}
			}
		} catch (SQLException e) {
			System.out.println(e.toString());
			System.exit(e.getErrorCode());
		}

	}

	/**
	 * JDBC columns are 1-based, hence i + 1, and a comma goes before every name except the first,
	 * so columns A, B, C print as A,B,C.
	 */
	private static void printColumnNames(ResultSet resultSet, PrintStream printStream) throws SQLException {
		java.sql.ResultSetMetaData rsmd = resultSet.getMetaData();
		int columnsNumber = rsmd.getColumnCount();

		for (int i = 0; i < columnsNumber; i++) {
			if (i > 0) {
				printStream.print(",");
			}

			printStream.print(rsmd.getColumnName(i + 1));
		}

		printStream.println();
	}

	/**
	 * Null prints as ?, and integer types print bare. A blob prints as the identity hash of the
	 * Blob object, not its contents. Everything else is wrapped in quotes and then has each
	 * backslash doubled, so a\b prints as "a\\b".
	 */
	private static void printRows(ResultSet resultSet, PrintStream printStream) throws SQLException {
		java.sql.ResultSetMetaData rsmd = resultSet.getMetaData();
		int columnsNumber = rsmd.getColumnCount();

		while (resultSet.next()) {
			for (int i = 0; i < columnsNumber; i++) {
				if (i > 0) {
					printStream.print(",");
				}

				String columnValue = resultSet.getString(i + 1);

				if (columnValue == null) {
					printStream.print("?");
				} else {
					switch (rsmd.getColumnType(i + 1)) { 
					case Types.TINYINT:
					case Types.BIGINT:
					case Types.INTEGER:
					case Types.SMALLINT:
						printStream.print(columnValue);
						break;
					case Types.BLOB:
						printStream.print(System.identityHashCode(resultSet.getBlob(i + 1)));
						break;						  
					default:
						printStream.print(("\"" + columnValue + "\"").replace("\\", "\\\\"));
						break;
					}
				}
			}

			printStream.println();
		}
	}
	
	/**
	 * Each cell becomes its own sql-result line, and row numbers count from 1 in fetch order.
	 */
	public void printAsXml(ResultSet resultSet, PrintStream printStream) throws SQLException {
		java.sql.ResultSetMetaData rsmd = resultSet.getMetaData();
		int rowNumber = 1;
		

		while (resultSet.next()) {
			String columnValue = "";
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				SqlQueryEntry entry = new SqlQueryEntry();
				entry.rowNumber = rowNumber;
				entry.columnNumber = i;
				entry.columnName = rsmd.getColumnName(i);
				
				switch (rsmd.getColumnType(i)) {
					case Types.BLOB:
						columnValue = String.valueOf(System.identityHashCode(resultSet.getBlob(i)));
						break;
					case Types.NCHAR:
					case Types.NVARCHAR:
					case Types.LONGNVARCHAR:
						columnValue = resultSet.getNString(i);
						break;
					case Types.BINARY:
					case Types.VARBINARY:
					case Types.LONGVARBINARY:
						// "\\A" matches only at the start of input, so next() returns the whole
						// stream as one token decoded with the default charset, and an empty
						// stream yields "".
						java.util.Scanner scanner = new java.util.Scanner(resultSet.getBinaryStream(i)).useDelimiter("\\A");
						columnValue = scanner.hasNext() ? scanner.next() : "";
						break;
					default:
						columnValue = resultSet.getString(i);
				}
				
				// Null becomes an empty value. Other values are trimmed and each CR or LF becomes
				// '#', so "a\r\nb" becomes "a##b" and every element stays on one line.
				if (columnValue == null) {
					columnValue = "";
				} else {
					columnValue = columnValue.trim().replaceAll("[\r\n]", "#");
				}
				
				entry.value = columnValue;
				
				printStream.println(marshall(entry));
			}
			
			rowNumber++;
		}
	}
	
	/**
	 * JAXB_FRAGMENT leaves out the XML declaration, so each printed line is a bare element. A
	 * JAXBException gives an empty string, which printAsXml prints as a blank line.
	 */
	private static <T> String marshall(T item) {
		try {
			Class<?> klass = item.getClass();

			if (CACHE_MARSHALLER.containsKey(klass) == false) {
				javax.xml.bind.JAXBContext jaxbContext = javax.xml.bind.JAXBContext.newInstance(klass);
				CACHE_MARSHALLER.put(klass, jaxbContext.createMarshaller());
			}

			Marshaller marshaller = CACHE_MARSHALLER.get(klass);
			StringWriter sw = new StringWriter();

			marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FRAGMENT, true);

			marshaller.marshal(item, sw);
			return sw.toString();
		} catch (javax.xml.bind.JAXBException e) {
			// ignore						
		}

		return "";
	}
	

	/**
	 * XmlAccessType.NONE maps only the annotated fields, each as an attribute, giving lines like
	 * <sql-result row="1" column="2" name="ID" value="7"/>.
	 */
	@javax.xml.bind.annotation.XmlRootElement(name = "sql-result")
	@javax.xml.bind.annotation.XmlAccessorType(XmlAccessType.NONE)
	static final class SqlQueryEntry {
		@javax.xml.bind.annotation.XmlAttribute(name = "row")
		private int rowNumber;
		
		@javax.xml.bind.annotation.XmlAttribute(name = "column")
		private int columnNumber;
		
		@javax.xml.bind.annotation.XmlAttribute(name = "name")
		private String columnName;
		
		@javax.xml.bind.annotation.XmlAttribute(name = "value")
		private String value;		
	}

}
