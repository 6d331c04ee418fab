// Stand-in server for every outside service the app calls (see README): one HTTPS process on
// port 443 of the given address that hands each request to the stand-in of its Host header.
// stubs/hosts names the stand-in of each line after a '#': "127.0.0.1 host1 host2 # UpdatesStub".
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * main takes address, PKCS12 keystore, data directory and hosts file, in that order; each hosts
 * line gets one handler instance, shared by every name after the address. route drops any Host
 * port, answers 404 for unknown hosts and 500 with the exception text on failure, and always
 * closes the exchange.
 */
public class StubServer {
    static final Map<String, HttpHandler> HOSTS = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Stub.dataDir = args[2];
        for (String line : Files.readAllLines(Paths.get(args[3]))) {
            int hash = line.indexOf('#');
            if (hash <= 0) continue;
            HttpHandler handler = (HttpHandler) Class.forName("stubs." + line.substring(hash + 1).trim())
                    .getDeclaredConstructor().newInstance();
            String[] names = line.substring(0, hash).trim().split("\\s+");
            for (int i = 1; i < names.length; i++) {
                HOSTS.put(names[i], handler);
            }
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(args[0], 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::route);
        server.setExecutor(Executors.newFixedThreadPool(16));
        server.start();
        System.out.println("stand-in server on " + args[0] + ":443 for " + HOSTS.keySet());
    }

    private static void route(HttpExchange exchange) {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            HttpHandler handler = HOSTS.get(host);
            if (handler == null) {
                Stub.send(exchange, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                Stub.send(exchange, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }
}
