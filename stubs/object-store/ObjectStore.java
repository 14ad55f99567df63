/*
 * Object store stand-in, for tests and the example only: it is neither Aliyun OSS nor QingStor.
 * It keeps objects in memory, per bucket, and speaks just enough of both HTTP APIs for the
 * library's file services to put, copy and get objects:
 * - Aliyun OSS, path style (/<bucket>/<key>) over plain HTTP;
 * - QingStor, path style over HTTPS, with X-QS-Copy-Source copies.
 * Signatures are not checked. Runs on the JDK alone:
 *   java ObjectStore.java <oss-port> <qingstor-port> <keystore.p12> <password>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ObjectStore {

    public static void main(String[] args) throws Exception {
        HttpServer oss = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        oss.createContext("/", new Store(false));
        oss.setExecutor(Executors.newCachedThreadPool());
        oss.start();

        char[] password = args[3].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[2])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer qingStor = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        qingStor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        qingStor.createContext("/", new Store(true));
        qingStor.setExecutor(Executors.newCachedThreadPool());
        qingStor.start();
        System.out.println("object store: OSS on http://127.0.0.1:" + args[0] + ", QingStor on https port " + args[1]);
    }

    /**
     * One store; its objects are keyed by "bucket/key".
     */
    static class Store implements HttpHandler {

        private final boolean qingStor;

        private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

        Store(boolean qingStor) {
            this.qingStor = qingStor;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try (exchange) {
                String name = exchange.getRequestURI().getPath().substring(1);
                String method = exchange.getRequestMethod();
                byte[] body = exchange.getRequestBody().readAllBytes();
                // This stub accepts any bucket name and needs no bucket to exist first, while OSS
                // and QingStor reject requests to a bucket that does not exist.
                if (name.indexOf('/') <= 0) {
                    error(exchange, 400, qingStor ? "invalid_request" : "InvalidObjectName", name);
                } else if ("PUT".equals(method)) {
                    // Only the QingStor port copies; on the OSS port an x-oss-copy-source header
                    // is ignored and the request body, empty for a copy, is stored, whereas OSS
                    // would copy the source object.
                    String copySource = exchange.getRequestHeaders().getFirst("X-QS-Copy-Source");
                    if (qingStor && copySource != null) {
                        String source = URLDecoder.decode(copySource.replace("+", "%2B"), StandardCharsets.UTF_8).substring(1);
                        body = objects.get(source);
                        if (body == null) {
                            error(exchange, 404, "object_not_exists", source);
                            return;
                        }
                    }
                    objects.put(name, body);
                    String etag = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
                    exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                    send(exchange, qingStor ? 201 : 200, new byte[0], null);
                } else if ("GET".equals(method)) {
                    byte[] object = objects.get(name);
                    if (object == null) {
                        error(exchange, 404, qingStor ? "object_not_exists" : "NoSuchKey", name);
                    } else {
                        // The Content-Type sent with the PUT is not kept, so GET always answers
                        // application/octet-stream, and a Range header is ignored; both real
                        // services return the stored type and honour ranges.
                        send(exchange, 200, object, "application/octet-stream");
                    }
                } else {
                    error(exchange, 405, qingStor ? "method_not_allowed" : "MethodNotAllowed", name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void error(HttpExchange exchange, int status, String code, String name) throws IOException {
            String requestId = UUID.randomUUID().toString();
            String message = code + ": " + name;
            if (qingStor) {
                send(exchange, status, ("{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"request_id\":\""
                        + requestId + "\",\"url\":\"\"}").getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(exchange, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                        + "</Code><Message>" + message + "</Message><RequestId>" + requestId
                        + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8), "application/xml");
            }
        }

        private void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            exchange.getResponseHeaders().set(qingStor ? "X-QS-Request-ID" : "x-oss-request-id", UUID.randomUUID().toString());
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
