package host.drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Host stand-in for the Google Drive v2 server, which cannot be had here: an HTTP server on
 * loopback (the JDK's com.sun.net.httpserver) over a folder of this machine, answering the
 * requests that GDriveManager and TGDriveFile send: about, the files of a parent, get, insert
 * (a folder, or a file with its media in a multipart upload), update of the title, delete and the
 * media download. An entry gets its id when first seen; the folder itself is "root". A request
 * without a bearer token, or any request while refusing, is answered 401.
 */
public final class DriveStandIn {
    /** The Drive client's root URL, read where GDriveManager builds its Drive. */
    public static final String ROOT_URL_PROPERTY = "gdrive.root.url";
    private static final String FOLDER = "application/vnd.google-apps.folder";
    /**
     * Only the "'id' in parents" term of q is read, and other terms such as trashed or title tests
     * are ignored, unlike Drive, which applies the whole query.
     */
    private static final Pattern PARENT_QUERY = Pattern.compile("'([^']+)' in parents");

    private final HttpServer mServer;
    private final File mRoot;
    private final String mUrl;
    private final Map<String, File> mFiles = new ConcurrentHashMap<String, File>();
    private final AtomicInteger mNextId = new AtomicInteger(1);
    private volatile boolean mRefusing;

    private DriveStandIn(File root) throws IOException {
        mRoot = root;
        mFiles.put("root", root);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Serves the folder and points the app's Drive client at it. */
    public static DriveStandIn start(File root) throws IOException {
        DriveStandIn server = new DriveStandIn(root);
        System.setProperty(ROOT_URL_PROPERTY, server.mUrl);
        return server;
    }

    public void stop() {
        System.clearProperty(ROOT_URL_PROPERTY);
        mServer.stop(0);
    }

    /** While refusing, every request is answered 401, as for a revoked grant. */
    public void refuse(boolean refusing) {
        mRefusing = refusing;
    }

    private String idOf(File file) {
        for (Map.Entry<String, File> entry : mFiles.entrySet()) {
            if (entry.getValue().equals(file)) {
                return entry.getKey();
            }
        }
        // Ids are a counter (id1, id2 and so on) held only in memory, so unlike Drive's they
        // change after a restart or when a deleted path is made again.
        String id = "id" + mNextId.getAndIncrement();
        mFiles.put(id, file);
        return id;
    }

    private JsonObject json(File file) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", idOf(file));
        o.addProperty("title", file.equals(mRoot) ? "My Drive" : file.getName());
        o.addProperty("modifiedDate", Instant.ofEpochMilli(file.lastModified()).toString());
        if (file.isDirectory()) {
            o.addProperty("mimeType", FOLDER);
        } else {
            // The mimeType sent at insert is never stored: it is guessed from the name each time,
            // and an unknown extension gives application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            o.addProperty("mimeType", type == null ? "application/octet-stream" : type);
            o.addProperty("fileSize", String.valueOf(file.length()));
            o.addProperty("downloadUrl", mUrl + "download/" + idOf(file));
        }
        if (!file.equals(mRoot)) {
            JsonArray parents = new JsonArray();
            JsonObject parent = new JsonObject();
            parent.addProperty("id", idOf(file.getParentFile()));
            parents.add(parent);
            o.add("parents", parents);
        }
        return o;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any value after "Bearer " passes, since the token is never checked, and error bodies
            // carry only code and message, without Drive's errors list.
            if (mRefusing || auth == null || !auth.startsWith("Bearer ")) {
                send(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            InputStream in = exchange.getRequestBody();
            byte[] body = read("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(in) : in);
            if (path.equals("/drive/v2/about")) {
                send(exchange, 200, "{\"kind\":\"drive#about\",\"name\":\"Drive stand-in\",\"rootFolderId\":\"root\"}");
            } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
                list(exchange);
            } else if (path.equals("/drive/v2/files") || path.equals("/upload/drive/v2/files")) {
                insert(exchange, body);
            } else if (path.startsWith("/drive/v2/files/")) {
                File file = mFiles.get(path.substring("/drive/v2/files/".length()));
                if (file == null || !file.exists()) {
                    send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
                } else if (method.equals("DELETE")) {
                    delete(file);
                    exchange.sendResponseHeaders(204, -1);
                } else if (method.equals("PUT") || method.equals("PATCH")) {
                    rename(exchange, file, body);
                } else {
                    send(exchange, 200, json(file).toString());
                }
            } else if (path.startsWith("/download/") && mFiles.containsKey(path.substring("/download/".length()))) {
                // Range headers are ignored, so the whole file is always sent.
                byte[] content = Files.readAllBytes(mFiles.get(path.substring("/download/".length())).toPath());
                exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
                exchange.getResponseBody().write(content);
            } else {
                send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
            }
        } finally {
            exchange.close();
        }
    }

    private void list(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher matcher = PARENT_QUERY.matcher(query == null ? "" : URLDecoder.decode(query, "UTF-8"));
        File folder = matcher.find() ? mFiles.get(matcher.group(1)) : null;
        if (folder == null || !folder.isDirectory()) {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
            return;
        }
        JsonArray items = new JsonArray();
        File[] children = folder.listFiles();
        // All children come back in one answer, never paged with a nextPageToken.
        for (File child : children == null ? new File[0] : children) {
            items.add(json(child));
        }
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#fileList");
        o.add("items", items);
        send(exchange, 200, o.toString());
    }

    /** A folder or an empty file from the metadata, or a file with its media (multipart/related). */
    private void insert(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] metadata = body;
        byte[] media = new byte[0];
        if (type != null && type.startsWith("multipart/")) {
            byte[][] parts = parts(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            metadata = parts[0];
            media = parts.length > 1 ? parts[1] : media;
        }
        JsonObject meta = new JsonParser().parse(new String(metadata, StandardCharsets.UTF_8)).getAsJsonObject();
        File parent = mRoot;
        if (meta.has("parents") && meta.getAsJsonArray("parents").size() > 0) {
            parent = mFiles.get(meta.getAsJsonArray("parents").get(0).getAsJsonObject().get("id").getAsString());
        }
        if (parent == null || !parent.isDirectory() || !meta.has("title")) {
            send(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Bad parent or title\"}}");
            return;
        }
        // A title already taken in the folder overwrites that file (or keeps that folder) under
        // the id it already had, if any, whereas Drive would add a second entry with the same
        // title.
        File file = new File(parent, meta.get("title").getAsString());
        if (meta.has("mimeType") && FOLDER.equals(meta.get("mimeType").getAsString())) {
            file.mkdir();
        } else {
            Files.write(file.toPath(), media);
        }
        send(exchange, 200, json(file).toString());
    }

    /** The contents of each part, without its headers. */
    private static byte[][] parts(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] pieces = text.split("--" + Pattern.quote(boundary));
        java.util.List<byte[]> parts = new java.util.ArrayList<byte[]>();
        for (String piece : pieces) {
            int start = piece.indexOf("\r\n\r\n");
            if (start < 0 || piece.startsWith("--")) {
                continue;
            }
            String content = piece.substring(start + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.add(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts.toArray(new byte[0][]);
    }

    /**
     * Only title is applied and other metadata is ignored; a media update to
     * /upload/drive/v2/files/{id} never reaches here and gets 404.
     */
    private void rename(HttpExchange exchange, File file, byte[] body) throws IOException {
        JsonObject meta = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (meta.has("title") && !file.equals(mRoot)) {
            File renamed = new File(file.getParentFile(), meta.get("title").getAsString());
            if (!file.renameTo(renamed)) {
                send(exchange, 409, "{\"error\":{\"code\":409,\"message\":\"Rename failed\"}}");
                return;
            }
            String prefix = file.getPath() + File.separator;
            for (Map.Entry<String, File> entry : mFiles.entrySet()) {
                String old = entry.getValue().getPath();
                if (old.equals(file.getPath())) {
                    entry.setValue(renamed);
                } else if (old.startsWith(prefix)) {
                    entry.setValue(new File(renamed, old.substring(prefix.length())));
                }
            }
            file = renamed;
        }
        send(exchange, 200, json(file).toString());
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
        mFiles.values().remove(file);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }
}
