package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Replacement for the app's server, which can't be had here. GET serves the files of a folder
 * (Version.xml, Android.xml, splash.png, the stream); POST answers the web service's four SOAP
 * calls from a user table kept in memory. Every request's path is noted in requests.
 * Start: java -cp target/classes appserver.AppServer FOLDER [PORT]
 */
public class AppServer {
    private static final String[] USER_KEYS = {"UserId", "UName", "Password", "FCMId", "MobileNo", "IMEINo"};
    public final List<Map<String, String>> users = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File folder;
    private final HttpServer http;

    public AppServer(File folder, int port) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("files of " + args[0] + " and the SOAP service at " + server.url(""));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        int status = 200;
        byte[] body = new byte[0];
        if ("POST".equals(exchange.getRequestMethod())) {
            String xml;
            try {
                Element call = firstChild(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(exchange.getRequestBody()).getElementsByTagName("soap:Body").item(0));
                String method = call.getTagName();
                Map<String, String> params = new HashMap<>();
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                    params.put(n.getNodeName(), n.getTextContent());
                }
                xml = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                        + escape(answer(method, params)) + "</" + method + "Result></" + method + "Response>";
            } catch (Exception e) {
                status = 500;
                xml = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Server was unable to process request. ---&gt; "
                        + escape(e.getMessage()) + "</faultstring></soap:Fault>";
            }
            body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + xml + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        } else {
            File file = new File(folder, path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Runs one call. Its int parameters (AppId, UserId) fail as the service's do when they aren't numbers. */
    private String answer(String method, Map<String, String> params) {
        number(params.get("AppId"));
        if (method.equals("GetIMEINoInfo")) {
            StringBuilder json = new StringBuilder();
            synchronized (users) {
                for (Map<String, String> user : users) {
                    if (user.get("IMEINo").equals(params.get("IMEINo"))) {
                        json.append(json.length() == 0 ? "{" : ",{");
                        for (String key : USER_KEYS) {
                            json.append(key.equals("UserId") ? "" : ",").append(quote(key)).append(':').append(quote(user.get(key)));
                        }
                        json.append('}');
                    }
                }
            }
            return "[" + json + "]";
        }
        if (method.equals("InsertUser")) {
            Map<String, String> user = new LinkedHashMap<>();
            user.put("UserId", String.valueOf(users.size() + 1));
            for (String key : USER_KEYS) {
                user.putIfAbsent(key, params.get(key));
            }
            users.add(user);
            return user.get("UserId");
        }
        String key = method.equals("UpdateFCMId") ? "FCMId" : method.equals("UpdateMobileNo") ? "MobileNo" : null;
        if (key == null) {
            throw new IllegalArgumentException("Unknown web method " + method);
        }
        String userId = String.valueOf(number(params.get("UserId")));
        synchronized (users) {
            for (Map<String, String> user : users) {
                if (user.get("UserId").equals(userId) && user.get("IMEINo").equals(params.get("IMEINo"))) {
                    user.put(key, params.get(key));
                    return "true";
                }
            }
        }
        return "false";
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("System.FormatException: Input string was not in a correct format.");
        }
    }

    private static Element firstChild(Node node) {
        for (Node n = node.getFirstChild(); ; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
