// Stand-in for the upload server at https://upload.example, which can't be had here: an HTTPS
// server on this machine that takes PUT /v2/upload with a Basic Authorization header and a
// multipart body, keeps the part named "file" and answers 200; anything else gets an error status.
// Its key and certificate come from the javax.net.ssl.keyStore settings that the build makes.
package example.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request is checked in a fixed order (path, then method, then Authorization, then
 * Content-Type), so a request that is wrong in several ways gets the status of the first check it
 * fails. Any Basic header whose decoded text holds a colon passes, so no name or password is
 * checked. The server listens only on loopback and keeps each accepted "file" part in memory,
 * where getFiles reads it back.
 */
public class UploadServer {
    private final HttpsServer server;
    private final List<byte[]> files = new CopyOnWriteArrayList<>();

    public UploadServer(int port) throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The files uploaded so far, oldest first. */
    public List<byte[]> getFiles() {
        return files;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int status;
        if (!exchange.getRequestURI().getPath().equals("/v2/upload")) {
            status = 404;
        } else if (!exchange.getRequestMethod().equals("PUT")) {
            status = 405;
        } else if (!isBasicAuthorization(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (contentType == null || !contentType.startsWith("multipart/") || !contentType.contains("boundary=")) {
            status = 415;
        } else {
            byte[] file = filePart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
            if (file != null) {
                files.add(file);
            }
            status = file != null ? 200 : 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static boolean isBasicAuthorization(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        try {
            return new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).contains(":");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The content of the part named "file", or null when the body has none. */
    private static byte[] filePart(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no line break before it.
        int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length - 2;
            int contentStart = indexOf(body, headerEnd, headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (contentStart < 0 || next < 0 || contentStart > next) {
                return null;
            }
            String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\"")) {
                byte[] content = new byte[next - contentStart - headerEnd.length];
                System.arraycopy(body, contentStart + headerEnd.length, content, 0, content.length);
                return content;
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
