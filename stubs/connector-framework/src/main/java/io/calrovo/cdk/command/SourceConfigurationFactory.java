// Stand-in for the framework's factory type that makes a source configuration from its specification.
package io.calrovo.cdk.command;

public interface SourceConfigurationFactory<I, O> {
    O make(I specification);
}
