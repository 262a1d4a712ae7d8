package com.norneno.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request: its path, and its parameters from the query string, a url-encoded form or the text
 * parts of a multipart form (a query parameter wins over a body one).
 */
final class Request {

    final String method;
    final String path;
    final String query;
    final byte[] body;
    final String contentType;
    private final Map<String, String> params = new HashMap<>();
    private List<Multipart.Part> parts;

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        path = exchange.getRequestURI().getPath();
        query = exchange.getRequestURI().getRawQuery();
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            parts = Multipart.parse(contentType, body);
            for (Multipart.Part part : parts) {
                if (part.name != null && part.fileName == null) params.put(part.name, part.text());
            }
        }
        if (query != null) parseUrlEncoded(query);
    }

    private void parseUrlEncoded(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(name, value);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    String param(String name) {
        return params.get(name);
    }

    /**
     * Null when the parameter is missing or not a number.
     */
    Long longParam(String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) return null;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    int intParam(String name, int fallback) {
        Long value = longParam(name);
        return value == null ? fallback : value.intValue();
    }

    /**
     * The file part of a multipart form with this name, or null.
     */
    Multipart.Part filePart(String name) {
        if (parts == null) return null;
        for (Multipart.Part part : parts) {
            if (name.equals(part.name) && part.fileName != null) return part;
        }
        return null;
    }

    /**
     * The body as a JSON object; an empty object when it is no JSON object.
     */
    JsonObject jsonBody() {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    @Override
    public String toString() {
        return method + " " + path + (query == null ? "" : "?" + query);
    }
}
