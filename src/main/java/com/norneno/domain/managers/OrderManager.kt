package com.norneno.domain.managers

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.norneno.data.SharedPrefUtil
import com.norneno.data.dto.ActivityType
import com.norneno.data.dto.CartItem
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.ws.network.NetworkUtility
import com.norneno.domain.Basket
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName
import com.norneno.presentation.feature.personalinfo.view.PersonalTextFieldView
import java.util.Calendar
import java.util.Locale

/**
 * Builds the order that SendOrderCommand and SendWebOrderCommand send:
 *
 * `{"fields": {"name": "Anna", "phone": "+7 (912) 345-67-89", ...}, "payment_id": 1,
 * "payment": "Наличными", "is_pickup": false, "pickup_address_id": 3,
 * "pickup_address": "Центр, ул. Ленина, 1", "pre_order_time": "2024-03-05 14:05:00" or null,
 * "discount_percent": 5.0, "items": [{"id": 12, "name": "Пицца (30 см)", "count": 2, "cost": 450.0,
 * "modifiers": [{"id": 4, "name": "Сыр", "cost": 50.0, "count": 1}]}]}`
 *
 * Field names are the lower-case TextDataModelName; "change" is sent only for cash. The pickup
 * address keys are present only for pickup. Items follow the history CartOrderItem: units of one
 * parameter with the same modifiers are one item, cost is the parameter's price of one unit.
 */
class OrderManager(private val basket: Basket, private val regionalSettings: RegionalSettings) {

    private val discountManager = DiscountManager(regionalSettings)

    fun getOrder(context: Context,
                 values: Map<TextDataModelName, PersonalTextFieldView>,
                 pickupAddress: PickupAddress?,
                 payment: Payment,
                 preOrderTime: Calendar?): JsonObject {
        val isPickup = pickupAddress != null || SharedPrefUtil.getActivityType(context) == ActivityType.PICKUP
        val order = JsonObject()
        order.add("fields", getFields(values, payment))
        order.addProperty("payment_id", payment.id)
        order.addProperty("payment", payment.name)
        order.addProperty("is_pickup", isPickup)
        if (pickupAddress != null) {
            order.addProperty("pickup_address_id", pickupAddress.id)
            order.addProperty("pickup_address", pickupAddress.showingPickupAddress)
        }
        order.add("pre_order_time",
                if (preOrderTime == null) JsonNull.INSTANCE else NetworkUtility.defaultGson.toJsonTree(preOrderTime.time))
        order.addProperty("discount_percent", discountManager.getDiscountPercent(isPickup))
        order.add("items", getItems(basket.items))
        return order
    }

    private fun getFields(values: Map<TextDataModelName, PersonalTextFieldView>, payment: Payment): JsonObject {
        val fields = JsonObject()
        for ((name, view) in values) {
            if (name == TextDataModelName.CHANGE && !payment.isCash) continue
            val value = view.textValue
            if (value.isNotEmpty()) {
                fields.addProperty(name.name.lowercase(Locale.US), value)
            }
        }
        return fields
    }

    private fun getItems(cartItems: List<CartItem>): JsonArray {
        val items = JsonArray()
        for (cartItem in cartItems) {
            cartItem.uniqueParameters
                    .groupBy { getChosenModifiers(it) }
                    .forEach { (modifiers, units) ->
                        val item = JsonObject()
                        item.addProperty("id", cartItem.foodParameterId)
                        item.addProperty("name", cartItem.food.name)
                        item.addProperty("count", units.size)
                        item.addProperty("cost", cartItem.foodParameter.cost)
                        item.add("modifiers", modifiers)
                        items.add(item)
                    }
        }
        return items
    }

    /**
     * JsonArray compares by content, so units with the same modifiers group together.
     */
    private fun getChosenModifiers(parameter: FoodParameter): JsonArray {
        val modifiers = JsonArray()
        parameter.categoryModifiers.orEmpty()
                .flatMap { it.modifiers.orEmpty() }
                .filter { it.count > 0 }
                .forEach { modifier ->
                    val item = JsonObject()
                    item.addProperty("id", modifier.id)
                    item.addProperty("name", modifier.name)
                    item.addProperty("cost", modifier.cost)
                    item.addProperty("count", modifier.count)
                    modifiers.add(item)
                }
        return modifiers
    }
}
