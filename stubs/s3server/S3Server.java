// Stands in for Amazon S3 in the tests: an S3 server on the JDK's HttpServer (see the class comment).
package s3server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for Amazon S3, which the tests can't reach: an S3 server on 127.0.0.1 (the JDK's
 * HttpServer) for the calls the app makes, with path-style addresses: list buckets, head a
 * bucket, list objects (prefix, marker, max-keys), and get, head, put (also as a copy, and with a
 * storage class) and delete an object. Every request must carry a Signature Version 4
 * Authorization header made with its one pair of keys; a wrong key or secret is refused with
 * InvalidAccessKeyId or SignatureDoesNotMatch, as S3 does. Streamed (aws-chunked) bodies are
 * unwrapped. Buckets and objects are kept in memory.
 */
public final class S3Server {

    private static final Pattern AUTHORIZATION = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/([^,]+), ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");
    private static final String STREAMING = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD";

    private final String accessKey;
    private final String secretKey;
    private final Map<String, Bucket> buckets = new TreeMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public S3Server(String accessKey, String secretKey, String... bucketNames) throws IOException {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        for (String name : bucketNames) {
            buckets.put(name, new Bucket());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The address to set as the app's "s3_endpoint_url".
     */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The content of an object, or null when the bucket has no such key.
     */
    public synchronized byte[] getObject(String bucketName, String key) {
        Bucket bucket = buckets.get(bucketName);
        S3Object object = bucket != null ? bucket.objects.get(key) : null;
        return object != null ? object.data : null;
    }

    public synchronized void putObject(String bucketName, String key, byte[] data) {
        buckets.get(bucketName).objects.put(key, new S3Object(data, "STANDARD"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String payloadHash = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            // A sent x-amz-content-sha256 is signed as given and never compared with the body,
            // while S3 refuses a mismatch with XAmzContentSHA256Mismatch.
            String refusal = checkSignature(exchange, payloadHash != null ? payloadHash : hex(sha256(body)));
            if (refusal != null) {
                sendError(exchange, 403, refusal);
                return;
            }
            if (STREAMING.equals(payloadHash)) {
                // Only the chunk sizes are read and the chunk signatures go unchecked, while S3
                // verifies each one.
                body = unchunk(body);
            }
            synchronized (this) {
                route(exchange, body);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            sendError(exchange, 500, "InternalError");
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/", 2);
        if (parts[0].isEmpty()) {
            listBuckets(exchange);
            return;
        }
        Bucket bucket = buckets.get(parts[0]);
        if (bucket == null) {
            sendError(exchange, 404, "NoSuchBucket");
        } else if (parts.length == 1 || parts[1].isEmpty()) {
            if ("GET".equals(method)) {
                listObjects(exchange, parts[0], bucket);
            } else {
                // Any other method on a known bucket gets 200 and changes nothing, so a PUT
                // creates no bucket and a DELETE removes none, unlike S3; only the constructor's
                // buckets exist.
                send(exchange, 200, null);
            }
        } else if ("PUT".equals(method)) {
            putObject(exchange, bucket, parts[1], body);
        } else if ("DELETE".equals(method)) {
            bucket.objects.remove(parts[1]);
            exchange.sendResponseHeaders(204, -1);
        } else {
            S3Object object = bucket.objects.get(parts[1]);
            if (object == null) {
                sendError(exchange, 404, "NoSuchKey");
                return;
            }
            Headers headers = exchange.getResponseHeaders();
            // The type is always application/octet-stream and no x-amz-meta-* headers come back,
            // as puts keep neither, whereas S3 returns the stored type and metadata.
            headers.set("Content-Type", "application/octet-stream");
            headers.set("ETag", "\"" + object.etag + "\"");
            headers.set("Last-Modified", httpDate(object.modified));
            if (!"STANDARD".equals(object.storageClass)) {
                headers.set("x-amz-storage-class", object.storageClass);
            }
            if ("HEAD".equals(method)) {
                headers.set("Content-Length", String.valueOf(object.data.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                // Range and conditional headers are ignored, so a GET always gets 200 with the
                // whole object, where S3 can answer 206, 304 or 412.
                exchange.sendResponseHeaders(200, object.data.length == 0 ? -1 : object.data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(object.data);
                }
            }
        }
    }

    private void listBuckets(HttpExchange exchange) throws IOException {
        StringBuilder xml = new StringBuilder("<ListAllMyBucketsResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                + "<Owner><ID>1</ID><DisplayName>owner</DisplayName></Owner><Buckets>");
        for (Map.Entry<String, Bucket> bucket : buckets.entrySet()) {
            xml.append("<Bucket><Name>").append(escape(bucket.getKey())).append("</Name><CreationDate>")
                    .append(isoDate(bucket.getValue().created)).append("</CreationDate></Bucket>");
        }
        send(exchange, 200, xml.append("</Buckets></ListAllMyBucketsResult>").toString());
    }

    private void listObjects(HttpExchange exchange, String name, Bucket bucket) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String prefix = query.getOrDefault("prefix", "");
        String marker = query.getOrDefault("marker", "");
        // max-keys has no cap, while S3 gives at most 1000 keys a page; delimiter and list-type=2
        // are ignored, so the answer is always the version 1 listing, with no CommonPrefixes.
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
        StringBuilder contents = new StringBuilder();
        int count = 0;
        boolean truncated = false;
        for (Map.Entry<String, S3Object> entry : bucket.objects.tailMap(marker, false).entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                continue;
            }
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            S3Object object = entry.getValue();
            contents.append("<Contents><Key>").append(escape(entry.getKey())).append("</Key><LastModified>")
                    .append(isoDate(object.modified)).append("</LastModified><ETag>&quot;").append(object.etag)
                    .append("&quot;</ETag><Size>").append(object.data.length).append("</Size><StorageClass>")
                    .append(object.storageClass).append("</StorageClass></Contents>");
            count++;
        }
        send(exchange, 200, "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>" + escape(name)
                + "</Name><Prefix>" + escape(prefix) + "</Prefix><Marker>" + escape(marker) + "</Marker><MaxKeys>"
                + maxKeys + "</MaxKeys><IsTruncated>" + truncated + "</IsTruncated>" + contents + "</ListBucketResult>");
    }

    private void putObject(HttpExchange exchange, Bucket bucket, String key, byte[] body) throws IOException {
        Headers request = exchange.getRequestHeaders();
        String storageClass = request.getFirst("x-amz-storage-class");
        String copySource = request.getFirst("x-amz-copy-source");
        if (copySource == null) {
            // Any storage class string is kept and listed as given, while S3 refuses an unknown
            // one with InvalidStorageClass.
            S3Object object = new S3Object(body, storageClass != null ? storageClass : "STANDARD");
            bucket.objects.put(key, object);
            exchange.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
            send(exchange, 200, null);
            return;
        }
        String[] source = URLDecoder.decode(copySource.replace("+", "%2B"), "UTF-8").replaceFirst("^/", "").split("/", 2);
        Bucket sourceBucket = buckets.get(source[0]);
        S3Object original = sourceBucket != null && source.length == 2 ? sourceBucket.objects.get(source[1]) : null;
        // A missing source bucket gives NoSuchKey, where S3 answers NoSuchBucket, and copying an
        // object onto itself with nothing changed is allowed here, though S3 refuses it.
        if (original == null) {
            sendError(exchange, 404, "NoSuchKey");
            return;
        }
        S3Object copy = new S3Object(original.data, storageClass != null ? storageClass : "STANDARD");
        bucket.objects.put(key, copy);
        send(exchange, 200, "<CopyObjectResult><LastModified>" + isoDate(copy.modified) + "</LastModified><ETag>&quot;"
                + copy.etag + "&quot;</ETag></CopyObjectResult>");
    }

    /**
     * Null when the Authorization header is a Signature Version 4 one made with this server's
     * keys; otherwise the error code to refuse the request with.
     */
    private String checkSignature(HttpExchange exchange, String payloadHash) throws GeneralSecurityException {
        Headers headers = exchange.getRequestHeaders();
        Matcher authorization = AUTHORIZATION.matcher(String.valueOf(headers.getFirst("Authorization")));
        // Only the Authorization header is read, so a presigned URL, which carries its signature
        // in X-Amz-* query parameters, gets AccessDenied here, while S3 accepts it.
        if (!authorization.matches()) {
            return "AccessDenied";
        }
        if (!accessKey.equals(authorization.group(1))) {
            return "InvalidAccessKeyId";
        }
        // Neither the scope's date, region and service nor the age of x-amz-date is checked, while
        // S3 refuses a time more than 15 minutes off with RequestTimeTooSkewed.
        String scope = authorization.group(2);
        StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n');
        String rawPath = exchange.getRequestURI().getRawPath();
        canonical.append(rawPath == null || rawPath.isEmpty() ? "/" : rawPath).append('\n');
        List<String> parameters = new ArrayList<>();
        for (Map.Entry<String, String> parameter : query(exchange.getRequestURI().getRawQuery()).entrySet()) {
            parameters.add(encode(parameter.getKey()) + "=" + encode(parameter.getValue()));
        }
        canonical.append(String.join("&", parameters)).append('\n');
        for (String name : authorization.group(3).split(";")) {
            List<String> values = headers.get(name);
            String value = values != null ? String.join(",", values) : "";
            canonical.append(name).append(':').append(value.trim().replaceAll(" +", " ")).append('\n');
        }
        canonical.append('\n').append(authorization.group(3)).append('\n').append(payloadHash);
        String stringToSign = "AWS4-HMAC-SHA256\n" + headers.getFirst("x-amz-date") + "\n" + scope + "\n"
                + hex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        return hex(hmac(key, stringToSign)).equals(authorization.group(4)) ? null : "SignatureDoesNotMatch";
    }

    /**
     * The data of an aws-chunked body: each chunk is its size in hex with its signature on one
     * line, its bytes, and a line end; the last has size 0.
     */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            data.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return data.toByteArray();
    }

    private static void sendError(HttpExchange exchange, int status, String code) throws IOException {
        send(exchange, status, "HEAD".equals(exchange.getRequestMethod()) ? null
                : "<Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>");
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        if (xml == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The query's parameters decoded, sorted by name; a parameter without a value has "".
     */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> parameters = new TreeMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String parameter : rawQuery.split("&")) {
                String[] pair = parameter.split("=", 2);
                parameters.put(decode(pair[0]), pair.length > 1 ? decode(pair[1]) : "");
            }
        }
        return parameters;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Percent-encodes all but the unreserved characters, as Signature Version 4 does.
     */
    private static String encode(String text) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (Character.isLetterOrDigit(c) && c < 128 || c == '-' || c == '_' || c == '.' || c == '~') {
                encoded.append(c);
            } else {
                encoded.append(String.format("%%%02X", b & 0xff));
            }
        }
        return encoded.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String isoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String httpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static final class Bucket {
        final Date created = new Date();
        final TreeMap<String, S3Object> objects = new TreeMap<>();
    }

    private static final class S3Object {
        final byte[] data;
        final String storageClass;
        final Date modified = new Date();
        final String etag;

        S3Object(byte[] data, String storageClass) {
            this.data = data;
            this.storageClass = storageClass;
            try {
                etag = hex(MessageDigest.getInstance("MD5").digest(data));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
