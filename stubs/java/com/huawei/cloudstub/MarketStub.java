// Stand-in for the app market's kind query (scene.external.getKind), answering from a catalogue the test fills.
package com.huawei.cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MarketStub {
    private static final Map<String, String> KINDS = new ConcurrentHashMap<>();
    private static HttpServer server;

    private MarketStub() {
    }

    public static void put(String pkg, String kindId) {
        KINDS.put(pkg, kindId);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
        server.createContext("/hwmarket/api/externalApi", MarketStub::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        KINDS.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject reply = new JsonObject();
        String pkgNames = query.get("pkgNames");
        if (!"scene.external.getKind".equals(query.get("method")) || pkgNames == null) {
            reply.addProperty("rtnCode", 1);
        } else {
            JsonArray data = new JsonArray();
            for (String pkg : pkgNames.split(",")) {
                JsonObject kind = new JsonObject();
                kind.addProperty("pkgName", pkg);
                kind.addProperty("kindId", KINDS.getOrDefault(pkg, ""));
                data.add(kind);
            }
            reply.add("data", data);
            reply.addProperty("rtnCode", 0);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
