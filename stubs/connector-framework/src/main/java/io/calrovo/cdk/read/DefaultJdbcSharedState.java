// Stand-in for the framework's state shared by the reads of one sync, handed to the connector as a bean.
package io.calrovo.cdk.read;

import jakarta.inject.Singleton;

@Singleton
public class DefaultJdbcSharedState {
}
