// Stand-in for the framework's type of a function that extends the connector's specification.
package io.calrovo.cdk.spec;

import io.calrovo.protocol.models.v0.ConnectorSpecification;
import kotlin.jvm.functions.Function1;

public interface SpecificationExtender extends Function1<ConnectorSpecification, ConnectorSpecification> {
}
