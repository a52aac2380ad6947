// Stand-in for the network's Account Center website: the hidden-gate discovery endpoint only, on loopback.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bukkit.configuration.file.YamlConfiguration;

public final class AccountCenter {
    private final File bridge;
    private final HttpServer http;
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> finders = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts on a free loopback port and points the system property dunemenus.website at it. */
    public AccountCenter(File bridge) throws IOException {
        this.bridge = bridge;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        System.setProperty("dunemenus.website", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + http.getAddress().getPort());
    }

    public void stop() { http.stop(0); }

    /**
     * Checks the signature with DuneEss's bridge secret, refuses a past expiry or a token used
     * before, and gives a new code the first time a player finds the gate, a blank one after.
     */
    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String secret = YamlConfiguration.loadConfiguration(bridge).getString("secret", "");
        String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        JsonObject reply = new JsonObject();
        int status = 200;
        if (!exchange.getRequestMethod().equals("POST") || secret.isEmpty() || signature == null
                || !MessageDigest.isEqual(sign(secret, body).getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
            status = 401;
        } else {
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                if (request.get("expires").getAsLong() < System.currentTimeMillis() || !tokens.add(request.get("token").getAsString())) {
                    status = 409;
                } else if (finders.add(request.get("uuid").getAsString())) {
                    byte[] code = new byte[6];
                    random.nextBytes(code);
                    reply.addProperty("message", "You found the old gate. Redeem your reward code at the Account Center.");
                    reply.addProperty("code", HexFormat.of().withUpperCase().formatHex(code));
                } else {
                    reply.addProperty("message", "The old gate remembers you. There is nothing new to redeem.");
                    reply.addProperty("code", "");
                }
            }
        }
        byte[] answer = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
    }

    private static String sign(String secret, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(body));
        } catch (GeneralSecurityException impossible) {
            throw new IllegalStateException(impossible);
        }
    }
}
