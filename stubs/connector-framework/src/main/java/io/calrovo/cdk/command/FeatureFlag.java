// Stand-in for the framework's feature flags; the stand-in sets none, so the connector gets an empty set.
package io.calrovo.cdk.command;

public enum FeatureFlag {
}
