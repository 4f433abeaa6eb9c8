/*
 * Generates Excel read listeners and enum cell converters at compile time. process takes its
 * target package from the first class annotated with SpringBootApplication and groups the fields
 * carrying ExcelProperty by their enclosing class. For each such class it builds three overriding
 * methods with JavaPoet from the class's verification, required, enum and column-name annotations.
 * It writes them on an abstract subclass of SharedAnalysisEventListener. After all listeners are
 * written, it emits one Converter per distinct enum field type. process relies on the type and
 * element utilities that init stores.
 */
package com.welsatro.library.processing;

import cn.idev.excel.annotation.ExcelProperty;
import cn.idev.excel.context.AnalysisContext;
import cn.idev.excel.converters.Converter;
import cn.idev.excel.enums.CellDataTypeEnum;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.ReadCellData;
import cn.idev.excel.metadata.data.WriteCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

import com.google.auto.service.AutoService;
import com.welsatro.library.enums.EnumUtil;
import com.welsatro.library.excel.SharedAnalysisEventListener;
import com.welsatro.library.excel.annotations.ExcelColumnName;
import com.welsatro.library.excel.annotations.ExcelEnum;
import com.welsatro.library.excel.annotations.ExcelRequired;
import com.welsatro.library.excel.annotations.ExcelVerification;
import com.welsatro.library.excel.model.ExcelColumnData;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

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
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.javapoet.AnnotationSpec;
import org.springframework.javapoet.ClassName;
import org.springframework.javapoet.CodeBlock;
import org.springframework.javapoet.JavaFile;
import org.springframework.javapoet.MethodSpec;
import org.springframework.javapoet.ParameterizedTypeName;
import org.springframework.javapoet.TypeName;
import org.springframework.javapoet.TypeSpec;
import org.springframework.javapoet.WildcardTypeName;
import org.springframework.util.StringUtils;

/**
 * Registered as a Processor service through AutoService so the compiler discovers it. It is
 * offered rounds containing ExcelProperty, yet it also reads SpringBootApplication elements from
 * the same round to pick the output package for converters.
 */
@SupportedAnnotationTypes("cn.idev.excel.annotation.ExcelProperty")
@AutoService(Processor.class)
public class ExcelApiProcessor extends AbstractProcessor {

    /**
     * Filled once in init from the processing environment. typeUtils and elementUtils are read in
     * process when deciding whether a required field is a String.
     */
    private Messager messager;
    private Types    typeUtils;
    private Elements elementUtils;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        // super.init keeps processingEnv, whose Filer process later uses to write every generated
        // source file.
        super.init(processingEnv);

        messager = processingEnv.getMessager();
        typeUtils = processingEnv.getTypeUtils();
        elementUtils = processingEnv.getElementUtils();
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Declaring the latest version keeps the compiler from warning that this processor targets
        // an older language level than the sources it sees.
        return SourceVersion.latest();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // The package is the enclosing element of the application class, so a class a.b.App yields
        // "a.b" and converters land in "a.b.excel". If several such classes exist, which one wins
        // depends on the set's iteration order.
        Set<? extends Element> root = roundEnv.getElementsAnnotatedWith(SpringBootApplication.class);
        String packageName = root.stream().findFirst().map(Element::getEnclosingElement).map(Object::toString).orElse(null);

        // A round without an application class generates nothing, and returning false leaves the
        // ExcelProperty annotation unclaimed. This happens in a module lacking one or in a later
        // round.
        if (!StringUtils.hasText(packageName)) return false;

        // 获取 被ExcelProperty 注解的 属性列表
        Set<? extends Element> excelPropertys = roundEnv.getElementsAnnotatedWith(ExcelProperty.class);

        // A set of enclosing classes, so a class with ten ExcelProperty fields still produces
        // exactly one listener.
        Set<Element> apis = new HashSet<>();

        for (Element element : excelPropertys) {
            // For a field, the enclosing element is the class that declares it.
            apis.add(element.getEnclosingElement());
        }

        // Declared outside the per-class loop so that converters are collected across all classes
        // and written once each after the listeners. Type mirrors of one type need not be equal
        // objects, so they are told apart by their names.
        Set<TypeMirror> fieldEnumSet = new TreeSet<>(Comparator.comparing(TypeMirror::toString));

        // Everything from here to the file write is rebuilt per class, so the four annotation
        // lists and three method builders never mix fields of different classes.
        for (Element typeElement : apis) {
            List<Element> fieldVerificationList = new ArrayList<>();
            List<Element> fieldRequiredList     = new ArrayList<>();
            List<Element> fieldEnumList         = new ArrayList<>();
            List<Element> fieldColumnNameList   = new ArrayList<>();

            List<Element> propertyList = new ArrayList<>();

            // First pass: only fields are inspected, and a field with several annotations is added
            // to several lists at once. A field may also sit in a list without carrying
            // ExcelProperty.
            for (Element element : typeElement.getEnclosedElements()) {
                // 判断字段注解
                if (element.getKind() == ElementKind.FIELD) {
                    ExcelProperty property = element.getAnnotation(ExcelProperty.class);

                    if (property != null) {
                        propertyList.add(element);
                    }

                    ExcelVerification verification = element.getAnnotation(ExcelVerification.class);
                    if (verification != null) {
                        fieldVerificationList.add(element);
                    }

                    ExcelRequired required = element.getAnnotation(ExcelRequired.class);
                    if (required != null) {
                        fieldRequiredList.add(element);
                    }

                    ExcelEnum excelEnum = element.getAnnotation(ExcelEnum.class);

                    if (excelEnum != null) {
                        fieldEnumList.add(element);
                        // The field's declared type is collected, not the annotation. Two fields
                        // of the same enum, even in different classes, therefore collapse to one
                        // converter.
                        fieldEnumSet.add(element.asType());
                    }

                    ExcelColumnName excelColumnName = element.getAnnotation(ExcelColumnName.class);
                    if (excelColumnName != null) {
                        fieldColumnNameList.add(element);
                    }
                }
            }

            // 组装 检验
            MethodSpec.Builder checkVerificationBuilder = MethodSpec.methodBuilder("checkVerification")
                    .addModifiers(Modifier.PROTECTED)
                    .addAnnotation(Override.class)
                    .addParameter(TypeName.get(typeElement.asType()), "data")
                    .addParameter(AnalysisContext.class, "context");

            // 组装 必填
            MethodSpec.Builder checkRequiredBuilder = MethodSpec.methodBuilder("checkRequired")
                    .addModifiers(Modifier.PROTECTED)
                    .addAnnotation(Override.class)
                    .addParameter(TypeName.get(typeElement.asType()), "data")
                    .addParameter(AnalysisContext.class, "context");

            // 设置excel 映射字段
            MethodSpec.Builder initBuilder = MethodSpec.methodBuilder("init")
                    .addModifiers(Modifier.PROTECTED)
                    .addAnnotation(Override.class)
                    .addParameter(ParameterizedTypeName.get(ClassName.get(Map.class), TypeName.get(String.class), TypeName.get(ExcelColumnData.class)), "excelFieldDataMap");

            // Second pass walks the members in declaration order and matches each field to the
            // lists by simple name. Generated statements therefore follow the class's field order,
            // not list order.
            for (Element element : typeElement.getEnclosedElements()) {
                // 判断字段注解
                if (element.getKind() == ElementKind.FIELD) {
                    String fieldName = element.getSimpleName().toString();
                    for (Element fieldElement : fieldVerificationList) {
                        if (fieldName.equals(fieldElement.getSimpleName().toString())) {
                            ExcelVerification verification = fieldElement.getAnnotation(ExcelVerification.class);
                            TypeMirror        verifyType   = null;
                            try {
                                // the class value is only reachable as a type mirror during annotation processing
                                verification.verify();
                            } catch (MirroredTypeException mte) {
                                verifyType = mte.getTypeMirror();
                            }
                            // With no message on the annotation, the generated code falls back to
                            // getName for the field plus "填写错误" (filled in wrongly).
                            String msg;
                            if (org.apache.commons.lang3.StringUtils.isNotBlank(verification.value())) {
                                msg = verification.value();
                            } else {
                                msg = "";
                            }

                            // For a field age with verifier class V this emits "V ageVerify = new
                            // V(); if(!ageVerify.verify(data.getAge()))" followed by the throw.
                            // Naming the local after the field keeps two verified fields from
                            // declaring the same variable. Verifications run in field order, so
                            // the first failing field is the one reported.
                            checkVerificationBuilder.addStatement("$T $LVerify = new $T()", verifyType, fieldElement.getSimpleName(), verifyType)
                                    .addCode(
                                            CodeBlock.builder()
                                                    .beginControlFlow("if(!$LVerify.verify(data.get$L()))", fieldElement.getSimpleName(), fieldNameUpper(fieldElement))
                                                    .addStatement("String mes = $S", msg)
                                                    .beginControlFlow("if($T.isNotBlank(mes))", org.apache.commons.lang3.StringUtils.class)
                                                    .addStatement("throw createException(context, mes)")
                                                    .nextControlFlow("else")
                                                    .addStatement("throw createException(context, getName(\"$L\", context)+\"填写错误\")", fieldElement.getSimpleName())
                                                    .endControlFlow()
                                                    .endControlFlow()
                                                    .build()
                                    );
                        }
                    }

                    for (Element fieldElement : fieldRequiredList) {
                        if (fieldName.equals(fieldElement.getSimpleName().toString())) {
                            // The String type is looked up so that the required check can tell
                            // text fields from all other types.
                            TypeMirror stringElement = elementUtils.getTypeElement("java.lang.String").asType();

                            // One throw statement serves both branches. Its message is getName for
                            // the field name followed by "不能为空" (must not be empty), raised
                            // through createException with the analysis context.
                            CodeBlock ex = CodeBlock.builder().
                                    addStatement("throw createException(context, getName(\"$L\", context)+\"不能为空\")", fieldElement.getSimpleName())
                                    .build();
                            // String fields fail on null, "" and "   " alike via isBlank. Any
                            // other type, e.g. Integer or an enum, fails only when the getter
                            // returns null.
                            if (typeUtils.isSameType(fieldElement.asType(), stringElement)) {
                                checkRequiredBuilder.addCode(
                                        CodeBlock.builder()
                                                .beginControlFlow("if($T.isBlank(data.get$L()))", org.apache.commons.lang3.StringUtils.class, fieldNameUpper(fieldElement))
                                                .add(ex)
                                                .endControlFlow()
                                                .build()
                                );
                            } else {
                                checkRequiredBuilder.addCode(
                                        CodeBlock.builder()
                                                .beginControlFlow("if($T.isNull(data.get$L()))", Objects.class, fieldNameUpper(fieldElement))
                                                .add(ex)
                                                .endControlFlow()
                                                .build()
                                );
                            }
                        }
                    }

                    for (Element propertyElement : propertyList) {
                        if (fieldName.equals(propertyElement.getSimpleName().toString())) {
                            ExcelProperty     excelProperty     = propertyElement.getAnnotation(ExcelProperty.class);
                            ExcelColumnName   excelColumnName   = propertyElement.getAnnotation(ExcelColumnName.class);
                            String            name              = "";
                            // The column index is copied as declared on ExcelProperty, whatever
                            // its value.
                            int               colNum            = excelProperty.index();
                            // Local variable name in the generated init, e.g. field title gives
                            // titleExcelColumnData, unique per field within the method.
                            String            columnDataName    = propertyElement.getSimpleName() + "ExcelColumnData";

                            // Only the first header name is used, so value {"Group","Title"} gives
                            // "Group". An empty value array leaves the name as "".
                            if(excelProperty.value().length > 0){
                                name = excelProperty.value()[0];
                            }

                            initBuilder
                                    .addStatement("$T $L = new $T()", ExcelColumnData.class, columnDataName, ExcelColumnData.class)
                                    .addStatement("$L.setName($S)", columnDataName, name)
                                    .addStatement("$L.setIndex($L)",columnDataName, colNum);

                            // Secondary name, row, condition title and match-all flag are set only
                            // for fields with ExcelColumnName. Other entries keep whatever
                            // ExcelColumnData holds by default.
                            if(excelColumnName != null){
                                initBuilder.addStatement("$L.setSecondaryName($S)", columnDataName, excelColumnName.value())
                                        .addStatement("$L.setRow($L)", columnDataName, excelColumnName.row())
                                        .addStatement("$L.setCondition($S)", columnDataName, excelColumnName.conditionTitle())
                                        .addStatement("$L.setMatchAllCondition($L)", columnDataName, excelColumnName.matchAll());
                            }

                            // The map key is the Java field name, not the Excel header, so field
                            // title is stored under "title".
                            initBuilder.addStatement("excelFieldDataMap.put(\"$L\",$L)", propertyElement.getSimpleName(), columnDataName);
                        }
                    }
                }
            }

            // 组装对应的 Excel 解析
            TypeSpec.Builder builder = TypeSpec.classBuilder(typeElement.getSimpleName() + "AnalysisEventListener")
                    .addModifiers(Modifier.PUBLIC, Modifier.ABSTRACT)
                    .superclass(ParameterizedTypeName.get(ClassName.get(SharedAnalysisEventListener.class), TypeName.get(typeElement.asType())))
                    .addAnnotation(AnnotationSpec.builder(Generated.class)
                            .addMember("value", "$S", getClass().getName())
                            .addMember("date", "$S", LocalDateTime.now().toString())
                            .build())
                    .addMethod(checkVerificationBuilder.build())
                    .addMethod(checkRequiredBuilder.build())
                    .addMethod(initBuilder.build());

            // The listener is named after the data class, e.g. Book becomes
            // BookAnalysisEventListener extending SharedAnalysisEventListener<Book>. It is stamped
            // with this processor's name and the build time, and left abstract for callers to
            // subclass. It goes into the enclosing element plus ".excel", which for a top-level
            // class is its package.
            JavaFile javaFile = JavaFile.builder(typeElement.getEnclosingElement().toString() + ".excel", builder.build()).build();

            try {
                javaFile.writeTo(processingEnv.getFiler());
            } catch (IOException e) {
                // A write failure becomes an unchecked exception, stopping processing instead of
                // being reported through the messager.
                throw new RuntimeException(e);
            }
        }

        // Converters are written only after every class has been scanned, so each enum type gets
        // exactly one, however many fields use it.
        for(TypeMirror item : fieldEnumSet){
            // The simple name is the last dot-separated segment of the type's text. "a.b.Status"
            // gives Status and the class StatusStringConverter, and a nested "a.b.Outer.Status"
            // gives Status too.
            List<String> nameList = Arrays.stream(item.toString().split("\\.")).toList();
            String       name = nameList.get(nameList.size() - 1);

            // The generated converter maps the enum to STRING cells. On read, a null or blank cell
            // gives null, otherwise it takes the Optional from EnumUtil.valueOf. An empty result
            // throws UnsupportedOperationException with "填写错误 行号: " (filled in wrongly, row) and
            // the row index plus one, so index 4 reports row 5. On write, null stays null and any
            // other value becomes a cell holding value.getDesc().
            TypeSpec.Builder builder = TypeSpec.classBuilder(name + "StringConverter")
                    .addModifiers(Modifier.PUBLIC)
                    .addSuperinterface(ParameterizedTypeName.get(ClassName.get(Converter.class), TypeName.get(item)))
                    .addAnnotation(AnnotationSpec.builder(Generated.class)
                            .addMember("value", "$S", getClass().getName())
                            .addMember("date", "$S", LocalDateTime.now().toString())
                            .build())
                    .addMethod(
                            MethodSpec.methodBuilder("supportJavaTypeKey")
                                    .addAnnotation(Override.class)
                                    .addModifiers(Modifier.PUBLIC)
                                    .returns(ParameterizedTypeName.get(ClassName.get(Class.class), TypeName.get(item)))
                                    .addStatement("return $T.class", item)
                                    .build()
                    )
                    .addMethod(
                            MethodSpec.methodBuilder("supportExcelTypeKey")
                                    .addModifiers(Modifier.PUBLIC)
                                    .addAnnotation(Override.class)
                                    .returns(CellDataTypeEnum.class)
                                    .addStatement("return $T.STRING", CellDataTypeEnum.class)
                                    .build()
                    )
                    .addMethod(
                            MethodSpec.methodBuilder("convertToJavaData")
                                    .addModifiers(Modifier.PUBLIC)
                                    .addAnnotation(Override.class)
                                    .returns(TypeName.get(item))
                                    .addParameter(ParameterizedTypeName.get(
                                            ClassName.get(ReadCellData.class),
                                            WildcardTypeName.subtypeOf(Object.class)),
                                            "cellData")
                                    .addParameter(ExcelContentProperty.class, "contentProperty")
                                    .addParameter(GlobalConfiguration.class, "globalConfiguration")
                                    .addCode(
                                            CodeBlock.builder()
                                                    .beginControlFlow("if (cellData == null || $T.isBlank(cellData.getStringValue()))", org.apache.commons.lang3.StringUtils.class)
                                                    .addStatement("return null")
                                                    .endControlFlow()
                                                    .addStatement("$T data = $T.valueOf($T.class, cellData.getStringValue()).orElse(null)", TypeName.get(item), EnumUtil.class, TypeName.get(item))
                                                    .beginControlFlow("if(data == null)")
                                                    .addStatement("throw new $T(\"填写错误 行号: \" + (cellData.getRowIndex() + 1))", UnsupportedOperationException.class)
                                                    .endControlFlow()
                                                    .addStatement("return data")
                                                    .build()
                                    )
                                    .build()
                    )
                    .addMethod(
                            MethodSpec.methodBuilder("convertToExcelData")
                                    .addModifiers(Modifier.PUBLIC)
                                    .addAnnotation(Override.class)
                                    .returns(ParameterizedTypeName.get(ClassName.get(WriteCellData.class), TypeName.get(String.class)))
                                    .addParameter(TypeName.get(item), "value")
                                    .addParameter(ExcelContentProperty.class, "contentProperty")
                                    .addParameter(GlobalConfiguration.class, "globalConfiguration")
                                    .addCode(
                                            CodeBlock.builder()
                                                    .beginControlFlow("if(value == null)")
                                                    .addStatement("return null")
                                                    .endControlFlow()
                                                    .addStatement("return new $T<>(value.getDesc())", WriteCellData.class)
                                                    .build()
                                    )
                                    .build()
                    );

            // Unlike listeners, converters go into the application package plus ".excel", not
            // beside the enum or the data class.
            JavaFile javaFile = JavaFile.builder(packageName + ".excel", builder.build()).build();

            try {
                javaFile.writeTo(processingEnv.getFiler());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }

        // Returning true claims ExcelProperty, so later processors are not asked to handle it in
        // this round.
        return true;
    }

    /**
     * Upper-cases only the first character to form the getter suffix used in generated calls, e.g.
     * title gives Title and the call data.getTitle(). The remaining characters are kept as
     * written.
     */
    private String fieldNameUpper(Element element) {
        return element.getSimpleName().toString().substring(0, 1).toUpperCase() + element.getSimpleName().toString().substring(1);
    }
}
