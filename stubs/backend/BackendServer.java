// Stand-in for the app's back end (MainActivity.interfaceIP), which can't be had here: a small HTTP
// server over a folder. GET front/startImgController/searchStartImg answers {"list":[{"img_name":..}]}
// for the files in the folder's img/, newest first; any other GET serves that file of the folder.
// Run: java stubs/backend/BackendServer.java PORT FOLDER
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class BackendServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder.getCanonicalFile());
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/front/startImgController/searchStartImg")) {
            File[] images = new File(folder, "img").listFiles(File::isFile);
            if (images == null) images = new File[0];
            Arrays.sort(images, Comparator.comparingLong(File::lastModified).reversed());
            StringBuilder json = new StringBuilder("{\"list\":[");
            for (int i = 0; i < images.length; i++) {
                String name = images[i].getName().replace("\\", "\\\\").replace("\"", "\\\"");
                json.append(i > 0 ? "," : "").append("{\"img_name\":\"").append(name).append("\"}");
            }
            send(exchange, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, path).getCanonicalFile();
        if (!file.toPath().startsWith(folder.toPath()) || !file.isFile()) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("back end on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
    }
}
