// Stand-in for the framework's JDBC connection factory, handed to the connector for its built configuration.
package io.calrovo.cdk.jdbc;

import jakarta.inject.Singleton;

@Singleton
public class JdbcConnectionFactory {
    private final JdbcSourceConfiguration configuration;

    public JdbcConnectionFactory(JdbcSourceConfiguration configuration) {
        this.configuration = configuration;
    }
}
