/*
 * Compiles a small application with ExcelApiProcessor and checks that values containing quotes and
 * backslashes survive into the generated listener unchanged. The sources are written to a temp dir
 * and compiled with the system compiler and the test classpath. The class files and generated
 * sources are then loaded through a child class loader. The generated init and checkVerification
 * are reached by reflection because neither is public.
 */
package com.welsatro.library.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welsatro.library.excel.SharedAnalysisEventListener;
import com.welsatro.library.excel.model.ExcelColumnData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compiles a small application with ExcelApiProcessor and runs the listener it writes.
 */
class ExcelApiProcessorTest {
    /**
     * The text blocks add one more layer of escaping. Each doubled backslash here becomes a single
     * one in the written file, so the compiled annotations hold real double quotes and, in the
     * ExcelColumnName value, one backslash.
     */
    static final Map<String, String> SOURCES = Map.of(
            "app/App.java", """
                    package app;
                    @org.springframework.boot.autoconfigure.SpringBootApplication
                    public class App {}
                    """,
            "app/model/Item.java", """
                    package app.model;
                    import cn.idev.excel.annotation.ExcelProperty;
                    import com.welsatro.library.excel.annotations.*;
                    public class Item {
                        @ExcelProperty("名称\\"一\\"")
                        @ExcelColumnName(value = "C:\\\\名称", conditionTitle = "\\"名\\"")
                        @ExcelVerification(value = "名称\\"不对\\"", verify = Never.class)
                        private String name;
                        public String getName() { return name; }
                    }
                    """,
            "app/model/Never.java", """
                    package app.model;
                    public class Never implements com.welsatro.library.excel.model.ExcelVerify<String> {
                        public boolean verify(String data) { return false; }
                    }
                    """,
            "app/model/ItemListener.java", """
                    package app.model;
                    import cn.idev.excel.context.AnalysisContext;
                    public class ItemListener extends app.model.excel.ItemAnalysisEventListener {
                        public void doInvoke(Item data, AnalysisContext context) {}
                        public void doAfterAllAnalysed(AnalysisContext context, java.util.List<com.welsatro.library.excel.model.ExcelSheetError> errors) {}
                    }
                    """);

    @Test
    void quotesAndBackslashesInTitlesAndMessages(@TempDir Path dir) throws Exception {
        for (Map.Entry<String, String> source : SOURCES.entrySet()) {
            Files.createDirectories(dir.resolve(source.getKey()).getParent());
            Files.writeString(dir.resolve(source.getKey()), source.getValue());
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager files = compiler.getStandardFileManager(null, null, null)) {
            // -s sends generated sources and -d sends class files into the temp dir, which later
            // serves as the class loader root. The test's own classpath supplies the library and
            // EasyExcel types.
            JavaCompiler.CompilationTask task = compiler.getTask(null, files, null,
                    List.of("-classpath", System.getProperty("java.class.path"), "-d", dir.toString(), "-s", dir.toString()),
                    null, files.getJavaFileObjects(SOURCES.keySet().stream().map(dir::resolve).toArray(Path[]::new)));
            // setProcessors makes javac run exactly this processor instead of searching the
            // classpath for processors.
            task.setProcessors(List.of(new ExcelApiProcessor()));
            assertTrue(task.call());
        }

        // The test class loader is the parent, so SharedAnalysisEventListener and ExcelColumnData
        // resolve to the same classes the test uses. The reflective init lookup and the map values
        // depend on that.
        try (URLClassLoader loader = new URLClassLoader(new java.net.URL[]{dir.toUri().toURL()}, getClass().getClassLoader())) {
            Object listener = loader.loadClass("app.model.ItemListener").getConstructor().newInstance();
            Map<String, ExcelColumnData> map = new HashMap<>();
            // init is protected, so it is looked up on the base class and made accessible.
            // Invoking it on the loaded listener dispatches to the generated override.
            Method init = SharedAnalysisEventListener.class.getDeclaredMethod("init", Map.class);
            init.setAccessible(true);
            init.invoke(listener, map);
            ExcelColumnData name = map.get("name");
            // The values must come back exactly as declared, which holds only if the generated
            // source escapes quotes and backslashes when it writes them as string literals.
            assertEquals(List.of("名称\"一\"", "C:\\名称", "\"名\""), List.of(name.getName(), name.getSecondaryName(), name.getCondition()));

            Object item = loader.loadClass("app.model.Item").getConstructor().newInstance();
            // checkVerification is declared on the generated superclass, not on ItemListener, and
            // takes the concrete Item type. The context is passed as null.
            Method check = listener.getClass().getSuperclass().getDeclaredMethod("checkVerification", item.getClass(), cn.idev.excel.context.AnalysisContext.class);
            check.setAccessible(true);
            // Reflection wraps the thrown exception in InvocationTargetException, so the message
            // is read from its cause. It must be the ExcelVerification text with its quotes
            // intact.
            Throwable thrown = assertThrows(InvocationTargetException.class, () -> check.invoke(listener, item, null)).getCause();
            assertEquals("名称\"不对\"", thrown.getMessage());
        }
    }
}
