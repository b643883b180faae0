package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.command.FeatureFlag;
import io.calrovo.cdk.spec.IdentitySpecificationExtender;
import io.calrovo.protocol.models.v0.ConnectorSpecification;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationClassValue;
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
public class $MsSqlServerSourceSpecificationExtender$Definition extends AbstractInitializableBeanDefinitionAndReference {
   public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
      Map.of("io.micronaut.context.annotation.Replaces", Map.of("bean", identitySpecificationExtenderClassValue(), "value", identitySpecificationExtenderClassValue()
            ),
            "jakarta.inject.Singleton",
            Map.of()
         ),
      Map.of("jakarta.inject.Scope", Map.of()),
      Map.of("jakarta.inject.Scope", Map.of()),
      Map.of("io.micronaut.context.annotation.Replaces", Map.of("bean", identitySpecificationExtenderClassValue(), "value", identitySpecificationExtenderClassValue()
            ),
            "jakarta.inject.Singleton",
            Map.of()
         ),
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
      return new $MsSqlServerSourceSpecificationExtender$Definition();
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
      return new MsSqlServerSourceSpecificationExtender(
         (Set)super.getBeansOfTypeForConstructorArgument(resolutionCtx, ctx, 0, constructorDef.arguments[0].getTypeParameters()[0], null)
      );
   }

   protected $MsSqlServerSourceSpecificationExtender$Definition(Class beanType, MethodOrFieldReference constructor) {
      super(beanType, constructor, $ANNOTATION_METADATA, null, null, null, null, TYPE_ARGUMENTS, INFO, new Condition[0], new Condition[0], FAILURE);
   }

   public $MsSqlServerSourceSpecificationExtender$Definition() {
      this(MsSqlServerSourceSpecificationExtender.class, CONSTRUCTOR);
   }

   static {
      Throwable failure = null;
      MethodOrFieldReference constructor = null;

      try {
         constructor = new MethodReference(
            MsSqlServerSourceSpecificationExtender.class,
            "<init>",
            new Argument[]{
                     Argument.of(
                        Set.class,
                        "featureFlags",
                        new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), Map.of(), Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), false, false),
                        Argument.of(FeatureFlag.class, "E")
                     )
                  },
            new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), Map.of(), Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), false, false)
         );
         TYPE_ARGUMENTS = Map.of(
            "io.calrovo.cdk.spec.SpecificationExtender",
            new Argument[0],
            "io.calrovo.integrations.source.mssql.MsSqlServerSourceSpecificationExtender",
            new Argument[0],
            "kotlin.Function",
            new Argument[]{Argument.of(ConnectorSpecification.class, "R")},
            "kotlin.jvm.functions.Function1",
            new Argument[]{Argument.of(ConnectorSpecification.class, "P1"), Argument.of(ConnectorSpecification.class, "R")}
         );
      } catch (Throwable e) {
         failure = e;
         TYPE_ARGUMENTS = null;
      }

      FAILURE = failure;
      CONSTRUCTOR = constructor;
   }

   private static final AnnotationClassValue identitySpecificationExtenderClassValue() {
      try {
         return new AnnotationClassValue<IdentitySpecificationExtender>(IdentitySpecificationExtender.class);
      } catch (Throwable e) {
         return new AnnotationClassValue<IdentitySpecificationExtender>("io.calrovo.cdk.spec.IdentitySpecificationExtender");
      }
   }
}
