/*
 * invoke hands back the specification it receives unchanged. The context test expects this class
 * to be the only SpecificationExtender bean.
 */
package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.command.FeatureFlag;
import io.calrovo.cdk.spec.SpecificationExtender;
import io.calrovo.protocol.models.v0.ConnectorSpecification;

import java.util.Set;

/** The connector's specification extender, in place of the framework's identity extender. */
public class MsSqlServerSourceSpecificationExtender implements SpecificationExtender {
    private final Set<FeatureFlag> featureFlags;

    public MsSqlServerSourceSpecificationExtender(Set<FeatureFlag> featureFlags) {
        this.featureFlags = featureFlags;
    }

    @Override
    public ConnectorSpecification invoke(ConnectorSpecification specification) {
        return specification;
    }
}
