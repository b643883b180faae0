package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.command.FeatureFlag;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $MsSqlServerSourceConfigurationFactory$Definition extends AbstractInitializableBeanDefinitionAndReference {
   public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
      Map.of("jakarta.inject.Singleton", Map.of()),
      Map.of("jakarta.inject.Scope", Map.of()),
      Map.of("jakarta.inject.Scope", Map.of()),
      Map.of("jakarta.inject.Singleton", Map.of()),
      Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")),
      false,
      false
   );
   private static final Throwable FAILURE;
   private static final MethodOrFieldReference CONSTRUCTOR;
   private static final PrecalculatedInfo INFO = new PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"),
         false, false, true, false, false, false, false, false);
   private static Map TYPE_ARGUMENTS;

   @Override
   public BeanDefinition load() {
      return new $MsSqlServerSourceConfigurationFactory$Definition();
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
      MethodReference constructorDef = (MethodReference)CONSTRUCTOR;
      return new MsSqlServerSourceConfigurationFactory(
         (Set)(super.getBeansOfTypeForConstructorArgument(resolutionCtx, ctx, 0, constructorDef.arguments[0].getTypeParameters()[0], null) != null
            ? super.getBeansOfTypeForConstructorArgument(resolutionCtx, ctx, 0, constructorDef.arguments[0].getTypeParameters()[0], null)
            : null),
         (String)(super.getPropertyPlaceholderValueForConstructorArgument(resolutionCtx, ctx, 1, "${calrovo.connector.data-channel.medium}") != null
            ? super.getPropertyPlaceholderValueForConstructorArgument(resolutionCtx, ctx, 1, "${calrovo.connector.data-channel.medium}")
            : null),
         (List)(super.getPropertyPlaceholderValueForConstructorArgument(resolutionCtx, ctx, 2, "${calrovo.connector.data-channel.socket-paths}") != null
            ? super.getPropertyPlaceholderValueForConstructorArgument(resolutionCtx, ctx, 2, "${calrovo.connector.data-channel.socket-paths}")
            : null),
         // bit mask of the arguments left to the constructor's default values
         0
            | (super.getPropertyPlaceholderValueForConstructorArgument(resolutionCtx, ctx, 1, "${calrovo.connector.data-channel.medium}") != null ? 0 : 2)
            | (super.getPropertyPlaceholderValueForConstructorArgument(resolutionCtx, ctx, 2, "${calrovo.connector.data-channel.socket-paths}") != null ? 0 : 4),
         null
      );
   }

   protected $MsSqlServerSourceConfigurationFactory$Definition(Class beanType, MethodOrFieldReference constructor) {
      super(beanType, constructor, $ANNOTATION_METADATA, null, null, null, null, TYPE_ARGUMENTS, INFO, new Condition[0], new Condition[0], FAILURE);
   }

   public $MsSqlServerSourceConfigurationFactory$Definition() {
      this(MsSqlServerSourceConfigurationFactory.class, CONSTRUCTOR);
   }

   static {
      Throwable failure = null;
      MethodOrFieldReference constructor = null;

      try {
         constructor = new MethodReference(
            MsSqlServerSourceConfigurationFactory.class,
            "<init>",
            new Argument[]{
                  Argument.of(
                     Set.class,
                     "featureFlags",
                     new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), Map.of(), Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), false, false),
                     Argument.of(FeatureFlag.class, "E")
                  ),
                  Argument.of(
                     String.class,
                     "dataChannelMedium",
                     new DefaultAnnotationMetadata(
                        Map.of(
                           "io.micronaut.context.annotation.Value", Map.of("value", "${calrovo.connector.data-channel.medium}"), "jakarta.annotation.Nullable", Map.of()
                        ),
                        Map.of("jakarta.inject.Qualifier", Map.of()),
                        Map.of("jakarta.inject.Qualifier", Map.of()),
                        Map.of(
                           "io.micronaut.context.annotation.Value", Map.of("value", "${calrovo.connector.data-channel.medium}"), "jakarta.annotation.Nullable", Map.of()
                        ),
                        Map.of("jakarta.inject.Qualifier", List.of("io.micronaut.context.annotation.Value")),
                        true,
                        false
                     ),
                     null
                  ),
                  Argument.of(
                     List.class,
                     "socketPaths",
                     new DefaultAnnotationMetadata(
                        Map.of(
                           "io.micronaut.context.annotation.Value", Map.of("value", "${calrovo.connector.data-channel.socket-paths}"), "jakarta.annotation.Nullable", Map.of()
                        ),
                        Map.of("jakarta.inject.Qualifier", Map.of()),
                        Map.of("jakarta.inject.Qualifier", Map.of()),
                        Map.of(
                           "io.micronaut.context.annotation.Value", Map.of("value", "${calrovo.connector.data-channel.socket-paths}"), "jakarta.annotation.Nullable", Map.of()
                        ),
                        Map.of("jakarta.inject.Qualifier", List.of("io.micronaut.context.annotation.Value")),
                        true,
                        false
                     ),
                     Argument.of(String.class, "E")
                  )
               },
            new DefaultAnnotationMetadata(
               Map.of("jakarta.annotation.Nonnull", Map.of(), "jakarta.inject.Inject", Map.of()),
               Map.of(),
               Map.of(),
               Map.of("jakarta.annotation.Nonnull", Map.of(), "jakarta.inject.Inject", Map.of()),
               Map.of(),
               false,
               false
            )
         );
         TYPE_ARGUMENTS = Map.of(
            "io.calrovo.cdk.command.SourceConfigurationFactory",
            new Argument[]{Argument.of(MsSqlServerSourceConfigurationSpecification.class, "I"), Argument.of(MsSqlServerSourceConfiguration.class, "O")},
            "io.calrovo.integrations.source.mssql.MsSqlServerSourceConfigurationFactory"
            ,
            new Argument[0]
         );
      } catch (Throwable e) {
         failure = e;
         TYPE_ARGUMENTS = null;
      }

      FAILURE = failure;
      CONSTRUCTOR = constructor;
   }
}
