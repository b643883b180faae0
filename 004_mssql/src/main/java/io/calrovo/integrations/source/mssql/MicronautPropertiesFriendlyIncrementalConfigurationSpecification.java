package io.calrovo.integrations.source.mssql;

/** The connector's replication method, bound from {@code calrovo.connector.config.replication-method.method}. */
public class MicronautPropertiesFriendlyIncrementalConfigurationSpecification {
    private String method = "STANDARD";

    public String getMethod() {
        return method;
    }

    public void setMethod(String value) {
        method = value;
    }
}
