/*
 * Annotation processor that, in the round holding the @SpringBootApplication class, generates a
 * Spring component named EnumApiResources in that class's package. For each type marked @EnumApi,
 * process reads its enclosed elements and emits constructor code that copies every constant into
 * an EnumsModel. Each list is stored under the type's lower-camel name. At runtime the generated
 * findEnumsModels looks a list up by that name.
 */
package com.welsatro.library.processing;

import com.google.auto.service.AutoService;
import com.welsatro.library.enums.annotations.EnumApi;
import com.welsatro.library.enums.model.EnumsModel;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.Name;
import javax.lang.model.element.TypeElement;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.javapoet.AnnotationSpec;
import org.springframework.javapoet.ClassName;
import org.springframework.javapoet.FieldSpec;
import org.springframework.javapoet.JavaFile;
import org.springframework.javapoet.MethodSpec;
import org.springframework.javapoet.ParameterizedTypeName;
import org.springframework.javapoet.TypeName;
import org.springframework.javapoet.TypeSpec;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@SupportedAnnotationTypes("com.welsatro.library.enums.annotations.EnumApi")
@AutoService(Processor.class)
public class EnumApiProcessor extends AbstractProcessor {

    private Messager messager;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        this.messager = processingEnv.getMessager();
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latest();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // Only the first @SpringBootApplication root sets the package; rounds without it return
        // false and generate nothing.
        Set<? extends Element> root = roundEnv.getElementsAnnotatedWith(SpringBootApplication.class);
        String packageName = root.stream().findFirst().map(Element::getEnclosingElement).map(Object::toString).orElse(null);
        if (!StringUtils.hasText(packageName)) return false;
        Set<? extends Element> apis = roundEnv.getElementsAnnotatedWith(EnumApi.class);

        Element firstApi = apis.stream().findFirst().orElse(null);

        // With no @EnumApi type in the round, EnumApiResources is not generated at all.
        if (firstApi == null) return false;
        ParameterizedTypeName listEnumsModel = ParameterizedTypeName.get(ClassName.get(List.class), TypeName.get(EnumsModel.class));
        ParameterizedTypeName map = ParameterizedTypeName.get(ClassName.get(Map.class), TypeName.get(String.class), listEnumsModel);
        MethodSpec.Builder constructorBuilder = MethodSpec.constructorBuilder().addModifiers(Modifier.PUBLIC);
        for (Element element : apis) {
            Name name = element.getSimpleName();
            // Only the first character is lower-cased, so OrderStatus becomes orderStatus; this
            // string is both the prefix of the generated locals and the map key.
            String typeName = name.toString().substring(0, 1).toLowerCase() + name.toString().substring(1);
            TypeName enumType = TypeName.get(element.asType());
            constructorBuilder.addStatement("List<$T> $LList = new $T<>()", EnumsModel.class, typeName, ArrayList.class);
            List<String> enumList = new ArrayList<>();
            String fieldName = null;
            // Enum constants have kind ENUM_CONSTANT, not FIELD, so only an ordinary field sets
            // fieldName; below, it serves only as a flag that such a field exists.
            for (Element item : element.getEnclosedElements()) {
                if (item.getKind() == ElementKind.ENUM_CONSTANT) enumList.add(item.getSimpleName().toString());
                else if (item.getKind() == ElementKind.FIELD) {
                    fieldName = item.getSimpleName().toString().substring(0, 1).toUpperCase() + item.getSimpleName().toString().substring(1);
                }
            }
            for (String itemName : enumList) {
                constructorBuilder.addStatement("$T $L = new $T()", EnumsModel.class, typeName + itemName, EnumsModel.class);
                // When the enum has any field, the generated code calls getValue, getDesc,
                // getExtras, getCode and getId on each constant, so the enum must provide all
                // five. Example: OrderStatus.PAID yields local orderStatusPAID,
                // setValue(OrderStatus.PAID.getValue()) and so on, then
                // orderStatusList.add(orderStatusPAID).
                if (fieldName != null) {
                    constructorBuilder.addStatement("$L.setValue($T.$L.getValue())", typeName + itemName, enumType, itemName);
                    constructorBuilder.addStatement("$L.setDesc($T.$L.getDesc())", typeName + itemName, enumType, itemName);
                    constructorBuilder.addStatement("$L.setExtras($T.$L.getExtras())", typeName + itemName, enumType, itemName);
                    constructorBuilder.addStatement("$L.setCode($T.$L.getCode())", typeName + itemName, enumType, itemName);
                    constructorBuilder.addStatement("$L.setId($T.$L.getId())", typeName + itemName, enumType, itemName);
                }
                constructorBuilder.addStatement("$LList.add($L)", typeName, typeName + itemName);


            }
            // The generated constructor can fill enumModels directly because the field's inline
            // initializer runs before the constructor body.
            constructorBuilder.addStatement("enumModels.put(\"$L\",$LList)", typeName, typeName);
        }
        // The generated findEnumsModels returns a fresh empty ArrayList for an unknown name rather
        // than null.
        TypeSpec.Builder builder = TypeSpec.classBuilder("EnumApiResources")
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Component.class)
                .addAnnotation(AnnotationSpec.builder(Generated.class)
                        .addMember("value", "$S", getClass().getName())
                        .addMember("date", "$S", LocalDateTime.now().toString())
                        .build())
                .addField(FieldSpec.builder(map, "enumModels", Modifier.PRIVATE, Modifier.FINAL)
                        .initializer("new $T<>()", HashMap.class)
                        .build())
                .addMethod(constructorBuilder.build())
                .addMethod(MethodSpec.methodBuilder("findEnumsModels")
                        .addModifiers(Modifier.PUBLIC)
                        .addParameter(String.class, "name")
                        .addStatement("return this.enumModels.getOrDefault(name, new $T<>())", ArrayList.class)
                        .returns(listEnumsModel)
                        .build());


        JavaFile javaFile = JavaFile.builder(packageName, builder.build()).build();
        try {
            javaFile.writeTo(processingEnv.getFiler());
        } catch (IOException e) {
            // An IOException from the Filer is rethrown unchecked, ending compilation with an
            // error.
            throw new RuntimeException(e);
        }
        // Returns false so @EnumApi stays unclaimed for other processors.
        return false;
    }


    /**
     * Example: pkg.Foo gives lastDot 3, packageName pkg, simpleClassName Foo, builderClassName
     * pkg.FooBuilder and builderSimpleClassName FooBuilder. For a name with no dot, lastDot is -1,
     * packageName stays null and both substrings start at index 0.
     */
    private void writeBuilderFile(String className, Map<String, String> setterMap)
            throws IOException {

        String packageName = null;
        int lastDot = className.lastIndexOf('.');
        if (lastDot > 0) {
            packageName = className.substring(0, lastDot);
        }

        String simpleClassName = className.substring(lastDot + 1);
        String builderClassName = className + "Builder";
        String builderSimpleClassName = builderClassName.substring(lastDot + 1);

        // The Filer throws FilerException if a source file of this name was already created in the
        // same compilation.
        processingEnv.getFiler().createSourceFile(builderClassName);

    }


}
