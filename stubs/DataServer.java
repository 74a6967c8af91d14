/*
 * Stand-in for the data-collection server that Y2Data reports to, which can't be had here.
 * Start it with: java stubs/DataServer.java [port]   (8765 is the port in y2data_config.properties)
 * It takes each report as NetUtil posts it (the type in the query, the fields as a JSON object of
 * strings), prints it on one line and answers 200; a request it can't read gets a 400 answer.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataServer {
    private static final String STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";
    private static final Pattern PAIR = Pattern.compile("\\s*" + STRING + "\\s*:\\s*" + STRING + "\\s*");
    private static final Pattern OBJECT = Pattern.compile("\\s*\\{(?:" + PAIR + "(?:," + PAIR + ")*|\\s*)\\}\\s*");

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/report", DataServer::handle);
        server.start();
        System.out.println("DataServer: listening on http://localhost:" + port + "/report");
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            if (query == null || !query.startsWith("type=")) {
                throw new IllegalArgumentException("no report type");
            }
            String type = URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8);
            Map<String, String> fields = parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            StringBuilder line = new StringBuilder("report type=").append(type);
            fields.forEach((key, value) -> line.append(' ').append(key).append('=').append(value));
            System.out.println(line);
            answer = "received " + type + " with " + fields.size() + " fields";
        } catch (RuntimeException e) {
            status = 400;
            answer = "unreadable report: " + e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a flat JSON object of string values, the form that Y2Data.MaptoJson writes. */
    private static Map<String, String> parseObject(String json) {
        if (!OBJECT.matcher(json).matches()) {
            throw new IllegalArgumentException("not a JSON object of strings");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher pair = PAIR.matcher(json);
        while (pair.find()) {
            fields.put(unescape(pair.group(1)), unescape(pair.group(2)));
        }
        return fields;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                c = text.charAt(++i);
                switch (c) {
                    case 'u': c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16); i += 4; break;
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    default: break;
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
