package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.jdbc.JdbcConnectionFactory;
import io.calrovo.protocol.models.v0.ConfiguredCalrovoCatalog;
import io.micronaut.context.AbstractInitializableBeanDefinition;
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

/**
 * Compile-time Micronaut bean definition for the singleton MsSqlServerDebeziumOperations.
 * <p>
 * The constructor takes a JdbcConnectionFactory and a MsSqlServerSourceConfiguration, both
 * non-null, and a ConfiguredCalrovoCatalog, which may be null.
 * <p>
 * The type arguments record that the bean implements CdcPartitionReaderDebeziumOperations and
 * CdcPartitionsCreatorDebeziumOperations, both parameterized with MsSqlServerCdcPosition.
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $MsSqlServerDebeziumOperations$Definition extends AbstractInitializableBeanDefinitionAndReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("jakarta.inject.Singleton",Map.of()),Map.of("jakarta.inject.Scope",Map.of()),Map.of("jakarta.inject.Scope",Map.of()),Map.of("jakarta.inject.Singleton",Map.of()),Map.of("jakarta.inject.Scope",List.of("jakarta.inject.Singleton")),false,false);
  private static Throwable $FAILURE;

  private static AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

  private static Map $TYPE_ARGUMENTS;

  private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"),false,false,true,false,false,false,false,false);

  @Override
  public BeanDefinition load() {
	  return new $MsSqlServerDebeziumOperations$Definition();
  }

  static {
    try {
      $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(MsSqlServerDebeziumOperations.class, "<init>", new Argument[]{Argument.of(JdbcConnectionFactory.class, "jdbcConnectionFactory", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),Map.of(),Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),false,false),null),Argument.of(MsSqlServerSourceConfiguration.class, "configuration", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),Map.of(),Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),false,false),null),Argument.of(ConfiguredCalrovoCatalog.class, "configuredCatalog", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nullable",Map.of()),Map.of(),Map.of(),Map.of("jakarta.annotation.Nullable",Map.of()),Map.of(),false,false),null)}, new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),Map.of(),Map.of("jakarta.annotation.Nonnull",Map.of()),Map.of(),false,false));
      $TYPE_ARGUMENTS = Map.of("io.calrovo.cdk.read.cdc.CdcPartitionReaderDebeziumOperations", new Argument[]{Argument.of(MsSqlServerCdcPosition.class, "T")},"io.calrovo.cdk.read.cdc.CdcPartitionsCreatorDebeziumOperations", new Argument[]{Argument.of(MsSqlServerCdcPosition.class, "T")},"io.calrovo.integrations.source.mssql.MsSqlServerDebeziumOperations", new Argument[0]);
    } catch (Throwable e) {
      $FAILURE = e;
      $TYPE_ARGUMENTS = null;
    }
  }

  @SuppressWarnings (value={"unchecked", "rawtypes"}) @Override
  public Object instantiate(BeanResolutionContext beanResolutionContext, BeanContext beanContext) {
    // the trailing mask flags the nullable catalog argument as defaulted when no bean is present
    return new MsSqlServerDebeziumOperations((JdbcConnectionFactory) (super.getBeanForConstructorArgument(beanResolutionContext,beanContext,0,null)!=null?super.getBeanForConstructorArgument(beanResolutionContext,beanContext,0,null):null),(MsSqlServerSourceConfiguration) (super.getBeanForConstructorArgument(beanResolutionContext,beanContext,1,null)!=null?super.getBeanForConstructorArgument(beanResolutionContext,beanContext,1,null):null),(ConfiguredCalrovoCatalog) (super.getBeanForConstructorArgument(beanResolutionContext,beanContext,2,null)!=null?super.getBeanForConstructorArgument(beanResolutionContext,beanContext,2,null):null),(0|(super.getBeanForConstructorArgument(beanResolutionContext,beanContext,2,null)!=null?0:4)),null);
  }

  protected $MsSqlServerDebeziumOperations$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(beanType, constructor, $ANNOTATION_METADATA, null, null, null, null, $TYPE_ARGUMENTS, $INFO, new Condition[0], new Condition[0], $FAILURE);
  }

  public $MsSqlServerDebeziumOperations$Definition() {
    this(MsSqlServerDebeziumOperations.class, $CONSTRUCTOR);
  }

  @Override
  public boolean isEnabled(BeanContext beanContext, BeanResolutionContext resolutionContext) {
    return true;
  }

  @Override
  public boolean isEnabled(BeanContext beanContext) {
    return true;
  }
}
