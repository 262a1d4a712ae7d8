/*
 * Fetches the menu for the stored branch and district. Only a response that is neither an error
 * nor marked as cached is then processed. Processing numbers categories and items in server order
 * and turns each item's relative image name into a full URL. It also links each food to its label
 * and stores the delivery info and regional settings through the settings DAO.
 */
package com.norneno.domain.command

import android.content.Context
import android.util.SparseArray

import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.domain.exception.EmptyFoodException
import com.norneno.domain.managers.ImageUrlManager

import java.io.IOException

import javax.inject.Inject

class GetFoodItemsCommand @Inject
constructor(context: Context, private val settingsDao: SettingsDao) : AbsCommand<FoodItemsResponse>(FoodItemsResponse::class.java, context) {

    // Both ids go into the key, so each branch and district pair has its own key, e.g. branch 3
    // and district 7 give "getBranchId=3 districtId=7".
    override val cacheKey: String
        get() = "getBranchId=" + branchId + " districtId=" + districtId

    @Throws(IOException::class)
    override fun execute(): FoodItemsResponse {
        val api = createServiceForMainUrl()
        // body() is null when the Retrofit call is unsuccessful, and the !! then throws a
        // NullPointerException.
        val foodItemsResponse = api.getBranchData(timestampValue, branchId, districtId).execute().body()!!
        if (!foodItemsResponse.isError && !foodItemsResponse.isCache) {
            processFoodResponse(foodItemsResponse)
        }
        return foodItemsResponse
    }

    private fun processFoodResponse(foodItemsResponse: FoodItemsResponse) {

        val categories = foodItemsResponse.categories

        if (categories != null) {
            for (i in categories.indices) {
                categories[i].index = i

            }
        }

        // Without an items list the command throws and nothing is saved, though categories already
        // carry their indexes.
        val items = foodItemsResponse.items ?: throw EmptyFoodException()

        val baseFoodsUrl = ImageUrlManager.getFullFoodImgUrl(context)

        for (i in items.indices) {
            val item = items[i]
            item.index = i
            item.image = ImageUrlManager.normalizeUrl(baseFoodsUrl, item.image)
        }

        updateLabels(foodItemsResponse.labels, items)
        // Delivery info is saved before the !! on regionalSettings, so a missing regionalSettings
        // still leaves delivery info stored.
        settingsDao.saveDeliveryInfo(foodItemsResponse.deliveryInfo!!)
        settingsDao.saveRegionalSettings(foodItemsResponse.regionalSettings!!)
        foodItemsResponse.regionalSettings?.info?.mode?.let { SharedPrefUtil.saveActivityType(context, it) }
    }

    private fun updateLabels(labels: List<Label>?, foods: List<Food>) {
        if (labels != null) {
            // Labels are keyed by id, so with duplicate ids the last label wins, and a food whose
            // labelId matches none gets a null label.
            val listLabels = SparseArray<Label>()
            for (label in labels) {
                listLabels.put(label.id, label)
            }

            for (food in foods) {
                food.label = listLabels.get(food.labelId)
            }

        }
    }
}
