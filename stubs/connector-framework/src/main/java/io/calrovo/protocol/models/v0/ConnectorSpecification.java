// Stand-in for the protocol's connector specification message (a type only).
package io.calrovo.protocol.models.v0;

public class ConnectorSpecification {
}
