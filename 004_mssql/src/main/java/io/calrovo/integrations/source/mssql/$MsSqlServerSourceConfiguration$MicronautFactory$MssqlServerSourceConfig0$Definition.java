package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.command.ConfigurationSpecificationSupplier;
import io.calrovo.cdk.command.SourceConfigurationFactory;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.DefaultBeanContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataHierarchy;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $MsSqlServerSourceConfiguration$MicronautFactory$MssqlServerSourceConfig0$Definition
        extends AbstractInitializableBeanDefinitionAndReference {
    public static final AnnotationMetadata $ANNOTATION_METADATA = new AnnotationMetadataHierarchy(
        new AnnotationMetadata[]{
                new DefaultAnnotationMetadata(
                        Map.of(
                                "io.micronaut.context.annotation.Factory", Map.of(), "jakarta.inject.Singleton", Map.of()
                        ),
                        Map.of("io.micronaut.context.annotation.DefaultScope", Map.of("value", singletonClassValue())),
                        Map.of("io.micronaut.context.annotation.DefaultScope", Map.of("value", singletonClassValue())),
                        Map.of(
                                "io.micronaut.context.annotation.Factory", Map.of(), "jakarta.inject.Singleton", Map.of()
                        ),
                        Map.of("io.micronaut.context.annotation.DefaultScope", List.of("io.micronaut.context.annotation.Factory")),
                        false,false
                ),
                new DefaultAnnotationMetadata(
                        Map.of(
                                "jakarta.annotation.Nonnull", Map.of(), "jakarta.inject.Singleton", Map.of()
                        ),
                        Map.of("jakarta.inject.Scope", Map.of()),
                        Map.of("jakarta.inject.Scope", Map.of()),
                        Map.of(
                                "jakarta.annotation.Nonnull", Map.of(), "jakarta.inject.Singleton", Map.of()
                        ),
                        Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")),
                        false,false
                )
        }
    );
    private static final Throwable FAILURE;
    private static final MethodOrFieldReference CONSTRUCTOR;
    private static final PrecalculatedInfo INFO = new PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"),
            false, false, true, false, false, false, false, false);

    static {
        Throwable failure = null;
        MethodOrFieldReference constructor = null;

        try {
            constructor = new MethodReference(
                MsSqlServerSourceConfiguration.MicronautFactory.class,
                "mssqlServerSourceConfig",
                new Argument[]{
                        Argument.of(
                                SourceConfigurationFactory.class,
                                "factory",
                                new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()),
                                        Map.of(),
                                        Map.of(),
                                        Map.of("jakarta.annotation.Nonnull", Map.of()),
                                        Map.of(),
                                        false,
                                        false),
                                Argument.of(MsSqlServerSourceConfigurationSpecification.class, "I"),
                                Argument.of(MsSqlServerSourceConfiguration.class, "O")
                        ),
                        Argument.of(
                                ConfigurationSpecificationSupplier.class,
                                "supplier",
                                new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()),
                                        Map.of(),
                                        Map.of(),
                                        Map.of("jakarta.annotation.Nonnull", Map.of()),
                                        Map.of(),
                                        false,
                                        false),
                                Argument.of(MsSqlServerSourceConfigurationSpecification.class, "T")
                        )
                },
                new DefaultAnnotationMetadata(
                        Map.of(
                                "io.micronaut.context.annotation.Factory", Map.of(),
                                "jakarta.annotation.Nonnull", Map.of(),
                                "jakarta.inject.Singleton", Map.of()
                        ),
                        Map.of(
                                "io.micronaut.context.annotation.DefaultScope",
                                Map.of("value", singletonClassValue()),
                                "jakarta.inject.Scope",
                                Map.of()
                        ),
                        Map.of(
                                "io.micronaut.context.annotation.DefaultScope",
                                Map.of("value", singletonClassValue()),
                                "jakarta.inject.Scope",
                                Map.of()
                        ),
                        Map.of(
                                "io.micronaut.context.annotation.Factory", Map.of(),
                                "jakarta.annotation.Nonnull", Map.of(),
                                "jakarta.inject.Singleton", Map.of()
                        ),
                        Map.of(
                                "io.micronaut.context.annotation.DefaultScope",
                                List.of("io.micronaut.context.annotation.Factory"),
                                "jakarta.inject.Scope",
                                List.of("jakarta.inject.Singleton")
                        ),
                        false,
                        false
                )
        );
        } catch (Throwable e) {
            failure = e;
        }

        FAILURE = failure;
        CONSTRUCTOR = constructor;
    }

    @Override
    public BeanDefinition load() {
        return new $MsSqlServerSourceConfiguration$MicronautFactory$MssqlServerSourceConfig0$Definition();
    }

    @Override
    public boolean isEnabled(BeanContext ctx) {
        return true;
    }

    @Override
    public boolean isEnabled(BeanContext ctx, BeanResolutionContext resolutionCtx) {
        return true;
    }

    @Override
    public Object instantiate(BeanResolutionContext resolutionCtx, BeanContext ctx) {
        MsSqlServerSourceConfiguration.MicronautFactory factoryBean = ((DefaultBeanContext) ctx)
            .getBean(resolutionCtx, MsSqlServerSourceConfiguration.MicronautFactory.class, null);
        resolutionCtx.markDependentAsFactory();
        return factoryBean.mssqlServerSourceConfig(
                (SourceConfigurationFactory)super
                    .getBeanForConstructorArgument(resolutionCtx, ctx, 0, null),
                (ConfigurationSpecificationSupplier)super
                    .getBeanForConstructorArgument(resolutionCtx, ctx, 1, null)
        );
    }

    protected $MsSqlServerSourceConfiguration$MicronautFactory$MssqlServerSourceConfig0$Definition(Class beanType, MethodOrFieldReference constructor) {
        super(
            beanType,
            constructor,
                $ANNOTATION_METADATA,
            null,
            null,
            null,
            null,
            null,
                INFO,
                new Condition[0],
                new Condition[0],
                FAILURE
        );
    }

    public $MsSqlServerSourceConfiguration$MicronautFactory$MssqlServerSourceConfig0$Definition() {
        this(MsSqlServerSourceConfiguration.class, CONSTRUCTOR);
    }

    private static final AnnotationClassValue singletonClassValue() {
        try {
            return new AnnotationClassValue<Singleton>(Singleton.class);
        } catch (Throwable e) {
            return new AnnotationClassValue<Singleton>("jakarta.inject.Singleton");
        }
    }
}
