// Stand-in for the framework's supplier of the connector's specification, read from the connector's properties.
package io.calrovo.cdk.command;

import io.micronaut.context.BeanContext;
import io.micronaut.context.annotation.Prototype;
import io.micronaut.inject.ArgumentInjectionPoint;

import java.util.function.Supplier;

@Prototype
public class ConfigurationSpecificationSupplier<T> implements Supplier<T> {
    private final T specification;

    /** Supplies the property-bound bean of the specification type that the injection point names. */
    @SuppressWarnings("unchecked")
    public ConfigurationSpecificationSupplier(ArgumentInjectionPoint<?, ?> injectionPoint, BeanContext context) {
        specification = (T) context.getBean(injectionPoint.asArgument().getTypeParameters()[0].getType());
    }

    @Override
    public T get() {
        return specification;
    }
}
