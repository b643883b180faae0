// Stand-in for the framework's default partition factory (named as the default implementation only).
package io.calrovo.cdk.read;

public class DefaultJdbcPartitionFactory implements JdbcPartitionFactory<DefaultJdbcSharedState, DefaultJdbcStreamState, Object> {
}
