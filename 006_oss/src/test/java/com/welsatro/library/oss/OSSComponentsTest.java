package com.welsatro.library.oss;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Each provider's component, as OSSAutoConfiguration builds it, against stubs/ObjectStorageStandIn.
 */
class OSSComponentsTest {
    static Process standIn;
    static int port;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Binding port 0 lets the system choose a free port. The socket is closed at once so the
        // child process can bind that same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + "/bin/java";
        standIn = new ProcessBuilder(java, "../stubs/ObjectStorageStandIn.java", String.valueOf(port))
                .redirectOutput(new File("target/stand-in.log")).redirectErrorStream(true).start();
        // Polls up to 100 times, 100 ms apart, about ten seconds in all, and returns as soon as
        // one connection succeeds. If none does, the loop simply ends.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopStandIn() {
        standIn.destroy();
    }

    @ParameterizedTest
    @ValueSource(strings = {"minio", "aliyun", "huawei"})
    void uploadAndGetBack(String type) {
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(OSSAutoConfiguration.class))
                .withPropertyValues("app.oss.type=" + type, "app.oss.endpoint=http://127.0.0.1:" + port,
                        "app.oss.access-key=key", "app.oss.secret-key=secret", "app.oss.bucket=bucket-" + type)
                .run(context -> {
                    OSSClientComponent component = context.getBean(OSSClientComponent.class);
                    byte[] bytes = ("内容 " + type).getBytes();
                    // A 250-character name. The key keeps the .txt extension but cuts the stem to
                    // 196 x's, after an eight-digit segment and a 36-character segment of hex
                    // digits and dashes.
                    String longName = "x".repeat(246) + ".txt";
                    String key = component.uploadFile(new MockMultipartFile("file", longName, "text/plain", bytes));
                    assertThat(key).matches("\\d{8}/[0-9a-f-]{36}/x{196}\\.txt");

                    // The stream overload needs the name, size and content type passed explicitly.
                    String second = component.uploadFile(new ByteArrayInputStream(new byte[]{1, 2}), "b.bin", 2, "application/octet-stream");
                    Pair<InputStream, String> file = component.getFile(key);
                    try (InputStream in = file.getLeft()) {
                        assertArrayEquals(bytes, in.readAllBytes());
                    }
                    // The right side of the pair is the stored size as text, here the byte length
                    // of the first upload.
                    assertEquals(String.valueOf(bytes.length), file.getRight());
                    try (InputStream in = component.getFile(second).getLeft()) {
                        assertArrayEquals(new byte[]{1, 2}, in.readAllBytes());
                    }
                });
    }
}
