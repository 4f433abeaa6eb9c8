/*
 * Annotation processor that, in the round containing the @SpringBootApplication class, collects
 * cache names and TTL settings from methods carrying Cacheable, CachePut or Caching, then
 * generates a Spring component named CacheApiResources in that class's package. The two
 * setCacheInfo overloads add one CacheInfo per name to the shared cacheInfos set. process then
 * turns that set into constructor statements that fill a name-keyed map in the generated class. At
 * runtime the generated setCacheConfiguration reads that map and registers one Redis cache
 * configuration per name, with a TTL built from the stored value and unit.
 */
package com.welsatro.library.processing;

import com.google.auto.service.AutoService;
import com.welsatro.library.cache.AppCacheProperties;
import com.welsatro.library.cache.CacheInfo;
import com.welsatro.library.cache.TimeUnit;
import com.welsatro.library.cache.annotations.CacheTTL;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Generated;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.javapoet.AnnotationSpec;
import org.springframework.javapoet.ClassName;
import org.springframework.javapoet.CodeBlock;
import org.springframework.javapoet.FieldSpec;
import org.springframework.javapoet.JavaFile;
import org.springframework.javapoet.MethodSpec;
import org.springframework.javapoet.ParameterizedTypeName;
import org.springframework.javapoet.TypeName;
import org.springframework.javapoet.TypeSpec;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@SupportedAnnotationTypes({"org.springframework.cache.annotation.Cacheable", "org.springframework.cache.annotation.CachePut", "org.springframework.cache.annotation.Caching"})
@AutoService(Processor.class)
public class CacheApiProcessor extends AbstractProcessor {

    private Messager messager;

    // Accumulates CacheInfo objects across every process call on this instance; whether repeated
    // names collapse depends on CacheInfo's equality, and the set's iteration order fixes the
    // numbering of the generated locals.
    private final Set<CacheInfo> cacheInfos = new HashSet<>();

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        this.messager = processingEnv.getMessager();
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Claiming the newest source level keeps the compiler from warning that the processor
        // supports an older version.
        return SourceVersion.latest();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // Only the first @SpringBootApplication root is used, and its enclosing element (its
        // package) becomes the target package. Rounds without it, such as the one compiling the
        // generated CacheApiResources, get a null packageName and return at once, so the class is
        // not written again.
        Set<? extends Element> root = roundEnv.getElementsAnnotatedWith(SpringBootApplication.class);
        String packageName = root.stream().findFirst().map(Element::getEnclosingElement).map(Object::toString).orElse(null);
        if (!StringUtils.hasText(packageName)) return false;
        // getElementsAnnotatedWithAny returns a set, so a method carrying both Cacheable and
        // CachePut is visited once and both annotations are recorded.
        for (Element method : roundEnv.getElementsAnnotatedWithAny(Set.of(Cacheable.class, CachePut.class, Caching.class))) {
            // The TTL and the cache annotations are read from the annotated method itself.
            CacheTTL cacheTTL = method.getAnnotation(CacheTTL.class);
            Cacheable cacheable = method.getAnnotation(Cacheable.class);
            CachePut cachePut = method.getAnnotation(CachePut.class);
            Caching caching = method.getAnnotation(Caching.class);
            // One CacheTTL, or null, applies to every cache name the method declares, including
            // those nested inside Caching.
            if (cacheable != null) setCacheInfo(cacheable, cacheTTL);
            if (cachePut != null) setCacheInfo(cachePut, cacheTTL);
            if (caching != null) {
                for (Cacheable item : caching.cacheable()) setCacheInfo(item, cacheTTL);
                for (CachePut item : caching.put()) setCacheInfo(item, cacheTTL);

            }
        }
        // Marked Component so the component scan rooted at the @SpringBootApplication package
        // picks up the generated class.
        TypeSpec.Builder builder = TypeSpec.classBuilder("CacheApiResources")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Component.class);
        // The date member embeds the compile time, so the generated source changes on every build
        // even when no cache annotation changed.
        AnnotationSpec generatedAnnotation =
                AnnotationSpec.builder(Generated.class)
                        .addMember("value", "$S", getClass().getName())
                        .addMember("date", "$S", LocalDateTime.now().toString())
                        .build();
        builder.addAnnotation(generatedAnnotation);

        FieldSpec defaultTtl = FieldSpec.builder(Duration.class, "defaultTtl", Modifier.PRIVATE, Modifier.FINAL)
                .initializer("Duration.ZERO")
                .build();
        builder.addField(defaultTtl);
        FieldSpec properties = FieldSpec.builder(AppCacheProperties.class, "properties", Modifier.PRIVATE, Modifier.FINAL)
                .build();
        builder.addField(properties);
        // The Map<String, CacheInfo> type is shared by the field and the getCacheInfos return
        // type. Because it references Map through a type name, the generated file imports
        // java.util.Map, which the literal Map.Entry in setCacheConfiguration relies on.
        ParameterizedTypeName cacheInfosType = ParameterizedTypeName.get(ClassName.get(Map.class), TypeName.get(String.class), TypeName.get(CacheInfo.class));
        FieldSpec cacheInfos = FieldSpec.builder(cacheInfosType,
                        "cacheInfos", Modifier.PRIVATE, Modifier.FINAL)
                .initializer("new $T<>()", HashMap.class)
                .build();
        builder.addField(cacheInfos);

        MethodSpec.Builder constructorBuilder = MethodSpec
                .constructorBuilder()
                .addModifiers(Modifier.PUBLIC)
                .addParameter(AppCacheProperties.class, "properties")
                .addStatement("this.$N = properties", properties);
        // index gives the generated locals distinct names: cacheInfo1, cacheInfo2 and so on.
        int index = 1;
        CodeBlock unit;
        for (CacheInfo item : this.cacheInfos) {
            // A non-null TTL means a CacheTTL was present, and the unit came from that same
            // annotation. Without one, TTL and unit are both emitted as null. Example:
            // @Cacheable("users") with @CacheTTL(value = 5, timeUnit = Minutes) emits CacheInfo
            // cacheInfo1 = new CacheInfo("users",5,TimeUnit.Minutes,false).
            if (item.getTtl() != null)
                unit = CodeBlock.of("$T.$L", TimeUnit.class, item.getTimeUnit().name());
            else unit = CodeBlock.of("null");
            constructorBuilder.addStatement("$T cacheInfo$L = new $T(\"$L\",$L,$L,$L)",
                    CacheInfo.class, index, CacheInfo.class, item.getName(), item.getTtl(), unit, item.isToken());
            // Entries are keyed by name, so when two set entries share a name, the one emitted
            // later replaces the earlier in the generated map.
            constructorBuilder.addStatement("cacheInfos.put(\"$L\",cacheInfo$L)", item.getName(), index);
            index++;
        }
        builder.addMethod(constructorBuilder.build());

        // 查询
        MethodSpec findByName = MethodSpec.methodBuilder("findByName")
                .addModifiers(Modifier.PUBLIC)
                .addParameter(String.class, "name")
                .addStatement("return cacheInfos.getOrDefault(name, null)")
                .returns(CacheInfo.class)
                .build();
        // The generated findByName yields null for an unknown name, because null is passed as the
        // getOrDefault default.
        builder.addMethod(findByName);

        // 返回全部缓存信息
        MethodSpec getCacheInfos = MethodSpec.methodBuilder("getCacheInfos")
                .addModifiers(Modifier.PUBLIC)
                .addStatement("return this.cacheInfos")
                .returns(cacheInfosType)
                .build();

        // The generated getCacheInfos returns the map itself, so changes a caller makes are seen
        // by setCacheConfiguration.
        builder.addMethod(getCacheInfos);
        // The generated method gives each map entry a configuration based on
        // builder.cacheDefaults(). A missing TTL gives Duration.ZERO, which Spring Data Redis
        // treats as no expiry. A token cache uses properties.getTokenTimeOut() instead of its own
        // value. Otherwise the unit picks the Duration factory, and any unlisted unit falls back
        // to seconds; for example, ttl 5 in Minutes gives Duration.ofMinutes(5). The arrow-form
        // switch needs Java 14 or later where the generated code compiles.
        MethodSpec setCacheConfiguration = MethodSpec.methodBuilder("setCacheConfiguration")
                .addModifiers(Modifier.PUBLIC)
                .addParameter(RedisCacheManager.RedisCacheManagerBuilder.class, "builder")
                .addCode(CodeBlock.builder()
                        .beginControlFlow("for (Map.Entry<String, CacheInfo> entry : this.cacheInfos.entrySet())")
                        .addStatement("$T cacheInfo = entry.getValue()", CacheInfo.class)
                        .addStatement("$T duration = $T.ZERO", Duration.class, Duration.class)
                        .add(CodeBlock.builder()
                                .beginControlFlow("if(cacheInfo == null || cacheInfo.getTtl() == null)")
                                .addStatement("builder = builder.withCacheConfiguration(entry.getKey(),builder.cacheDefaults().entryTtl(duration))")
                                .addStatement("continue")
                                .endControlFlow()
                                .build())
                        .add(CodeBlock.builder()
                                .beginControlFlow("if(cacheInfo.isToken())")
                                .addStatement("builder = builder.withCacheConfiguration(entry.getKey(),builder.cacheDefaults().entryTtl(properties.getTokenTimeOut()))")
                                .addStatement("continue")
                                .endControlFlow()
                                .build())
                        .addStatement("$T timeUnit = cacheInfo.getTimeUnit()", TimeUnit.class)
                        .addStatement("$T ttl = cacheInfo.getTtl()", Integer.class)
                        .add(CodeBlock.builder()
                                .beginControlFlow("switch (timeUnit)")
                                .addStatement("case $L -> duration = Duration.ofDays(ttl)", TimeUnit.Days)
                                .addStatement("case $L -> duration = Duration.ofHours(ttl)", TimeUnit.Hours)
                                .addStatement("case $L -> duration = Duration.ofMinutes(ttl)", TimeUnit.Minutes)
                                .addStatement("case $L -> duration = Duration.ofSeconds(ttl)", TimeUnit.Seconds)
                                .addStatement("case $L -> duration = Duration.ofMillis(ttl)", TimeUnit.Millis)
                                .addStatement("default -> duration = Duration.ofSeconds(ttl)")
                                .endControlFlow()
                                .build())
                        .addStatement("builder = builder.withCacheConfiguration(entry.getKey(),builder.cacheDefaults().entryTtl(duration))")
                        .endControlFlow()
                        .build())
                .build();
        builder.addMethod(setCacheConfiguration);
        JavaFile javaFile = JavaFile.builder(packageName, builder.build()).build();
        try {
            javaFile.writeTo(processingEnv.getFiler());
        } catch (IOException e) {
            // An I/O failure from the Filer is rethrown unchecked, which ends compilation with an
            // error.
            throw new RuntimeException(e);
        }
        // Returning false leaves the three annotations unclaimed, so other processors may still
        // handle them.
        return false;
    }

    // Both value and cacheNames are read because Spring's attribute aliasing is not applied to the
    // raw annotation values seen at compile time. Blank names are skipped. Without a CacheTTL, ttl
    // and unit stay null and isToken stays false.
    private void setCacheInfo(CachePut cachePut, CacheTTL cacheTTL) {
        Integer ttl = null;
        TimeUnit unit = null;
        boolean isToken = false;
        if (cacheTTL != null) {
            ttl = cacheTTL.value();
            unit = cacheTTL.timeUnit();
            isToken = cacheTTL.isToken();
        }

        for (String name : cachePut.value()) {
            if (StringUtils.hasText(name)) {
                CacheInfo cacheInfo = new CacheInfo(name, ttl, unit, isToken);
                cacheInfos.add(cacheInfo);
            }
        }

        for (String name : cachePut.cacheNames())
            if (StringUtils.hasText(name)) {
                CacheInfo cacheInfo = new CacheInfo(name, ttl, unit, isToken);
                cacheInfos.add(cacheInfo);
            }
    }

    // Same steps as the CachePut overload, applied to Cacheable's value and cacheNames.
    private void setCacheInfo(Cacheable cacheable, CacheTTL cacheTTL) {
        Integer ttl = null;
        TimeUnit unit = null;
        boolean isToken = false;
        if (cacheTTL != null) {
            ttl = cacheTTL.value();
            unit = cacheTTL.timeUnit();
            isToken = cacheTTL.isToken();
        }

        for (String name : cacheable.value()) {
            if (StringUtils.hasText(name)) {
                CacheInfo cacheInfo = new CacheInfo(name, ttl, unit, isToken);
                cacheInfos.add(cacheInfo);
            }
        }

        for (String name : cacheable.cacheNames())
            if (StringUtils.hasText(name)) {
                CacheInfo cacheInfo = new CacheInfo(name, ttl, unit, isToken);
                cacheInfos.add(cacheInfo);
            }
    }

}
