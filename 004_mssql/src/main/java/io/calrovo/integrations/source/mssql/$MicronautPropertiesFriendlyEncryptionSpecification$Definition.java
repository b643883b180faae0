package io.calrovo.integrations.source.mssql;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@Generated(
    service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $MicronautPropertiesFriendlyEncryptionSpecification$Definition extends AbstractInitializableBeanDefinitionAndReference {
  public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.ConfigurationProperties",Map.of("value","calrovo.connector.config.ssl_mode"),"io.micronaut.context.annotation.ConfigurationReader",Map.of("prefix","calrovo.connector.config.ssl_mode","prefixCalculated",true)), Map.of("io.micronaut.context.annotation.ConfigurationReader",Map.of("prefix","calrovo.connector.config.ssl_mode"),"jakarta.inject.Scope",Map.of(),"jakarta.inject.Singleton",Map.of()), Map.of("io.micronaut.context.annotation.ConfigurationReader",Map.of("prefix","calrovo.connector.config.ssl_mode"),"jakarta.inject.Scope",Map.of(),"jakarta.inject.Singleton",Map.of()), Map.of("io.micronaut.context.annotation.ConfigurationProperties",Map.of("value","calrovo.connector.config.ssl_mode"),"io.micronaut.context.annotation.ConfigurationReader",Map.of("prefix","calrovo.connector.config.ssl_mode","prefixCalculated",true)), Map.of("io.micronaut.context.annotation.ConfigurationReader",List.of("io.micronaut.context.annotation.ConfigurationProperties"),"jakarta.inject.Scope",List.of("jakarta.inject.Singleton"),"jakarta.inject.Singleton",List.of("io.micronaut.context.annotation.ConfigurationProperties")), false, false);

  private static final Throwable $FAILURE;

  private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;

  private static AbstractInitializableBeanDefinition.MethodReference[] $INJECTION_METHODS;

  private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, false, true, false, true, false, false, false);

  static {
    Throwable failure = null;
    AbstractInitializableBeanDefinition.MethodOrFieldReference constructor = null;
    try {
      constructor = new AbstractInitializableBeanDefinition.MethodReference(
          MicronautPropertiesFriendlyEncryptionSpecification.class, "<init>",
          null,
          new DefaultAnnotationMetadata(
              Map.of("jakarta.annotation.Nonnull", Map.of()),
              Map.of(),
              Map.of(),
              Map.of("jakarta.annotation.Nonnull", Map.of()),
              Map.of(),
              false,
              false));
      $INJECTION_METHODS = new AbstractInitializableBeanDefinition.MethodReference[] {

          new AbstractInitializableBeanDefinition.MethodReference(
              MicronautPropertiesFriendlyEncryptionSpecification.class, "setMode",
              new Argument[] {
                  Argument.of(String.class, "value",
                      new DefaultAnnotationMetadata(
                          Map.of("io.micronaut.context.annotation.PropertySource", Map.of(
                              "value", new AnnotationValue[] {
                                  new AnnotationValue("io.micronaut.context.annotation.Property",
                                      Map.of(
                                          "name", "calrovo.connector.config.ssl-mode.mode"),
                                      AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }),
                              "jakarta.annotation.Nonnull", Map.of()),
                          Map.of(),
                          Map.of(),
                          Map.of("io.micronaut.context.annotation.PropertySource", Map.of(
                              "value", new AnnotationValue[] {
                                  new AnnotationValue("io.micronaut.context.annotation.Property",
                                      Map.of(
                                          "name", "calrovo.connector.config.ssl-mode.mode"),
                                      AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }),
                              "jakarta.annotation.Nonnull", Map.of()),
                          Map.of(),
                          false,
                          false),
                      null)
              },
              new DefaultAnnotationMetadata(
                  Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value",
                      new AnnotationValue[] {
                          new AnnotationValue("io.micronaut.context.annotation.Property",
                              Map.of("name",
                                  "calrovo.connector.config.ssl-mode.mode"),
                              AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }),
                      "jakarta.annotation.Nonnull", Map.of()),
                  Map.of(),
                  Map.of(),
                  Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value",
                      new AnnotationValue[] {
                          new AnnotationValue("io.micronaut.context.annotation.Property",
                              Map.of("name",
                                  "calrovo.connector.config.ssl-mode.mode"),
                              AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }),
                      "jakarta.annotation.Nonnull", Map.of()),
                  Map.of(),
                  false,
                  false)),

          new AbstractInitializableBeanDefinition.MethodReference(
              MicronautPropertiesFriendlyEncryptionSpecification.class, "setSslCertificate",
              new Argument[] {
                  Argument.of(String.class, "value",
                      new DefaultAnnotationMetadata(
                          Map.of("io.micronaut.context.annotation.PropertySource", Map.of(
                              "value", new AnnotationValue[] {
                                  new AnnotationValue("io.micronaut.context.annotation.Property",
                                      Map.of("name",
                                          "calrovo.connector.config.ssl-mode.ssl-certificate"),
                                      AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }),
                              "jakarta.annotation.Nullable", Map.of()),
                          Map.of(),
                          Map.of(),
                          Map.of("io.micronaut.context.annotation.PropertySource", Map.of(
                              "value", new AnnotationValue[] {
                                  new AnnotationValue("io.micronaut.context.annotation.Property",
                                      Map.of("name",
                                          "calrovo.connector.config.ssl-mode.ssl-certificate"),
                                      AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }),
                              "jakarta.annotation.Nullable", Map.of()),
                          Map.of(),
                          false,
                          false),
                      null)
              },
              new DefaultAnnotationMetadata(
                  Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value",
                      new AnnotationValue[] {
                          new AnnotationValue("io.micronaut.context.annotation.Property",
                              Map.of("name",
                                  "calrovo.connector.config.ssl-mode.ssl-certificate"),
                              AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }),
                      "jakarta.annotation.Nullable", Map.of()),
                  Map.of(),
                  Map.of(),
                  Map.of("io.micronaut.context.annotation.PropertySource", Map.of("value",
                      new AnnotationValue[] {
                          new AnnotationValue("io.micronaut.context.annotation.Property",
                              Map.of("name",
                                  "calrovo.connector.config.ssl-mode.ssl-certificate"),
                              AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER) }),
                      "jakarta.annotation.Nullable", Map.of()),
                  Map.of(),
                  false,
                  false))
      };
    }
    catch (Throwable unknown) {
      failure = unknown;
      $INJECTION_METHODS = null;
    }
    $CONSTRUCTOR = constructor;
    $FAILURE = failure;
  }

  @Override
  public BeanDefinition load() {
    return new $MicronautPropertiesFriendlyEncryptionSpecification$Definition();
  }

  @Override
  public boolean isEnabled(BeanContext context) {
    return true;
  }

  @Override
  public boolean isEnabled(BeanContext context,
      BeanResolutionContext resolutionContext) {
    return true;
  }

  @Override
  public Object instantiate(BeanResolutionContext resolutionContext,
      BeanContext context) {
    MicronautPropertiesFriendlyEncryptionSpecification instance = new MicronautPropertiesFriendlyEncryptionSpecification();
    inject(resolutionContext, context, instance);
    return instance;
  }

  @Override
  public Object inject(BeanResolutionContext resolutionContext,
      BeanContext context, Object bean) {
    MicronautPropertiesFriendlyEncryptionSpecification beanInstance = (MicronautPropertiesFriendlyEncryptionSpecification) bean;
    if (containsProperties(resolutionContext, context)) {
      if (containsPropertyValue(resolutionContext, context, "calrovo.connector.config.ssl-mode.mode")) {
        beanInstance.setMode((String) getPropertyValueForSetter(resolutionContext, context, "setMode",
            $INJECTION_METHODS[0].arguments[0], "calrovo.connector.config.ssl-mode.mode", null));
      }
      if (containsPropertyValue(resolutionContext, context, "calrovo.connector.config.ssl-mode.ssl-certificate")) {
        beanInstance.setSslCertificate((String) getPropertyValueForSetter(resolutionContext, context, "setSslCertificate",
            $INJECTION_METHODS[1].arguments[0], "calrovo.connector.config.ssl-mode.ssl-certificate", null));
      }
    }
    return beanInstance;
  }

  protected $MicronautPropertiesFriendlyEncryptionSpecification$Definition(
      Class type,
      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
    super(type, constructor, $ANNOTATION_METADATA, $INJECTION_METHODS, null, null, null, null, $INFO, new Condition[] {
         }, new Condition[] {}, $FAILURE);
  }

  public $MicronautPropertiesFriendlyEncryptionSpecification$Definition() {
    this(MicronautPropertiesFriendlyEncryptionSpecification.class, $CONSTRUCTOR);
  }
}
