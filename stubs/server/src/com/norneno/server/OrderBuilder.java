package com.norneno.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads an order the app sent (the JSON OrderManager builds) against the branch's menu and
 * regional settings, checks it, and prices it the way the history shows it: food lines with their
 * modifiers, the discount, the delivery cost and the total.
 */
final class OrderBuilder {

    final int userId;
    final int branchId;
    final int districtId;
    final JsonObject body;
    String error;
    JsonObject payment;
    boolean pickup;
    JsonObject pickupAddress;
    private final BackendServer server;
    private final List<Line> lines = new ArrayList<>();
    private double foodsSum;
    private double discount;
    private double deliveryCost;

    private static final class Line {
        JsonObject food;
        JsonObject parameter;
        boolean inPrice;
        boolean inDiscount;
        int count;
        /**
         * Modifier id to units, for one unit of the food.
         */
        final Map<Integer, Integer> modifiers = new TreeMap<>();
        final Map<Integer, JsonObject> modifierData = new LinkedHashMap<>();

        double unitCost() {
            double cost = parameter.get("cost").getAsDouble();
            for (Map.Entry<Integer, Integer> modifier : modifiers.entrySet()) {
                cost += modifierData.get(modifier.getKey()).get("cost").getAsDouble() * modifier.getValue();
            }
            return cost;
        }
    }

    OrderBuilder(BackendServer server, int userId, int branchId, int districtId, JsonObject body) {
        this.server = server;
        this.userId = userId;
        this.branchId = branchId;
        this.districtId = districtId;
        this.body = body;
    }

    static OrderBuilder failed(String error) {
        OrderBuilder builder = new OrderBuilder(null, 0, -1, -1, new JsonObject());
        builder.error = error;
        return builder;
    }

    OrderBuilder build() {
        JsonObject menu = server.section(branchId, "menu").getAsJsonObject();
        JsonObject settings = server.section(branchId, "regional_settings").getAsJsonObject();

        payment = findById(BackendServer.objects(settings.get("payments")), paymentId());
        if (payment == null) return fail("Выберите способ оплаты");

        pickupAddress = findById(BackendServer.objects(server.section(branchId, "pickup_addresses")), pickupAddressId());
        pickup = bool(body, "is_pickup") || bool(body, "pickup") || pickupAddress != null;
        if (pickup && pickupAddress == null) return fail("Выберите адрес самовывоза");
        JsonObject delivery = server.delivery(branchId, districtId);
        if (!pickup && delivery == null) return fail("Доставка в этот район не выполняется");

        for (JsonObject item : items()) {
            String problem = addLine(menu, item);
            if (problem != null) return fail(problem);
        }
        if (lines.isEmpty()) return fail("В заказе нет ни одной позиции");

        JsonObject discountSettings = settings.getAsJsonObject("discount");
        double percent = discountSettings == null ? 0 : number(discountSettings, "percent")
                + (pickup ? number(discountSettings, "pickup_percent") : 0);
        double discountBase = 0;
        double inPriceSum = 0;
        double inPriceDiscountBase = 0;
        for (Line line : lines) {
            double cost = line.unitCost() * line.count;
            foodsSum += cost;
            if (line.inDiscount) discountBase += cost;
            if (line.inPrice) inPriceSum += cost;
            if (line.inPrice && line.inDiscount) inPriceDiscountBase += cost;
        }
        // As the app counts: the discount rounded to hundredths, the minimum order and the
        // free-delivery sum over the foods that count towards the price, after their discount.
        discount = discountOf(discountBase, percent);
        double clearSum = inPriceSum - discountOf(inPriceDiscountBase, percent);

        double minSum = pickup
                ? number(settings.getAsJsonObject("pickup"), "min_sum")
                : number(delivery, "min_sum");
        if (clearSum + 0.005 < minSum) {
            return fail("Минимальная сумма заказа — " + server.formatCost(branchId, minSum));
        }
        if (!pickup) {
            double freeFrom = number(delivery, "min_sum_free_delivery");
            boolean free = freeFrom > 0 && clearSum >= freeFrom;
            deliveryCost = free ? 0 : number(delivery, "delivery_cost");
        }
        return this;
    }

    double total() {
        return round(foodsSum - discount + deliveryCost);
    }

    /**
     * The order as the app's history dto reads it.
     */
    JsonObject history(int id, String number, String status, String date) {
        JsonArray items = new JsonArray();
        for (Line line : lines) {
            JsonObject item = new JsonObject();
            item.addProperty("id", line.parameter.get("id").getAsInt());
            String name = line.food.get("name").getAsString();
            if (line.food.getAsJsonArray("parameters").size() > 1) {
                name += " (" + line.parameter.get("description").getAsString() + ")";
            }
            item.addProperty("name", name);
            item.addProperty("count", line.count);
            item.addProperty("cost", line.parameter.get("cost").getAsDouble());
            JsonArray modifiers = new JsonArray();
            for (Map.Entry<Integer, Integer> modifier : line.modifiers.entrySet()) {
                JsonObject data = line.modifierData.get(modifier.getKey());
                JsonObject json = new JsonObject();
                json.addProperty("id", modifier.getKey());
                json.addProperty("name", data.get("name").getAsString());
                json.addProperty("cost", data.get("cost").getAsDouble());
                // Per unit, as the app chose them: a repeated order gives each unit these counts.
                json.addProperty("count", modifier.getValue());
                modifiers.add(json);
            }
            item.add("modifiers", modifiers);
            items.add(item);
        }
        JsonObject cart = new JsonObject();
        cart.add("items", items);
        cart.addProperty("delivery_cost", deliveryCost);
        cart.addProperty("discount", discount);
        cart.addProperty("total_cost", total());

        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("number", number);
        order.addProperty("date", date);
        order.addProperty("status", status);
        order.addProperty("address", address());
        order.addProperty("payment", payment.get("name").getAsString());
        order.addProperty("is_pickup", pickup);
        order.add("cart", cart);
        return order;
    }

    private String address() {
        if (pickup) {
            String name = BackendServer.string(pickupAddress, "name");
            String address = BackendServer.string(pickupAddress, "address");
            return name == null || name.isEmpty() ? address : name + ", " + address;
        }
        List<String> parts = new ArrayList<>();
        String district = server.districtName(branchId, districtId);
        if (district != null) parts.add(district);
        addPart(parts, "", fieldValue(body, "street"));
        addPart(parts, "д. ", fieldValue(body, "home"));
        addPart(parts, "корп. ", fieldValue(body, "housing"));
        addPart(parts, "подъезд ", fieldValue(body, "entrance"));
        addPart(parts, "этаж ", fieldValue(body, "floor"));
        addPart(parts, "кв. ", fieldValue(body, "apartment"));
        return String.join(", ", parts);
    }

    private static void addPart(List<String> parts, String prefix, String value) {
        if (value != null && !value.trim().isEmpty()) parts.add(prefix + value.trim());
    }

    // ---- reading the app's order ----

    private String addLine(JsonObject menu, JsonObject item) {
        int parameterId = intOf(item, -1, "parameter_id", "food_parameter_id", "param_id", "id");
        JsonObject food = null;
        JsonObject parameter = null;
        for (JsonObject candidate : BackendServer.objects(menu.get("items"))) {
            for (JsonObject candidateParameter : BackendServer.objects(candidate.get("parameters"))) {
                if (candidateParameter.get("id").getAsInt() == parameterId) {
                    food = candidate;
                    parameter = candidateParameter;
                }
            }
        }
        if (parameter == null) return "Позиции меню " + parameterId + " больше нет";
        int count = intOf(item, 1, "count", "quantity");
        if (count <= 0) return null;

        Line line = new Line();
        line.food = food;
        line.parameter = parameter;
        line.count = count;
        JsonObject category = findById(BackendServer.objects(menu.get("categories")), food.get("category_id").getAsInt());
        line.inPrice = category == null || !category.has("in_price") || category.get("in_price").getAsBoolean();
        line.inDiscount = category == null || !category.has("in_discounts") || category.get("in_discounts").getAsBoolean();

        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement groupId : parameter.getAsJsonArray("modifier_group_ids")) {
            JsonObject group = findById(BackendServer.objects(menu.get("groups_modifiers")), groupId.getAsInt());
            if (group != null) groups.add(group);
        }
        List<JsonObject> chosen = new ArrayList<>();
        collectModifiers(item.get("modifiers"), chosen);
        collectModifiers(item.get("groups_modifiers"), chosen);
        for (JsonObject modifier : chosen) {
            int modifierId = intOf(modifier, -1, "modifier_id", "id");
            int units = intOf(modifier, 1, "count", "quantity");
            if (units <= 0) continue;
            JsonObject data = null;
            for (JsonObject group : groups) {
                JsonObject found = findById(BackendServer.objects(group.get("modifiers")), modifierId);
                if (found != null) data = found;
            }
            if (data == null) return "Модификатор " + modifierId + " недоступен для «" + food.get("name").getAsString() + "»";
            line.modifiers.merge(modifierId, units, Integer::sum);
            line.modifierData.put(modifierId, data);
        }
        for (JsonObject group : groups) {
            if (!group.has("required") || !group.get("required").getAsBoolean()) continue;
            boolean taken = false;
            for (JsonObject modifier : BackendServer.objects(group.get("modifiers"))) {
                taken |= line.modifiers.containsKey(modifier.get("id").getAsInt());
            }
            if (!taken) {
                return "Для «" + food.get("name").getAsString() + "» нужно выбрать: " + group.get("name").getAsString();
            }
        }

        // Units with the same parameter and modifiers make one line.
        for (Line existing : lines) {
            if (existing.parameter == line.parameter && existing.modifiers.equals(line.modifiers)) {
                existing.count += line.count;
                return null;
            }
        }
        lines.add(line);
        return null;
    }

    /**
     * Modifiers may come flat ({id, count}) or grouped ({id, modifiers: [...]}).
     */
    private static void collectModifiers(JsonElement element, List<JsonObject> into) {
        for (JsonObject modifier : BackendServer.objects(element)) {
            if (modifier.has("modifiers") && modifier.get("modifiers").isJsonArray()) {
                collectModifiers(modifier.get("modifiers"), into);
            } else {
                into.add(modifier);
            }
        }
    }

    private List<JsonObject> items() {
        for (String name : new String[]{"items", "foods", "basket", "cart"}) {
            JsonElement element = body.get(name);
            if (element != null && element.isJsonObject()) element = element.getAsJsonObject().get("items");
            if (element != null && element.isJsonArray()) return BackendServer.objects(element);
        }
        return new ArrayList<>();
    }

    private int paymentId() {
        JsonElement payment = body.get("payment");
        if (payment != null && payment.isJsonObject()) return intOf(payment.getAsJsonObject(), -1, "id");
        return intOf(body, -1, "payment_id", "payment");
    }

    private int pickupAddressId() {
        JsonElement address = body.get("pickup_address");
        if (address != null && address.isJsonObject()) return intOf(address.getAsJsonObject(), -1, "id");
        return intOf(body, -1, "pickup_address_id", "pickup_address");
    }

    /**
     * A checkout field by its TextData name: from "fields" (an object, or a list of {name, value}),
     * or from the top level of the order.
     */
    static String fieldValue(JsonObject body, String name) {
        JsonElement fields = body.get("fields");
        if (fields != null && fields.isJsonObject()) {
            String value = BackendServer.string(fields.getAsJsonObject(), name);
            if (value != null) return value;
        }
        for (JsonObject field : BackendServer.objects(fields)) {
            if (name.equalsIgnoreCase(BackendServer.string(field, "name"))) {
                for (String key : new String[]{"value", "text"}) {
                    String value = BackendServer.string(field, key);
                    if (value != null) return value;
                }
            }
        }
        JsonElement value = body.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private OrderBuilder fail(String message) {
        error = message;
        return this;
    }

    static int intOf(JsonObject object, int fallback, String... names) {
        for (String name : names) {
            JsonElement value = object.get(name);
            if (value == null || !value.isJsonPrimitive()) continue;
            try {
                return (int) value.getAsDouble();
            } catch (NumberFormatException e) {
                // not a number: try the next name
            }
        }
        return fallback;
    }

    private static boolean bool(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() && value.getAsBoolean();
    }

    private static double number(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    private static JsonObject findById(List<JsonObject> list, int id) {
        for (JsonObject item : list) {
            if (item.has("id") && item.get("id").getAsInt() == id) return item;
        }
        return null;
    }

    private static double discountOf(double sum, double percent) {
        return Math.round(sum * percent) / 100.0;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
