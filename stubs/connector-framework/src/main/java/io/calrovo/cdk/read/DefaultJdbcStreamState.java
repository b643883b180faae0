// Stand-in for the framework's per-stream read state (a type argument only).
package io.calrovo.cdk.read;

public class DefaultJdbcStreamState {
}
