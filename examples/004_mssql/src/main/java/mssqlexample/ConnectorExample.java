/*
 * Turns each command-line argument into a connector property, starts a Micronaut context from
 * them, and prints what the bound configuration bean holds. It then checks by reference (`==`)
 * whether the partition factory and the CDC operations beans hold the very same configuration
 * instance as the one fetched from the context. The context is closed when printing ends.
 */
package mssqlexample;

import io.calrovo.cdk.spec.SpecificationExtender;
import io.calrovo.integrations.source.mssql.MsSqlServerDebeziumOperations;
import io.calrovo.integrations.source.mssql.MsSqlServerJdbcPartitionFactory;
import io.calrovo.integrations.source.mssql.MsSqlServerSourceConfiguration;
import io.micronaut.context.ApplicationContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the framework's part: starts a context with the connector properties given as {@code key=value} arguments
 * (keys under {@code calrovo.connector.config}, e.g. {@code host=db1 ssl-mode.mode=unencrypted}) and shows the beans.
 */
public class ConnectorExample {
    public static void main(String[] args) {
        Map<String, Object> properties = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            // The argument is split at its first '=', so a value may itself contain '='. For
            // example, "ssl-mode.mode=unencrypted" becomes key
            // "calrovo.connector.config.ssl-mode.mode" with value "unencrypted". An argument
            // without '=' makes indexOf return -1, and substring then throws. A repeated key keeps
            // its last value.
            properties.put("calrovo.connector.config." + arg.substring(0, eq), arg.substring(eq + 1));
        }
        try (ApplicationContext context = ApplicationContext.run(properties)) {
            MsSqlServerSourceConfiguration config = context.getBean(MsSqlServerSourceConfiguration.class);
            System.out.println("JDBC URL:   " + config.getJdbcUrl());
            System.out.println("user:       " + config.getUsername());
            System.out.println("CDC:        " + config.isCdc());
            System.out.println("extender:   " + context.getBean(SpecificationExtender.class).getClass().getSimpleName());
            System.out.println("partition factory on this configuration: "
                    + (context.getBean(MsSqlServerJdbcPartitionFactory.class).getConfig() == config));
            System.out.println("CDC operations on this configuration:    "
                    + (context.getBean(MsSqlServerDebeziumOperations.class).getConfiguration() == config));
        }
    }
}
