/*
 * Stand-in for the object-storage servers behind 006_oss (MinIO, Aliyun OSS, Huawei OBS), which
 * can't be had here. A JDK HTTP server on a loopback port that keeps buckets and objects in memory
 * and answers the S3-style requests that the three real clients send for OSSClientComponent's
 * calls: bucket exists, create bucket, put object, get object. It checks no signature.
 *
 * Run: java stubs/ObjectStorageStandIn.java 9000
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectStorageStandIn {
    record StoredObject(byte[] bytes, String contentType, String etag) {
    }

    static final Map<String, Map<String, StoredObject>> BUCKETS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ObjectStorageStandIn::handle);
        server.start();
        System.out.println("object storage stand-in on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            int status = answer(exchange);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getRequestURI() + " -> " + status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Path style, /bucket/key: the three clients send it for an endpoint given as an IP address.
     */
    static int answer(HttpExchange exchange) throws Exception {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8).replaceFirst("^/", "");
        int slash = path.indexOf('/');
        String bucket = slash < 0 ? path : path.substring(0, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        String query = exchange.getRequestURI().getRawQuery();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, StoredObject> objects = BUCKETS.get(bucket);

        if (key.isEmpty()) {
            if (method.equals("PUT")) {
                BUCKETS.putIfAbsent(bucket, new ConcurrentHashMap<>());
                return send(exchange, 200, null, null);
            }
            if (objects == null) {
                return error(exchange, 404, "NoSuchBucket", bucket);
            }
            if (query != null && query.startsWith("location")) {
                return send(exchange, 200, "application/xml",
                        "<LocationConstraint xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"></LocationConstraint>");
            }
            if (query != null && query.startsWith("acl")) {
                // The ACL body here is fixed and nonstandard, whereas S3 lists each grant with its
                // grantee and permission.
                return send(exchange, 200, "application/xml", "<AccessControlPolicy><Owner><ID>standin</ID><DisplayName>standin</DisplayName></Owner>"
                        + "<AccessControlList><Grant>private</Grant></AccessControlList></AccessControlPolicy>");
            }
            // Any other request on an existing bucket, such as a GET that lists objects, gets an
            // empty 200 here, where S3 would return a ListBucketResult body.
            return send(exchange, 200, null, null);
        }

        if (objects == null) {
            return error(exchange, 404, "NoSuchBucket", bucket);
        }
        if (method.equals("PUT")) {
            String etag = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
            objects.put(key, new StoredObject(body, exchange.getRequestHeaders().getFirst("Content-Type"), etag));
            exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            return send(exchange, 200, null, null);
        }
        // Every method on a key other than PUT, DELETE included, is answered as a read here, so
        // nothing is ever removed, unlike S3, which deletes the object.
        StoredObject object = objects.get(key);
        if (object == null) {
            return error(exchange, 404, "NoSuchKey", key);
        }
        exchange.getResponseHeaders().set("ETag", "\"" + object.etag() + "\"");
        // Last-Modified is the time of this request, not the upload time that S3 reports.
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        exchange.getResponseHeaders().set("Content-Type", object.contentType() == null ? "application/octet-stream" : object.contentType());
        // Any Range header is ignored and the whole object is sent, where S3 would answer with 206
        // and only the requested bytes.
        exchange.sendResponseHeaders(200, object.bytes().length);
        exchange.getResponseBody().write(object.bytes());
        return 200;
    }

    static int error(HttpExchange exchange, int status, String code, String resource) throws IOException {
        return send(exchange, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
                + "</Code><Message>" + code + "</Message><Resource>" + resource + "</Resource><RequestId>standin</RequestId><HostId>standin</HostId></Error>");
    }

    static int send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        exchange.getResponseHeaders().set("x-amz-request-id", "standin");
        exchange.getResponseHeaders().set("x-oss-request-id", "standin");
        exchange.getResponseHeaders().set("x-obs-request-id", "standin");
        if (text == null || exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return status;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }
}
