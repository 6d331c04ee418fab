// Stand-in for the login panel (panel.example), a sign-in service: /dns.php answers
// {"amdi7minus": blob} with stubs/data/panel.json's "config" (Premiumize keys and the IPTV servers)
// encrypted the way com.cyrarix.step.arg reads it: AES/CBC/PKCS5Padding with the IV of "iv" (the
// one the native library's getIV() gives) and a fresh 16-character K, key K+K, blob K followed by
// the ciphertext's hex reversed. /local_login.php signs in the panel's own "local_users".
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class PanelStub implements HttpHandler {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject panel = Stub.json("panel.json").getAsJsonObject();
        switch (exchange.getRequestURI().getPath()) {
            case "/dns.php":
                JsonObject reply = new JsonObject();
                reply.addProperty("amdi7minus", encrypt(panel.get("config").toString(), panel.get("iv").getAsString()));
                Stub.sendJson(exchange, 200, reply);
                break;
            case "/local_login.php":
                Map<String, String> params = Stub.params(exchange);
                int auth = 0;
                for (JsonElement user : panel.getAsJsonArray("local_users")) {
                    JsonObject u = user.getAsJsonObject();
                    if (u.get("username").getAsString().equals(params.get("username"))
                            && u.get("password").getAsString().equals(params.get("password"))) auth = 1;
                }
                Stub.sendJson(exchange, 200, "{\"user_info\":{\"auth\":" + auth + "}}");
                break;
            default:
                Stub.send(exchange, 404, "text/plain", "not found");
        }
    }

    private String encrypt(String plain, String iv) throws IOException {
        StringBuilder k = new StringBuilder();
        for (int i = 0; i < 16; i++) k.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((k + "" + k).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return k + hex.reverse().toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
