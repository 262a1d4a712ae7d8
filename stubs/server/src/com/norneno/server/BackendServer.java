package com.norneno.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The replacement of the chain's backend: serves every method of the app's NorneNoApi on
 * 127.0.0.1 from the data file (stubs/server/data.json) and from what the app has sent, which it
 * keeps in memory (registrations, push tokens, orders, reviews, payment transactions).
 * <p>
 * Every api answer is the BaseResponse envelope. A resource that has not changed since the
 * timestamp the app sends answers {"cache": true}; otherwise the answer carries the resource's
 * timestamp (milliseconds of its last change) and its data.
 */
public final class BackendServer {

    /**
     * The data file, relative to the project directory (where Maven runs).
     */
    public static final String DATA_FILE = "stubs/server/data.json";

    public static final String STATUS_NOT_PROCESSED = "not_processed";
    public static final String STATUS_CONFIRMED = "confirmed";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int DEFAULT_LIMIT = 20;
    private static final Pattern PAYMENT_PAGE = Pattern.compile("(/[a-z]+)?/payments/?");
    private static final Pattern UPLOAD_PATH = Pattern.compile("/uploads/feedbacks/([\\w.-]+)");

    private final HttpServer http;
    private final ExecutorService executor;
    private final String url;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private JsonObject data;
    private long dataStamp;
    private long lastStamp;
    private final Map<String, Long> stamps = new HashMap<>();

    private final List<String> requests = new ArrayList<>();
    private final Map<String, Failure> failures = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final List<PushToken> pushTokens = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final List<Transaction> transactions = new ArrayList<>();
    private final List<UserNotification> userNotifications = new ArrayList<>();

    private int nextUserId = 1;
    private int nextOrderId = 1;
    private int nextTransactionId = 1;
    private int nextFeedbackId;
    private int nextNotificationId;

    private BackendServer(int port, String dataText) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = JsonParser.parseString(dataText.replace("{base}", url)).getAsJsonObject();
        dataStamp = nextStamp();
        nextFeedbackId = maxId("feedbacks") + 1;
        nextNotificationId = maxId("notifications") + 1;
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts on the given port of 127.0.0.1 (0 takes a free one) with {@link #DATA_FILE}.
     */
    public static BackendServer start(int port) throws IOException {
        return start(port, Paths.get(DATA_FILE));
    }

    public static BackendServer start(int port, Path dataFile) throws IOException {
        return new BackendServer(port, Files.readString(dataFile, StandardCharsets.UTF_8));
    }

    /**
     * The base url, e.g. "http://127.0.0.1:PORT/".
     */
    public String url() {
        return url;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- state for tests ----

    public synchronized List<Registration> registrations() {
        return new ArrayList<>(registrations);
    }

    public synchronized List<PushToken> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    /**
     * Orders in the order they were placed (a paid web order joins when its payment succeeds).
     */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    /**
     * Reviews the app has sent.
     */
    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized List<Transaction> transactions() {
        return new ArrayList<>(transactions);
    }

    /**
     * Every request so far, as "METHOD /path?query".
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Changes the served data (a copy of the data file with {base} already replaced); every
     * resource counts as changed afterwards.
     */
    public synchronized void updateData(Consumer<JsonObject> change) {
        change.accept(data);
        dataStamp = nextStamp();
    }

    public synchronized JsonObject data() {
        return data.deepCopy();
    }

    /**
     * Moves an order to another status (one of StatusOrderMapper's keys) and tells its user.
     */
    public synchronized void setOrderStatus(int orderId, String status) {
        for (Order order : orders) {
            if (order.id != orderId) continue;
            order.status = status;
            order.json.addProperty("status", status);
            touch("orders", order.userId, order.branchId);
            notifyUser(order.userId, order.branchId, "Заказ №" + order.number,
                    "Новый статус заказа: " + statusText(status) + ".");
            return;
        }
        throw new IllegalArgumentException("No order " + orderId);
    }

    /**
     * Api requests whose path starts with pathPrefix answer with an error envelope; a null message
     * lifts it.
     */
    public synchronized void setFailure(String pathPrefix, int errorCode, String message) {
        if (message == null) failures.remove(pathPrefix);
        else failures.put(pathPrefix, new Failure(errorCode, message));
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            synchronized (this) {
                requests.add(request.toString());
            }
            if (request.path.startsWith("/api/")) {
                sendJson(exchange, api(request));
            } else {
                page(exchange, request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, error(500, "Внутренняя ошибка сервера: " + e));
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject api(Request request) throws IOException {
        for (Map.Entry<String, Failure> failure : failures.entrySet()) {
            if (request.path.startsWith(failure.getKey())) {
                return error(failure.getValue().code, failure.getValue().message);
            }
        }
        String path = request.path.endsWith("/") && request.path.length() > 1
                ? request.path.substring(0, request.path.length() - 1) : request.path;
        boolean get = "GET".equals(request.method);
        String route = (get ? "GET " : request.method + " ") + path;
        switch (route) {
            case "GET /api/menu":
                return menu(request, request.intParam("branch_id", -1));
            case "GET /api/sales":
                return sales(request, request.intParam("branch_id", -1));
            case "GET /api/pickup-addresses":
                return pickupAddresses(request, request.intParam("branch_id", -1));
            case "GET /api/feedbacks":
                return feedbackList(request, request.intParam("branch_id", -1));
            case "GET /api/locations":
                return locations(request);
            case "GET /api/version":
                return version(request);
            case "GET /api/settings":
                return settings(request);
            case "GET /api/orders":
                return orderHistory(request);
            case "GET /api/notifications":
                return notifications(request);
            case "POST /api/applications":
                return registerApplication(request);
            case "POST /api/feedbacks":
            case "POST /api/feedbacks/image":
                return sendFeedback(request);
            case "POST /api/orders":
                return sendOrder(request);
            case "POST /api/orders/web":
                return sendWebOrder(request);
            default:
                return error(404, "Неизвестный запрос");
        }
    }

    // ---- api: static data ----

    private JsonObject locations(Request request) {
        Long chainId = request.longParam("chain_id");
        JsonArray countries = data.getAsJsonArray("countries");
        if (chainId != null && !hasChain(countries, chainId.intValue())) {
            return error(404, "Сеть не найдена");
        }
        JsonObject answer = new JsonObject();
        answer.add("countries", countries.deepCopy());
        return fresh(request, modified("locations"), answer);
    }

    /**
     * Compares the app's version code with the newest published one and the oldest supported.
     */
    private JsonObject version(Request request) {
        JsonObject version = data.getAsJsonObject("version");
        int appVersion = request.intParam("version_code", 0);
        boolean needUpdate = appVersion < version.get("version_code").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("need_update", needUpdate);
        answer.addProperty("force_update", appVersion < version.get("min_version_code").getAsInt());
        if (needUpdate) answer.add("message", version.get("message"));
        return fresh(request, modified("version"), answer);
    }

    private JsonObject settings(Request request) {
        int branchId = request.intParam("branch_id", -1);
        JsonElement settings = section(branchId, "settings");
        if (settings == null) return unknownBranch();
        return fresh(request, modified("settings"), settings.deepCopy());
    }

    private JsonObject menu(Request request, int branchId) {
        JsonElement menu = section(branchId, "menu");
        if (menu == null) return unknownBranch();
        JsonObject delivery = deliveryInfo(branchId, request.intParam("district_id", -1));
        if (delivery == null) return error(404, "Доставка в этот район не выполняется");
        JsonObject answer = menu.getAsJsonObject().deepCopy();
        answer.add("regional_settings", section(branchId, "regional_settings").deepCopy());
        answer.add("delivery_info", delivery);
        return fresh(request, modified("menu"), answer);
    }

    private JsonObject sales(Request request, int branchId) {
        if (!branchExists(branchId)) return unknownBranch();
        JsonObject answer = new JsonObject();
        answer.add("sales", list(branchId, "sales"));
        return fresh(request, modified("sales"), answer);
    }

    private JsonObject pickupAddresses(Request request, int branchId) {
        if (!branchExists(branchId)) return unknownBranch();
        JsonObject answer = new JsonObject();
        answer.add("pickup_addresses", list(branchId, "pickup_addresses"));
        return fresh(request, modified("pickup"), answer);
    }

    // ---- api: paged lists ----

    private JsonObject feedbackList(Request request, int branchId) {
        if (!branchExists(branchId)) return unknownBranch();
        List<JsonObject> items = new ArrayList<>();
        list(branchId, "feedbacks").forEach(item -> items.add(item.getAsJsonObject()));
        for (Feedback feedback : feedbacks) {
            if (feedback.branchId == branchId) items.add(feedback.json);
        }
        JsonObject answer = new JsonObject();
        answer.add("feedbacks", page(items, request));
        return fresh(request, modified("feedbacks:" + branchId), answer);
    }

    private JsonObject notifications(Request request) {
        int userId = request.intParam("user_id", 0);
        int branchId = request.intParam("branch_id", -1);
        if (!branchExists(branchId)) return unknownBranch();
        List<JsonObject> items = new ArrayList<>();
        list(branchId, "notifications").forEach(item -> items.add(item.getAsJsonObject()));
        for (UserNotification notification : userNotifications) {
            if (notification.userId == userId && notification.branchId == branchId) items.add(notification.json);
        }
        JsonObject answer = new JsonObject();
        answer.add("notifications", page(items, request));
        return fresh(request, modified(key("notifications", userId, branchId)), answer);
    }

    private JsonObject orderHistory(Request request) {
        int userId = request.intParam("user_id", 0);
        int branchId = request.intParam("branch_id", -1);
        List<JsonObject> items = new ArrayList<>();
        for (Order order : orders) {
            if (order.userId == userId && (branchId < 0 || order.branchId == branchId)) items.add(order.json);
        }
        JsonObject answer = new JsonObject();
        answer.add("orders", page(items, request));
        return fresh(request, modified(key("orders", userId, branchId)), answer);
    }

    /**
     * Newest (highest id) first: up to limit items older than last_id.
     */
    private JsonArray page(List<JsonObject> items, Request request) {
        Long lastId = request.longParam("last_id");
        int limit = request.intParam("limit", DEFAULT_LIMIT);
        if (limit <= 0) limit = DEFAULT_LIMIT;
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingInt((JsonObject item) -> item.get("id").getAsInt()).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject item : sorted) {
            if (page.size() >= limit) break;
            if (lastId != null && lastId > 0 && item.get("id").getAsInt() >= lastId) continue;
            page.add(item.deepCopy());
        }
        return page;
    }

    // ---- api: what the app sends ----

    private JsonObject registerApplication(Request request) {
        int branchId = request.intParam("branch_id", -1);
        if (!branchExists(branchId)) return unknownBranch();
        int userId = request.intParam("user_id", 0);
        if (userId <= 0) userId = nextUserId++;
        else nextUserId = Math.max(nextUserId, userId + 1);
        String token = request.param("push_token");
        registrations.add(new Registration(userId, request.param("zone"), request.intParam("chain_id", -1),
                branchId, request.intParam("app_version", 0), token));
        if (token != null && !token.isEmpty()) pushTokens.add(new PushToken(userId, branchId, token));
        return userAnswer(userId);
    }

    private JsonObject userAnswer(int userId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", userId);
        return fresh(null, nextStamp(), answer);
    }

    private JsonObject sendFeedback(Request request) throws IOException {
        int branchId = request.intParam("branch_id", -1);
        if (!branchExists(branchId)) return unknownBranch();
        String text = request.param("text");
        if (text == null || text.trim().isEmpty()) return error(400, "Напишите текст отзыва");
        String type = request.param("type") == null ? "" : request.param("type").toUpperCase(Locale.ROOT);
        if (!type.equals("POSITIVE") && !type.equals("NEGATIVE")) return error(400, "Неизвестный тип отзыва");
        int userId = request.intParam("user_id", 0);
        int id = nextFeedbackId++;

        Multipart.Part image = request.filePart("image");
        String imageName = null;
        if (image != null && image.body.length > 0) {
            imageName = id + extension(image.fileName, image.contentType);
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", customerName(userId));
        json.addProperty("text", text.trim());
        json.addProperty("type", type);
        json.addProperty("date", now());
        json.addProperty("image", imageName == null ? "" : url + "uploads/feedbacks/" + imageName);
        feedbacks.add(new Feedback(id, userId, branchId, text, type, imageName,
                imageName == null ? null : image.body, json));
        touch("feedbacks:" + branchId);

        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return fresh(null, nextStamp(), answer);
    }

    private JsonObject sendOrder(Request request) {
        OrderBuilder builder = orderBuilder(request);
        if (builder.error != null) return error(400, builder.error);
        Order order = placeOrder(builder, STATUS_NOT_PROCESSED, false);
        JsonObject answer = new JsonObject();
        answer.addProperty("order_id", order.id);
        answer.addProperty("number", order.number);
        return fresh(null, nextStamp(), answer);
    }

    private JsonObject sendWebOrder(Request request) {
        OrderBuilder builder = orderBuilder(request);
        if (builder.error != null) return error(400, builder.error);
        if (builder.payment == null || !builder.payment.has("web") || !builder.payment.get("web").getAsBoolean()) {
            return error(400, "Этот способ оплаты не принимается на сайте");
        }
        JsonObject urlBack = builder.payment.has("url_back") ? builder.payment.getAsJsonObject("url_back") : new JsonObject();
        Transaction transaction = new Transaction(nextTransactionId++, builder,
                string(urlBack, "success"), string(urlBack, "fail"));
        transactions.add(transaction);
        JsonObject answer = new JsonObject();
        answer.addProperty("transaction_id", transaction.id);
        return fresh(null, nextStamp(), answer);
    }

    private OrderBuilder orderBuilder(Request request) {
        JsonObject body = request.jsonBody();
        int userId = request.intParam("user_id", OrderBuilder.intOf(body, -1, "user_id"));
        int branchId = request.intParam("branch_id", OrderBuilder.intOf(body, -1, "branch_id"));
        int districtId = request.intParam("district_id", OrderBuilder.intOf(body, -1, "district_id"));
        if (!branchExists(branchId)) return OrderBuilder.failed("Филиал не найден");
        return new OrderBuilder(this, userId, branchId, districtId, body).build();
    }

    private Order placeOrder(OrderBuilder builder, String status, boolean web) {
        int id = nextOrderId++;
        String number = String.format(Locale.ROOT, "%d-%04d", builder.branchId, id);
        JsonObject json = builder.history(id, number, status, now());
        Order order = new Order(id, number, builder.userId, builder.branchId, builder.districtId, web,
                builder.body, json);
        order.status = status;
        orders.add(order);
        touch("orders", builder.userId, builder.branchId);
        notifyUser(builder.userId, builder.branchId, "Заказ №" + number + " принят",
                "Сумма заказа: " + formatCost(builder.branchId, json.getAsJsonObject("cart").get("total_cost").getAsDouble())
                        + ". Статус: " + statusText(status) + ".");
        return order;
    }

    // ---- pages: payment, uploaded images ----

    private void page(HttpExchange exchange, Request request) throws IOException {
        Matcher upload = UPLOAD_PATH.matcher(request.path);
        if (upload.matches()) {
            sendImage(exchange, upload.group(1));
            return;
        }
        String path = request.path;
        if (path.endsWith("/payments/pay")) {
            payment(exchange, request);
        } else if (path.endsWith("/payments/success")) {
            sendHtml(exchange, 200, html("Оплата прошла", "<p>Заказ оплачен. Спасибо!</p>"));
        } else if (path.endsWith("/payments/fail")) {
            sendHtml(exchange, 200, html("Оплата не прошла", "<p>Деньги не списаны. Попробуйте ещё раз.</p>"));
        } else if (PAYMENT_PAGE.matcher(path).matches()) {
            paymentPage(exchange, request);
        } else {
            sendHtml(exchange, 404, html("Страница не найдена", ""));
        }
    }

    /**
     * The payment page of a transaction: links to pay or to refuse; a finished transaction goes
     * straight to its outcome address.
     */
    private void paymentPage(HttpExchange exchange, Request request) throws IOException {
        Transaction transaction;
        synchronized (this) {
            transaction = transaction(request.intParam("transaction_id", 0));
        }
        if (transaction == null) {
            sendHtml(exchange, 404, html("Платёж не найден", "<p>Нет такого платежа.</p>"));
            return;
        }
        if (!Transaction.NEW.equals(transaction.state)) {
            redirect(exchange, outcomeUrl(transaction));
            return;
        }
        String pay = url + "payments/pay?transaction_id=" + transaction.id + "&result=";
        double total = transaction.order.total();
        sendHtml(exchange, 200, html("Оплата заказа",
                "<p>Сумма к оплате: <b>" + formatCost(transaction.order.branchId, total) + "</b></p>"
                        + "<p><a id=\"pay\" href=\"" + pay + "success\">Оплатить</a></p>"
                        + "<p><a id=\"cancel\" href=\"" + pay + "fail\">Отказаться от оплаты</a></p>"));
    }

    private void payment(HttpExchange exchange, Request request) throws IOException {
        Transaction transaction;
        synchronized (this) {
            transaction = transaction(request.intParam("transaction_id", 0));
            if (transaction != null && Transaction.NEW.equals(transaction.state)) {
                if ("success".equals(request.param("result"))) {
                    transaction.state = Transaction.PAID;
                    transaction.orderId = placeOrder(transaction.order, STATUS_CONFIRMED, true).id;
                } else {
                    transaction.state = Transaction.FAILED;
                }
            }
        }
        if (transaction == null) {
            sendHtml(exchange, 404, html("Платёж не найден", "<p>Нет такого платежа.</p>"));
        } else {
            redirect(exchange, outcomeUrl(transaction));
        }
    }

    private String outcomeUrl(Transaction transaction) {
        boolean paid = Transaction.PAID.equals(transaction.state);
        String back = paid ? transaction.successUrl : transaction.failUrl;
        if (back == null || back.isEmpty()) back = url + (paid ? "payments/success" : "payments/fail");
        return back + (back.contains("?") ? "&" : "?") + "transaction_id=" + transaction.id;
    }

    private void sendImage(HttpExchange exchange, String name) throws IOException {
        Feedback found = null;
        synchronized (this) {
            for (Feedback feedback : feedbacks) {
                if (name.equals(feedback.imageName)) found = feedback;
            }
        }
        if (found == null) {
            sendHtml(exchange, 404, html("Изображение не найдено", ""));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, found.image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(found.image);
        }
    }

    // ---- data helpers ----

    /**
     * A section of a branch; a branch with "inherit" takes the sections it lacks from that branch.
     */
    synchronized JsonElement section(int branchId, String name) {
        JsonObject branches = data.getAsJsonObject("branches");
        JsonObject branch = branches.getAsJsonObject(String.valueOf(branchId));
        for (int depth = 0; branch != null && depth < 10; depth++) {
            if (branch.has(name)) return branch.get(name);
            if (!branch.has("inherit")) return null;
            branch = branches.getAsJsonObject(branch.get("inherit").getAsString());
        }
        return null;
    }

    private JsonArray list(int branchId, String name) {
        JsonElement list = section(branchId, name);
        return list == null ? new JsonArray() : list.getAsJsonArray().deepCopy();
    }

    private boolean branchExists(int branchId) {
        return data.getAsJsonObject("branches").has(String.valueOf(branchId));
    }

    private JsonObject deliveryInfo(int branchId, int districtId) {
        JsonElement delivery = section(branchId, "delivery");
        if (delivery == null || !delivery.getAsJsonObject().has(String.valueOf(districtId))) return null;
        JsonObject info = delivery.getAsJsonObject().getAsJsonObject(String.valueOf(districtId)).deepCopy();
        JsonElement workTime = section(branchId, "work_time");
        info.add("work_time", workTime == null ? new JsonArray() : workTime.deepCopy());
        return info;
    }

    /**
     * The country the branch belongs to.
     */
    synchronized JsonObject country(int branchId) {
        for (JsonElement country : data.getAsJsonArray("countries")) {
            for (JsonElement city : country.getAsJsonObject().getAsJsonArray("cities")) {
                if (city.getAsJsonObject().get("id").getAsInt() == branchId) return country.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized String districtName(int branchId, int districtId) {
        for (JsonElement country : data.getAsJsonArray("countries")) {
            for (JsonElement city : country.getAsJsonObject().getAsJsonArray("cities")) {
                if (city.getAsJsonObject().get("id").getAsInt() != branchId) continue;
                for (JsonElement district : city.getAsJsonObject().getAsJsonArray("districts")) {
                    if (district.getAsJsonObject().get("id").getAsInt() == districtId) {
                        return district.getAsJsonObject().get("name").getAsString();
                    }
                }
            }
        }
        return null;
    }

    JsonObject delivery(int branchId, int districtId) {
        return deliveryInfo(branchId, districtId);
    }

    private static boolean hasChain(JsonArray countries, int chainId) {
        for (JsonElement country : countries) {
            for (JsonElement city : country.getAsJsonObject().getAsJsonArray("cities")) {
                if (city.getAsJsonObject().get("chain_id").getAsInt() == chainId) return true;
            }
        }
        return false;
    }

    private int maxId(String section) {
        int max = 0;
        for (Map.Entry<String, JsonElement> branch : data.getAsJsonObject("branches").entrySet()) {
            JsonElement list = branch.getValue().getAsJsonObject().get(section);
            if (list == null) continue;
            for (JsonElement item : list.getAsJsonArray()) {
                max = Math.max(max, item.getAsJsonObject().get("id").getAsInt());
            }
        }
        return max;
    }

    /**
     * "p" of the country's cost format is the price, "c" its currency.
     */
    String formatCost(int branchId, double cost) {
        JsonObject country = country(branchId);
        String format = country == null ? "p" : string(country, "cost_format");
        String currency = country == null ? "" : string(country, "currency");
        String price = cost == Math.rint(cost) ? String.valueOf((long) cost) : String.format(Locale.ROOT, "%.2f", cost);
        StringBuilder text = new StringBuilder();
        for (char c : (format == null || format.isEmpty() ? "p c" : format).toCharArray()) {
            if (c == 'p') text.append(price);
            else if (c == 'c') text.append(currency == null ? "" : currency);
            else text.append(c);
        }
        return text.toString().trim();
    }

    /**
     * The name the user gave in their latest order, or "Гость".
     */
    private String customerName(int userId) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.userId != userId) continue;
            String name = OrderBuilder.fieldValue(order.body, "name");
            if (name != null && !name.trim().isEmpty()) return name.trim();
        }
        return "Гость";
    }

    private void notifyUser(int userId, int branchId, String title, String text) {
        JsonObject json = new JsonObject();
        json.addProperty("id", nextNotificationId++);
        json.addProperty("title", title);
        json.addProperty("text", text);
        json.addProperty("date", now());
        userNotifications.add(new UserNotification(userId, branchId, json));
        touch("notifications", userId, branchId);
    }

    private static String statusText(String status) {
        switch (status) {
            case "wait_to_kitchen": return "ожидает отправки на кухню";
            case "in_kitchen": return "готовится";
            case "cooked": return "приготовлен";
            case "assembly": return "собирается";
            case "ready_to_transit": return "готов к отправке";
            case "in_transit": return "в пути";
            case "done": return "доставлен";
            case "confirmed": return "подтверждён";
            case "canceled": return "отменён";
            case "wait_remade": return "ожидает переделки";
            default: return "принят";
        }
    }

    private Transaction transaction(int id) {
        for (Transaction transaction : transactions) {
            if (transaction.id == id) return transaction;
        }
        return null;
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String extension(String fileName, String contentType) {
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0 && fileName.length() - dot <= 5) return fileName.substring(dot).toLowerCase(Locale.ROOT);
        }
        if (contentType != null && contentType.contains("png")) return ".png";
        return ".jpg";
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(Date.from(Instant.now()));
    }

    // ---- timestamps and envelopes ----

    private long nextStamp() {
        lastStamp = Math.max(Instant.now().toEpochMilli(), lastStamp + 1);
        return lastStamp;
    }

    private static String key(String resource, int userId, int branchId) {
        return resource + ":" + userId + ":" + branchId;
    }

    private void touch(String resource, int userId, int branchId) {
        touch(key(resource, userId, branchId));
        // The history asked without a branch covers every branch of the user.
        touch(key(resource, userId, -1));
    }

    private void touch(String key) {
        stamps.put(key, nextStamp());
    }

    /**
     * The last change of a resource: a change of the data, or of what the app sent to it.
     */
    private long modified(String key) {
        Long stamp = stamps.get(key);
        return stamp == null ? dataStamp : Math.max(dataStamp, stamp);
    }

    /**
     * The envelope with data, or {"cache": true} when the app's copy (its timestamp) is as new.
     */
    private JsonObject fresh(Request request, long modified, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", false);
        answer.addProperty("error_code", 0);
        Long timestamp = request == null ? null : request.longParam("timestamp");
        if (timestamp != null && timestamp >= modified) {
            answer.addProperty("cache", true);
            answer.addProperty("timestamp", timestamp);
            return answer;
        }
        answer.addProperty("cache", false);
        answer.addProperty("timestamp", modified);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", true);
        answer.addProperty("error_code", code);
        answer.addProperty("error_message", message);
        answer.addProperty("cache", false);
        answer.addProperty("timestamp", 0);
        return answer;
    }

    private static JsonObject unknownBranch() {
        return error(404, "Филиал не найден");
    }

    private void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendHtml(HttpExchange exchange, int code, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        byte[] bytes = html("Переход", "<p><a href=\"" + location + "\">Продолжить</a></p>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Location", location);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(302, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html lang=\"ru\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    // ---- kept state ----

    public static final class Registration {
        public final int userId;
        public final String zone;
        public final int chainId;
        public final int branchId;
        public final int appVersion;
        /**
         * The push token sent with the registration, if any.
         */
        public final String token;

        Registration(int userId, String zone, int chainId, int branchId, int appVersion, String token) {
            this.userId = userId;
            this.zone = zone;
            this.chainId = chainId;
            this.branchId = branchId;
            this.appVersion = appVersion;
            this.token = token;
        }

        @Override
        public String toString() {
            return "Registration{user " + userId + ", zone " + zone + ", chain " + chainId + ", branch " + branchId
                    + ", version " + appVersion + "}";
        }
    }

    public static final class PushToken {
        public final int userId;
        public final int branchId;
        public final String token;

        PushToken(int userId, int branchId, String token) {
            this.userId = userId;
            this.branchId = branchId;
            this.token = token;
        }

        @Override
        public String toString() {
            return "PushToken{user " + userId + ", branch " + branchId + ", " + token + "}";
        }
    }

    public static final class Order {
        public final int id;
        public final String number;
        public final int userId;
        public final int branchId;
        public final int districtId;
        /**
         * Paid online through a transaction.
         */
        public final boolean web;
        /**
         * The order JSON as the app sent it.
         */
        public final JsonObject body;
        /**
         * The order as the history serves it (the app's dto Order).
         */
        final JsonObject json;
        volatile String status;

        Order(int id, String number, int userId, int branchId, int districtId, boolean web, JsonObject body, JsonObject json) {
            this.id = id;
            this.number = number;
            this.userId = userId;
            this.branchId = branchId;
            this.districtId = districtId;
            this.web = web;
            this.body = body;
            this.json = json;
        }

        public String status() {
            return status;
        }

        public JsonObject history() {
            return json.deepCopy();
        }

        public double totalCost() {
            return json.getAsJsonObject("cart").get("total_cost").getAsDouble();
        }

        @Override
        public String toString() {
            return "Order{" + id + ", user " + userId + ", branch " + branchId + ", " + status + ", " + json + "}";
        }
    }

    public static final class Feedback {
        public final int id;
        public final int userId;
        public final int branchId;
        public final String text;
        /**
         * "POSITIVE" or "NEGATIVE" (FeedBackType).
         */
        public final String type;
        /**
         * Name of the uploaded photo, or null.
         */
        public final String imageName;
        public final byte[] image;
        final JsonObject json;

        Feedback(int id, int userId, int branchId, String text, String type, String imageName, byte[] image, JsonObject json) {
            this.id = id;
            this.userId = userId;
            this.branchId = branchId;
            this.text = text;
            this.type = type;
            this.imageName = imageName;
            this.image = image;
            this.json = json;
        }

        @Override
        public String toString() {
            return "Feedback{" + id + ", user " + userId + ", " + type + ", \"" + text + "\", image " + imageName + "}";
        }
    }

    public static final class Transaction {
        static final String NEW = "new";
        static final String PAID = "paid";
        static final String FAILED = "failed";

        public final int id;
        final OrderBuilder order;
        public final String successUrl;
        public final String failUrl;
        volatile String state = NEW;
        /**
         * The order made once the payment succeeded, else 0.
         */
        volatile int orderId;

        Transaction(int id, OrderBuilder order, String successUrl, String failUrl) {
            this.id = id;
            this.order = order;
            this.successUrl = successUrl;
            this.failUrl = failUrl;
        }

        /**
         * "new", "paid" or "failed".
         */
        public String state() {
            return state;
        }

        public int orderId() {
            return orderId;
        }

        public JsonObject body() {
            return order.body;
        }

        public int userId() {
            return order.userId;
        }

        @Override
        public String toString() {
            return "Transaction{" + id + ", " + state + ", order " + orderId + "}";
        }
    }

    private static final class UserNotification {
        final int userId;
        final int branchId;
        final JsonObject json;

        UserNotification(int userId, int branchId, JsonObject json) {
            this.userId = userId;
            this.branchId = branchId;
            this.json = json;
        }
    }

    private static final class Failure {
        final int code;
        final String message;

        Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Keeps the state readable in a debugger or a failing test message.
     */
    @Override
    public synchronized String toString() {
        return "BackendServer{" + url + ", " + registrations.size() + " registrations, " + orders.size() + " orders, "
                + feedbacks.size() + " feedbacks, " + transactions.size() + " transactions}";
    }

    static List<JsonObject> objects(JsonElement array) {
        if (array == null || !array.isJsonArray()) return Collections.emptyList();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array.getAsJsonArray()) {
            if (element.isJsonObject()) list.add(element.getAsJsonObject());
        }
        return list;
    }
}
