package com.norneno.domain

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.presentation.feature.main.mapper.MenuFoodMapper
import com.norneno.presentation.feature.menu.manager.UniqueParametersManager
import com.norneno.server.BackendServer
import java.nio.file.Files
import java.nio.file.Paths

/**
 * Branch 101 (Кимры) of the backend's data file, read as the app reads its answers.
 */
object MenuFixture {

    private val gson = Gson()

    private val branches: JsonObject by lazy {
        JsonParser.parseString(Files.readString(Paths.get(BackendServer.DATA_FILE))).asJsonObject
                .getAsJsonObject("branches")
    }

    val branch: JsonObject get() = branches.getAsJsonObject("101")

    /**
     * The menu answer, indexed in the server's order as GetFoodItemsCommand leaves it.
     */
    fun response(): FoodItemsResponse = FoodItemsResponse().apply {
        data = gson.fromJson(branch.get("menu"), FoodItemsResponse.Data::class.java)
        data!!.categoryFoods!!.forEachIndexed { index, category -> category.index = index }
        data!!.items!!.forEachIndexed { index, food -> food.index = index }
    }

    /**
     * The foods after MenuFoodMapper (modifier groups on each parameter, category flags), by name.
     */
    fun foods(basket: Basket = Basket()): Map<String, Food> {
        val response = response()
        MenuFoodMapper.map(response, basket)
        return response.items!!.associateBy { it.name }
    }

    fun regionalSettings(): RegionalSettings = gson.fromJson(branch.get("regional_settings"), RegionalSettings::class.java)

    fun deliveryInfo(districtId: Int): DeliveryInfo =
            gson.fromJson(branch.getAsJsonObject("delivery").get(districtId.toString()), DeliveryInfo::class.java)

    fun workTime(branchId: Int): List<WorkTime> = workTime(branches.getAsJsonObject(branchId.toString()).get("work_time").toString())

    fun workTime(json: String): List<WorkTime> = gson.fromJson(json, object : TypeToken<List<WorkTime>>() {}.type)

    /**
     * One more unit of the food's chosen parameter, as the + of a food row adds it, with the named
     * modifiers taken once each.
     */
    fun addUnit(food: Food, vararg modifiers: String): Food {
        UniqueParametersManager.incParameter(food)
        val groups = food.uniqueParameters.last().categoryModifiers.orEmpty()
        for (name in modifiers) groups.flatMap { it.modifiers.orEmpty() }.first { it.name == name }.count++
        return food
    }
}
