package com.norneno.data.ws.network

import com.google.gson.JsonObject
import com.norneno.BuildConfig
import com.norneno.data.ws.response.CheckVersionAppResponse
import com.norneno.data.ws.response.FeedBackResponse
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.data.ws.response.NotificationResponse
import com.norneno.data.ws.response.OrderHistoryResponse
import com.norneno.data.ws.response.PickupAddressesResponse
import com.norneno.data.ws.response.SalesResponse
import com.norneno.data.ws.response.SendFeedBackResponse
import com.norneno.data.ws.response.SendOrderResponse
import com.norneno.data.ws.response.SendStaticResponse
import com.norneno.data.ws.response.SendWebOrderResponse
import com.norneno.data.ws.response.SettingsResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The backend, relative to [NetworkUtility.mainUrl]. Every answer is a
 * [com.norneno.data.ws.response.BaseResponse] JSON envelope: `{"error": bool, "error_code": int,
 * "error_message": str, "cache": bool, "timestamp": long, "data": {...}}`; the field names inside
 * `data` are the `@SerializedName`s of the response and dto classes, dates are
 * "yyyy-MM-dd HH:mm:ss", enums their constant names.
 *
 * `timestamp` (query) is the timestamp of the app's cached copy and is left out when there is
 * none. When the data has not changed since then the answer is `{"cache": true}` without data;
 * otherwise it carries the current `timestamp` and the data.
 *
 * - GET  api/locations?timestamp&chain_id → LocationsResponse
 * - GET  api/version?timestamp&branch_id&version_code → CheckVersionAppResponse
 * - GET  api/settings?timestamp&branch_id → SettingsResponse
 * - GET  api/menu?timestamp&branch_id&district_id → FoodItemsResponse
 * - GET  api/sales?timestamp&branch_id → SalesResponse
 * - GET  api/pickup-addresses?timestamp&branch_id → PickupAddressesResponse
 * - GET  api/orders?timestamp&branch_id&user_id&last_id&limit → OrderHistoryResponse
 * - GET  api/feedbacks?timestamp&branch_id&last_id&limit → FeedBackResponse
 * - GET  api/notifications?timestamp&branch_id&user_id&last_id&limit → NotificationResponse
 * - POST api/applications (form: zone, chain_id, branch_id, user_id, push_token, app_version)
 *   → SendStaticResponse with the user id (a new one when user_id is 0)
 * - POST api/feedbacks (form: branch_id, user_id, text, type) → SendFeedBackResponse
 * - POST api/feedbacks/image (multipart: branch_id, user_id, text, type, file part image)
 *   → SendFeedBackResponse
 * - POST api/orders?branch_id&district_id&user_id (JSON body: the order) → SendOrderResponse
 * - POST api/orders/web?branch_id&district_id&user_id (JSON body: the order)
 *   → SendWebOrderResponse with the transaction id of the payment page
 *
 * Paging: `last_id` is the id of the last item the app holds (left out for the first page); the
 * answer holds up to `limit` items older than it, newest first.
 */
interface NorneNoApi {

    @GET("api/locations")
    fun getLocations(
        @Query("timestamp") timestamp: Long?,
        @Query("chain_id") chainId: Int = BuildConfig.chain_id.toInt()
    ): Call<LocationsResponse>

    @GET("api/version")
    fun checkVersionApp(
        @Query("timestamp") timestamp: Long?,
        @Query("branch_id") branchId: Int,
        @Query("version_code") versionCode: Int
    ): Call<CheckVersionAppResponse>

    @GET("api/settings")
    fun getSettings(
        @Query("timestamp") timestamp: Long?,
        @Query("branch_id") branchId: Int
    ): Call<SettingsResponse>

    @GET("api/menu")
    fun getBranchData(
        @Query("timestamp") timestamp: Long?,
        @Query("branch_id") branchId: Int,
        @Query("district_id") districtId: Int
    ): Call<FoodItemsResponse>

    @GET("api/sales")
    fun getSales(
        @Query("timestamp") timestamp: Long?,
        @Query("branch_id") branchId: Int
    ): Call<SalesResponse>

    @GET("api/pickup-addresses")
    fun getPickupAddresses(
        @Query("timestamp") timestamp: Long?,
        @Query("branch_id") branchId: Int
    ): Call<PickupAddressesResponse>

    @GET("api/orders")
    fun getOrderHistory(
        @Query("timestamp") timestamp: Long?,
        @Query("branch_id") branchId: Int,
        @Query("user_id") userId: Int,
        @Query("last_id") lastId: Int?,
        @Query("limit") limit: Int
    ): Call<OrderHistoryResponse>

    @GET("api/feedbacks")
    fun getFeedBacks(
        @Query("timestamp") timestamp: Long?,
        @Query("branch_id") branchId: Int,
        @Query("last_id") lastId: Int?,
        @Query("limit") limit: Int
    ): Call<FeedBackResponse>

    @GET("api/notifications")
    fun getNotifications(
        @Query("timestamp") timestamp: Long?,
        @Query("branch_id") branchId: Int,
        @Query("user_id") userId: Int,
        @Query("last_id") lastId: Int?,
        @Query("limit") limit: Int
    ): Call<NotificationResponse>

    @FormUrlEncoded
    @POST("api/applications")
    fun registerApplication(
        @Field("zone") zone: String,
        @Field("chain_id") chainId: Int,
        @Field("branch_id") branchId: Int,
        @Field("user_id") userId: Int,
        @Field("push_token") pushToken: String,
        @Field("app_version") appVersion: Int
    ): Call<SendStaticResponse>

    /**
     * type is a FeedBackType name.
     */
    @FormUrlEncoded
    @POST("api/feedbacks")
    fun sendFeedBack(
        @Field("branch_id") branchId: Int,
        @Field("user_id") userId: Int,
        @Field("text") text: String,
        @Field("type") type: String
    ): Call<SendFeedBackResponse>

    /**
     * The photo is the file part "image"; text and type are plain-text parts.
     */
    @Multipart
    @POST("api/feedbacks/image")
    fun sendFeedBackWithImage(
        @Part("branch_id") branchId: Int,
        @Part("user_id") userId: Int,
        @Part("text") text: RequestBody,
        @Part("type") type: RequestBody,
        @Part image: MultipartBody.Part
    ): Call<SendFeedBackResponse>

    @POST("api/orders")
    fun sendOrder(
        @Query("branch_id") branchId: Int,
        @Query("district_id") districtId: Int,
        @Query("user_id") userId: Int,
        @Body order: JsonObject
    ): Call<SendOrderResponse>

    @POST("api/orders/web")
    fun sendWebOrder(
        @Query("branch_id") branchId: Int,
        @Query("district_id") districtId: Int,
        @Query("user_id") userId: Int,
        @Body order: JsonObject
    ): Call<SendWebOrderResponse>
}
