// Stand-in for the framework's default specification extender, which leaves the specification as it is.
package io.calrovo.cdk.spec;

import io.calrovo.protocol.models.v0.ConnectorSpecification;
import jakarta.inject.Singleton;

@Singleton
public class IdentitySpecificationExtender implements SpecificationExtender {
    @Override
    public ConnectorSpecification invoke(ConnectorSpecification specification) {
        return specification;
    }
}
