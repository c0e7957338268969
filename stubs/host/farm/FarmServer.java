// Stand-in for the farm's achievement server, which is not part of this project: a small HTTP server on
// loopback for /happyranch/add_mobile_achievement.php. It recomputes the request's signature (MD5 of the
// sorted parameters followed by the shared salt) and answers {"result":"0"} when `sig` matches it,
// {"result":"1"} when it doesn't. The game keeps its URL: the JVM's settings http.proxyHost=127.0.0.1 and
// http.proxyPort=<the port start() returns> point it here.
package farm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class FarmServer {
    static final String SALT = "YOUR_SIGNATURE_SALT";

    /** Starts the server on a free loopback port and returns that port. */
    public static int start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/happyranch/add_mobile_achievement.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = new TreeMap<String, String>();
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String sig = params.remove("sig");
                StringBuilder source = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    source.append(param.getKey()).append('=').append(param.getValue());
                }
                byte[] body = ("{\"result\":\"" + (md5(source + SALT).equals(sig) ? 0 : 1) + "\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    static String md5(String source) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
