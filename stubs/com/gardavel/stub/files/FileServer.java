/*
 * Stand-in for the internet servers the download service fetches update and map packages from:
 * a plain HTTP file server on 127.0.0.1 serving a folder, answering HEAD, GET and single
 * "Range: bytes=a-b" requests (206 with Content-Range). For tests it can ignore Range (answering
 * 200 with the whole file), slow its sending down, and tell how many body bytes it sent.
 * Run: java com.gardavel.stub.files.FileServer FOLDER
 */
package com.gardavel.stub.files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File root;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final AtomicLong sent = new AtomicLong();
    private volatile boolean ignoreRange;
    private volatile int pace;

    private FileServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static FileServer start(File root) {
        try {
            return new FileServer(root);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url(String relativePath) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + relativePath;
    }

    /** When set, Range headers are ignored and every GET gets the whole file with 200. */
    public void setIgnoreRange(boolean ignore) {
        ignoreRange = ignore;
    }

    /** Waits this many milliseconds after each 8 KB sent (0: full speed). */
    public void setPace(int millis) {
        pace = millis;
    }

    /** Body bytes answered so far (the sum of the responses' Content-Length). */
    public long bytesSent() {
        return sent.get();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long length = file.length();
            long from = 0, to = length - 1;
            int code = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches() && !ignoreRange) {
                from = Long.parseLong(m.group(1));
                if (m.group(2).length() > 0)
                    to = Math.min(to, Long.parseLong(m.group(2)));
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
            exchange.getResponseHeaders().set("Accept-Ranges", ignoreRange ? "none" : "bytes");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
                exchange.sendResponseHeaders(code, -1);
                return;
            }
            long count = to - from + 1;
            sent.addAndGet(count);
            exchange.sendResponseHeaders(code, count);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[8192];
                while (count > 0) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                    out.write(buffer, 0, n);
                    out.flush();
                    count -= n;
                    if (pace > 0)
                        Thread.sleep(pace);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws Exception {
        FileServer server = start(new File(args.length > 0 ? args[0] : "."));
        System.out.println("FileServer serving " + server.root + " at " + server.url(""));
    }
}

