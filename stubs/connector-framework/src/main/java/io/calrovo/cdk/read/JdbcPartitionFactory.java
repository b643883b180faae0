// Stand-in for the framework's type of a factory of JDBC read partitions.
package io.calrovo.cdk.read;

public interface JdbcPartitionFactory<A, S, P> {
}
