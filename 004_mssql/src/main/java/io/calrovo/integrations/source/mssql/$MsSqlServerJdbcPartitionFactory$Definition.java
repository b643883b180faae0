package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.read.DefaultJdbcPartitionFactory;
import io.calrovo.cdk.read.DefaultJdbcSharedState;
import io.calrovo.cdk.read.DefaultJdbcStreamState;
import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.annotation.DefaultImplementation;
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

import kotlin.Unit;

/**
 * Compile-time Micronaut bean definition for MsSqlServerJdbcPartitionFactory, a primary singleton
 * whose annotation metadata carries a DefaultImplementation entry pointing at
 * DefaultJdbcPartitionFactory.
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $MsSqlServerJdbcPartitionFactory$Definition extends AbstractInitializableBeanDefinitionAndReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.Primary",Map.of(),"jakarta.inject.Singleton",Map.of()),Map.of("jakarta.inject.Qualifier",Map.of(),"jakarta.inject.Scope",Map.of()),Map.of("jakarta.inject.Qualifier",Map.of(),"jakarta.inject.Scope",Map.of()),Map.of("io.micronaut.context.annotation.DefaultImplementation",Map.of("name", defaultJdbcPartitionFactoryClassValue(),"value", defaultJdbcPartitionFactoryClassValue()),"io.micronaut.context.annotation.Primary",Map.of(),"jakarta.inject.Singleton",Map.of()),Map.of("jakarta.inject.Qualifier",List.of("io.micronaut.context.annotation.Primary"),"jakarta.inject.Scope",List.of("jakarta.inject.Singleton")),false,false);
  private static Throwable $FAILURE;

  private static AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

  private static Map $TYPE_ARGUMENTS;

  private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"),false,false,true,true,false,false,false,false);

  @Override
  public BeanDefinition load() {
	  return new $MsSqlServerJdbcPartitionFactory$Definition();
  }

  static {
    try {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(MsSqlServerJdbcPartitionFactory.class, "<init>", new Argument[]{Argument.of(DefaultJdbcSharedState.class, "sharedState", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),Map.of(),Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),false,false),null),Argument.of(MsSqlSourceOperations.class, "selectQueryGenerator", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),Map.of(),Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),false,false),null),Argument.of(MsSqlServerSourceConfiguration.class, "config", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),Map.of(),Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),false,false),null),Argument.of(MsSqlSourceMetadataQuerier.Factory.class, "metadataQuerierFactory", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),Map.of(),Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),false,false),null)}, new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),Map.of(),Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),false,false));
      $TYPE_ARGUMENTS = Map.of("io.calrovo.cdk.read.JdbcPartitionFactory", new Argument[]{Argument.of(DefaultJdbcSharedState.class, "A"),Argument.of(DefaultJdbcStreamState.class, "S"),Argument.of(MsSqlServerJdbcPartition.class, "P")},"io.calrovo.integrations.source.mssql.MsSqlServerJdbcPartitionFactory", new Argument[0]);
    } catch (Throwable e) {
      $FAILURE = e;
      $TYPE_ARGUMENTS = null;
    }
    DefaultAnnotationMetadata.registerAnnotationDefaults(defaultImplementationClassValue(),Map.of("value",unitClassValue()));
  }

  @SuppressWarnings (value={"unchecked", "rawtypes"}) @Override
  public Object instantiate(BeanResolutionContext beanResolutionContext, BeanContext beanContext) {
    return new MsSqlServerJdbcPartitionFactory((DefaultJdbcSharedState) super.getBeanForConstructorArgument(beanResolutionContext,beanContext,0,null),(MsSqlSourceOperations) super.getBeanForConstructorArgument(beanResolutionContext,beanContext,1,null),(MsSqlServerSourceConfiguration) super.getBeanForConstructorArgument(beanResolutionContext,beanContext,2,null),(MsSqlSourceMetadataQuerier.Factory) super.getBeanForConstructorArgument(beanResolutionContext,beanContext,3,null));
  }

  protected $MsSqlServerJdbcPartitionFactory$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType, constructor, $ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, $INFO, new Condition[0], new Condition[0], $FAILURE);
  }

  public $MsSqlServerJdbcPartitionFactory$Definition() {
    this(MsSqlServerJdbcPartitionFactory.class, $CONSTRUCTOR);
  }

  @Override
  public boolean isEnabled(BeanContext beanContext, BeanResolutionContext resolutionContext) {
    return true;
  }

  @Override
  public boolean isEnabled(BeanContext beanContext) {
    return true;
  }

  private static final AnnotationClassValue defaultJdbcPartitionFactoryClassValue() {
    try {
    	return new AnnotationClassValue<>(DefaultJdbcPartitionFactory.class);
    }
    catch (Throwable e) {
    	return new AnnotationClassValue<>("io.calrovo.cdk.read.DefaultJdbcPartitionFactory");
    }
  }

  private static final AnnotationClassValue defaultImplementationClassValue() {
    try {
    	return new AnnotationClassValue<>(DefaultImplementation.class);
    }
    catch (Throwable e) {
    	return new AnnotationClassValue<>("io.micronaut.context.annotation.DefaultImplementation");
    }
  }

  private static final AnnotationClassValue unitClassValue() {
    try {
    	return new AnnotationClassValue<>(Unit.class);
    }
    catch (Throwable e) {
    	return new AnnotationClassValue<>("kotlin.Unit");
    }
  }
}
