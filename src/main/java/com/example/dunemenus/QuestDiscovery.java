package com.example.dunemenus;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HexFormat;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Asks the network's Account Center to confirm a hidden-gate discovery and give its reward code. */
final class QuestDiscovery {
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    /** A blank code means there is nothing new to redeem. */
    record Reply(String message, String code) {}

    private QuestDiscovery() {}

    /**
     * POSTs the player's UUID, the view token and its expiry, signed with HMAC-SHA256 of the body
     * under the bridge secret. The base is https://cp.sandhold.example unless the system property
     * dunemenus.website names another. Any failure, refusal or malformed reply throws.
     */
    static Reply request(String secret, UUID uuid, String token, long expires) throws Exception {
        JsonObject payload = new JsonObject();
        payload.addProperty("uuid", uuid.toString());
        payload.addProperty("token", token);
        payload.addProperty("expires", expires);
        byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("dunemenus.website",
                        "https://cp.sandhold.example") + "/api/quest-discovery"))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .header("X-Signature", HexFormat.of().formatHex(mac.doFinal(body)))
                .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) throw new IOException("Account Center answered " + response.statusCode());
        JsonObject reply = JsonParser.parseString(response.body()).getAsJsonObject();
        return new Reply(reply.get("message").getAsString(), reply.get("code").getAsString());
    }
}
