// Stand-in for the servers the app talks to: a small HTTP server (JDK's com.sun.net.httpserver)
// that serves the media files of a folder, a live stream of them with its SHOUTcast /7.html state,
// and an RSS feed of them. Run with: java stubs/MediaStub.java [port] [folder]
// (port 8642 and folder src/main/assets by default); tests start it with MediaStub.start.
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MediaStub {

    /** The live stream's rate: 8 kHz, 8-bit mono audio is 8000 bytes a second, 64 kbit/s. */
    static final int BYTES_PER_SECOND = 8000;
    static final int MAX_LISTENERS = 32;

    private final HttpServer server;
    private final File folder;
    /** Connected live listeners by their address, with how many connections each has. */
    private final Map<String, Integer> listeners = new HashMap<String, Integer>();
    private int current;
    private int peak;
    private String title = "";

    private MediaStub(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /** Starts the stub on 127.0.0.1 at port (0 takes a free one). */
    public static MediaStub start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final MediaStub stub = new MediaStub(server, folder);
        server.createContext("/media/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                stub.media(exchange);
            }
        });
        server.createContext("/live", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                stub.live(exchange);
            }
        });
        server.createContext("/7.html", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                stub.status(exchange);
            }
        });
        server.createContext("/feed.xml", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                stub.feed(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "media-stub");
                thread.setDaemon(true);
                return thread;
            }
        }));
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private File[] files() {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String type(String name) {
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void media(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/media/".length()));
        if (!file.isFile() || !file.getParentFile().equals(folder)) {
            send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
    }

    /** Streams the folder's files in a loop at the stream's rate while the listener stays. */
    private void live(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        synchronized (this) {
            Integer n = listeners.get(address);
            listeners.put(address, n == null ? 1 : n + 1);
            current++;
            peak = Math.max(peak, current);
        }
        try {
            // Unlike a SHOUTcast server, this stub admits listeners past MAX_LISTENERS, which only
            // appears in the 7.html line. It also never sends icy-metaint or in-stream titles,
            // even when a client asks with Icy-MetaData: 1, so the current title can be read only
            // from 7.html.
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(BYTES_PER_SECOND * 8 / 1000));
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            int chunk = BYTES_PER_SECOND / 10;
            while (true) {
                for (File file : files()) {
                    synchronized (this) {
                        title = file.getName();
                    }
                    byte[] data = Files.readAllBytes(file.toPath());
                    for (int i = 0; i < data.length; i += chunk) {
                        out.write(data, i, Math.min(chunk, data.length - i));
                        out.flush();
                        Thread.sleep(100);
                    }
                }
            }
        } catch (IOException | InterruptedException gone) {
            // the listener left
        } finally {
            synchronized (this) {
                Integer n = listeners.get(address);
                if (n == null || n <= 1) listeners.remove(address);
                else listeners.put(address, n - 1);
                current--;
            }
            exchange.close();
        }
    }

    /** SHOUTcast 7.html: current,status,peak,max,unique,bitrate,title of the live stream. */
    private void status(HttpExchange exchange) throws IOException {
        String line;
        synchronized (this) {
            // The status field is always 1 here. A SHOUTcast server gives 1 only while a source is
            // feeding the stream and 0 otherwise. The unique field counts distinct listener
            // addresses, as SHOUTcast does.
            line = current + ",1," + peak + "," + MAX_LISTENERS + "," + listeners.size() + ","
                    + (BYTES_PER_SECOND * 8 / 1000) + "," + title;
        }
        send(exchange, 200, "text/html", ("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                + line + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** An RSS feed with an item for each file: its title, a description and its enclosure. */
    private void feed(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Media stub feed</title>\n");
        for (File file : files()) {
            String name = file.getName();
            xml.append("<item><title>").append(name).append("</title><description>Episode ").append(name)
                    .append("</description><enclosure url=\"").append(base).append(name).append("\" length=\"")
                    .append(file.length()).append("\" type=\"").append(type(name)).append("\"/></item>\n");
        }
        xml.append("</channel></rss>\n");
        send(exchange, 200, "application/rss+xml", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File folder = new File(args.length > 1 ? args[1] : "src/main/assets");
        MediaStub stub = start(port, folder);
        System.out.println("Media stub on " + stub.url("/") + " serving " + folder.getAbsolutePath());
    }
}
