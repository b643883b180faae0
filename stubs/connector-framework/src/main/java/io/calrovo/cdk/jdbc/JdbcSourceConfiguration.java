// Stand-in for the framework's type of a JDBC source configuration, which the connector's configuration is.
package io.calrovo.cdk.jdbc;

public interface JdbcSourceConfiguration {
}
