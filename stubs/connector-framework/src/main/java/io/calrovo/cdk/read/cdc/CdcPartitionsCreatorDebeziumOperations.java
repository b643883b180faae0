// Stand-in for the framework's type of the change-data-capture partition creator operations.
package io.calrovo.cdk.read.cdc;

public interface CdcPartitionsCreatorDebeziumOperations<T> {
}
