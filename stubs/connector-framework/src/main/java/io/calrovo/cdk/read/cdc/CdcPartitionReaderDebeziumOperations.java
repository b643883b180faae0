// Stand-in for the framework's type of the change-data-capture reader operations.
package io.calrovo.cdk.read.cdc;

public interface CdcPartitionReaderDebeziumOperations<T> {
}
