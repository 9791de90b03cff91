/*
 * Declares the app's HTTP endpoints as a Retrofit interface, where each method maps to one
 * relative path under the base URL of the Retrofit instance and Retrofit generates the
 * implementation at runtime. Most writes are form-encoded POSTs whose @Field arguments become form
 * keys, most reads are GETs with @Query parameters, and a few POSTs carry JSON bodies serialized
 * by the configured converter. Calling a method only builds a Call; nothing reaches the network
 * until it is executed or enqueued, and a Call runs once unless cloned. All but three responses
 * are typed as Object, so interpretation is left to the converter and the caller. Several paths
 * are shared by more than one method, and those methods differ only in the fields they send.
 */
package com.lannedor.billpay.data.retrofit;

import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.UserProfile;
import com.lannedor.billpay.models.ConfirmCartableRequest;
import com.lannedor.billpay.models.FactorItemRequest;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.models.NewFactorRequest;
import com.lannedor.billpay.models.NewVersion;
import com.lannedor.billpay.models.OnlinePaymentResponse;
import com.lannedor.billpay.view.activity.sabzpardazActivities.VerificationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds this interface through a proxy, so each method needs exactly one HTTP method
 * annotation and an annotation on every parameter, or Retrofit rejects the method when it is first
 * invoked.
 */
public interface ApiService {

    /**
     * The fixed mobile and device_id keys are joined by whatever pairs the map holds. A null key
     * or value in the map throws when the request is built, while a null mobile or device id is
     * just left out of the form.
     */
    @POST("api/v1/register_request")
    @FormUrlEncoded
    Call<Object> register(@Field("mobile") String mobile, @Field("device_id") String deviceID, @FieldMap Map<String, String> fields);

    /**
     * The register type enum is written with its toString result, and the call repeats the mobile
     * and device_id keys that register sends, adding activation_code.
     */
    @POST("api/v1/register_verification")
    @FormUrlEncoded
    Call<Object> registerVerification(@Field("mobile") String mobile, @Field("device_id") String deviceId, @Field("activation_code") String activationCode, @Field("register_type") VerificationActivity.RegisterType type, @FieldMap Map<String, String> fields);


    /**
     * Declared with Void, so any response body is discarded and only the status reaches the
     * caller; a null name produces a form with no fields.
     */
    @POST("api/v1/update_user")
    @FormUrlEncoded
    Call<Void> updateUser(@Field("fullname") String name);

    /**
     * Sends the token under regid together with device_id, the same key the registration calls
     * use.
     */
    @POST("api/v1/add_gsm_register_id")
    @FormUrlEncoded
    Call<Object> addGsmRegisterID(@Field("regid") String gsmToken, @Field("device_id") String deviceId);

    @POST("api/v1/get_static_data")
    Call<Object> getStaticData();

    @POST("api/v1/get_sync_data_v6")
    Call<Object> getUserSyncData();

    /**
     * All four values are strings, so any structured data has to be serialized into data by the
     * caller; a null value drops that key from the form.
     */
    @POST("api/v1/add_user_activity_log")
    @FormUrlEncoded
    Call<Object> addUserActivityLog(@Field("action") String action, @Field("type") String type, @Field("status") String status, @Field("data") String data);

    /**
     * start is an int written as text, for example 20 goes out as start=20.
     */
    @POST("api/v1/get_user_activity_log")
    @FormUrlEncoded
    Call<Object> getUserActivityLog(@Field("start") int start);

    /**
     * This path has no api/v1/ prefix, so Retrofit resolves it directly against the base URL
     * rather than under the versioned directory.
     */
    @GET("point_enable")
    Call<Object> isPointEnable();

    /**
     * Apart from checkUpdate, this is the only call whose body the converter maps onto a model
     * class, here OnlinePaymentResponse.
     */
    @POST("api/v1/get_transaction")
    @FormUrlEncoded
    Call<OnlinePaymentResponse> getOnlinePayments(@Field("building_id") long buildingId);


    @GET("api/v1/get_user_all_house_building_units")
    Call<Object> getMergedUnitList();

    @GET("api/v1/get_user_points")
    Call<Object> getUserPoints();

    @GET("api/v1/get_user_bills")
    Call<Object> getUserBills(@QueryMap Map<String, Object> bodyMap);

    /**
     * Sends only sp_bill_id, to get_bill_data; archiveUnArchiveBill and updateBill also send
     * sp_bill_id but post to update_bill.
     */
    @POST("api/v1/get_bill_data")
    @FormUrlEncoded
    Call<Object> refreshBill(@Field("sp_bill_id") String spBillId);

    /**
     * The credit id is a String here and in updateBuildingCreditLog, while most building ids in
     * this interface are long.
     */
    @POST("api/v1/delete_building_credit_logs_743")
    @FormUrlEncoded
    Call<Object> deleteBuildingCreditLog(@Field("building_credit_id") String buildingCreditId);

    /**
     * Amount and log date are strings, so their wire format is whatever text the caller builds.
     */
    @POST("api/v1/update_building_credit_log_743")
    @FormUrlEncoded
    Call<Object> updateBuildingCreditLog(@Field("building_credit_id") String buildingCreditId, @Field("amount") String amount, @Field("description") String description, @Field("log_date") String logDate);

    @GET("api/v1/get_referrer_code")
    Call<Object> getReferrerCode();

    @GET("api/v1/get_board_status")
    Call<Object> getBoardStatus(@Query("board_id") long boardId);


    /**
     * Each of these building reads sends a single long query parameter, for example 15 becomes
     * ?building_id=15.
     */
    @GET("api/v1/get_building_all_data")
    Call<Object> getBuildingData(@Query("building_id") long buildingId);

    @GET("api/v1/get_building_units")
    Call<Object> getBuildingUnitList(@Query("building_id") long buildingId);

    @GET("api/v1/get_building_credit")
    Call<Object> getBuildingCredit(@Query("building_id") long buildingId);


    @GET("api/v1/get_all_message_box")
    Call<Object> getAllMessageBox();

    /**
     * pan and eauth are posted as form fields; payFanava and payParsianDirect post the same two
     * keys along with a transaction id.
     */
    @POST("api/v1/parsian_hesab_send_dynamic_pass")
    @FormUrlEncoded
    Call<Object> getDynamicPassword(@Field("pan") String pan, @Field("eauth") String eauth);

    /**
     * mid is a boxed Boolean, so null omits the field, while true or false is sent as the text
     * true or false.
     */
    @POST("api/v1/bill_service_inquiry")
    @FormUrlEncoded
    Call<Object> inquiryBill(@Field("number") String number, @Field("type") String type, @Field("mid") Boolean mid);

    @GET("api/v1/check_user_unread_tasks")
    Call<Object> checkUserUnreadTaskPush();

    @GET("api/v1/get_user_payment_merchant")
    Call<Object> getUserPaymentMerchant();


    @GET("api/v1/get_data_user_profile")
    Call<Object> getUserProfile();


    /**
     * Shares update_bill with updateBill; this variant sends only sp_bill_id and bill_archive, so
     * which fields arrive depends on which of the two is called.
     */
    @POST("api/v1/update_bill")
    @FormUrlEncoded
    Call<Object> archiveUnArchiveBill(@Field("sp_bill_id") String spBillId, @Field("bill_archive") String archive);

    /**
     * Coordinates and unit count are strings here, whereas updateBuildingData sends them as double
     * and int; both end up as text in the form.
     */
    @POST("api/v1/add_new_building")
    @FormUrlEncoded
    Call<Object> addNewBuilding(@Field("name") String name, @Field("type") String type, @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("unit_count") String unitCount);

    /**
     * Gender is written with its toString result, and imageId is a primitive long, so the image
     * field is always present, for example 0 becomes image=0.
     */
    @POST("api/v1/add_data_user_profile")
    @FormUrlEncoded
    Call<Object> addUserProfile(@Field("first_name") String firstName,
                                @Field("last_name") String lastName,
                                @Field("gender") UserProfile.Gender gender,
                                @Field("email") String email,
                                @Field("email_subscribe") String emailSubscribe,
                                @Field("image") long imageId);

    /**
     * Sends the same fields as addUserProfile plus user_profile_id, which is also a primitive long
     * and therefore always sent.
     */
    @POST("api/v1/edit_data_user_profile")
    @FormUrlEncoded
    Call<Object> editUserProfile(@Field("first_name") String firstName,
                                 @Field("last_name") String lastName,
                                 @Field("gender") UserProfile.Gender gender,
                                 @Field("email") String email,
                                 @Field("email_subscribe") String emailSubscribe,
                                 @Field("image") long imageId,
                                 @Field("user_profile_id") long userProfileId);


    /**
     * Thirteen fixed fields plus the map; map values of any type are written with toString, and
     * the map must hold no null key or value.
     */
    @POST("api/v1/add_new_building_units")
    @FormUrlEncoded
    Call<Object> addUnit(@Field("type") String type,
                         @Field("building_id") String buildingId,
                         @Field("owner_name") String ownerName,
                         @Field("owner_mobile") String ownerMobile,
                         @Field("tenant_name") String tenantName,
                         @Field("tenant_mobile") String tenantMobile,
                         @Field("name") String name,
                         @Field("people") String people,
                         @Field("area") String area,
                         @Field("admin_note") String adminNote,
                         @Field("rooms") String rooms,
                         @Field("first_credit_action") String firstCreditAction,
                         @Field("is_unit_empty") String isUnitEmpty,
                         @FieldMap Map<String, Object> data);

    /**
     * Unlike addUnit it has no owner, tenant or first credit fields, and its map is typed to
     * String values.
     */
    @POST("api/v1/update_building_unit")
    @FormUrlEncoded
    Call<Object> updateBuildingUnit(@Field("type") String type,
                                    @Field("building_id") String buildingId,
                                    @Field("building_unit_id") String buildingUnitId,
                                    @Field("name") String name,
                                    @Field("people") String people,
                                    @Field("area") String area,
                                    @Field("admin_note") String adminNote,
                                    @Field("rooms") String rooms,
                                    @Field("is_unit_empty") String isUnitEmpty,
                                    @FieldMap Map<String, String> data);

    /**
     * The water, electric and gas bills are separate string fields, and any left null are simply
     * not sent.
     */
    @POST("api/v1/add_house")
    @FormUrlEncoded
    Call<Object> addHouse(@Field("house_type") String houseType,
                          @Field("name") String name,
                          @Field("rooms") String rooms,
                          @Field("people") String people,
                          @Field("area") String area,
                          @Field("latitude") String latitude,
                          @Field("longitude") String longitude,
                          @Field("water_bill") String waterBill,
                          @Field("electric_bill") String electricBill,
                          @Field("gas_bill") String gasBill);

    /**
     * Identical to addHouse except for the leading sp_house_id field.
     */
    @POST("api/v1/update_house")
    @FormUrlEncoded
    Call<Object> updateHouse(@Field("sp_house_id") String spHouseId,
                             @Field("house_type") String houseType,
                             @Field("name") String name,
                             @Field("rooms") String rooms,
                             @Field("people") String people,
                             @Field("area") String area,
                             @Field("latitude") String latitude,
                             @Field("longitude") String longitude,
                             @Field("water_bill") String waterBill,
                             @Field("electric_bill") String electricBill,
                             @Field("gas_bill") String gasBill);

    /**
     * Sends house_id, a different key from the sp_house_id that updateHouse uses.
     */
    @POST("api/v1/drop_house")
    @FormUrlEncoded
    Call<Object> dropHouse(@Field("house_id") long houseId);

    @GET("api/v1/get_building_user_is_admin")
    Call<Object> getUserBuildings();

    /**
     * Only name, buildingType and budgetCredit are objects, so the other six fields are always
     * sent; doubles use Java's default text form, such as 35.7.
     */
    @POST("api/v1/update_building_data")
    @FormUrlEncoded
    Call<Object> updateBuildingData(@Field("building_id") long buildingId, @Field("name") String name, @Field("type") String buildingType, @Field("unit_count") int unitCount, @Field("budget_credit") String budgetCredit, @Field("latitude") double latitude, @Field("longitude") double longitude, @Field("manager_user_id") int userId, @Field("is_admin_viewable") int isAdminViewable);

    /**
     * factor_status and is_debt recur in the grouped admin and user cartable calls; here both
     * building and unit ids go with them.
     */
    @POST("api/v1/get_user_active_cartable")
    @FormUrlEncoded
    Call<Object> getUserActiveCartable(@Field("building_id") long buildingId,@Field("building_unit_id") long buildingUnitId, @Field("factor_status") String backStatus, @Field("is_debt") int isDebt);

    @GET("api/v1/get_factor_data")
    Call<Object> getFactorDataFromNotification(@Query("factor_id") long factorId);

    /**
     * This posts to set_notification_response and sends the id as message_box_id.
     * setNotificationResponse posts to the same path but sends notification_id, so the two calls
     * are not interchangeable.
     */
    @POST("api/v1/set_notification_response")
    @FormUrlEncoded
    Call<Object> setMessageBoxResponse(@Field("message_box_id") String notificationId, @Field("status") String status);

    /**
     * Annotation order does not matter to Retrofit; this form-encoded POST carries only group_id.
     */
    @FormUrlEncoded
    @POST("api/v1/delete_cartable_factor_by_groupid_v743")
    Call<Object> deleteCartableFactor(@Field("group_id") String groupId);


    /**
     * Both values are query parameters, for example building 7 and start 40 give
     * ?building_id=7&start=40.
     */
    @GET("api/v1/get_building_boards")
    Call<Object> getBuildingBoard(@Query("building_id") long buildingId, @Query("start") int startValue);

    /**
     * Shares update_bill with archiveUnArchiveBill; map pairs are added after the five fixed
     * fields, in the map's iteration order.
     */
    @FormUrlEncoded
    @POST("api/v1/update_bill")
    Call<Object> updateBill(@Field("sp_bill_id") String billId,
                            @Field("bill_number") String billNumber,
                            @Field("bill_payment_code") String billPaymentCode,
                            @Field("payment_dead_line") String paymentDeadLine,
                            @Field("payment_status") String paymentStatus,
                            @FieldMap Map<String, String> map);

    /**
     * Sends three bill fields plus the map, with no payment status or deadline.
     */
    @FormUrlEncoded
    @POST("api/v1/drop_bill")
    Call<Object> dropBill(@Field("sp_bill_id") String billId,
                          @Field("bill_number") String billNumber,
                          @Field("bill_payment_code") String billPaymentCode,
                          @FieldMap Map<String, String> hashmap);

    /**
     * No bill id is sent, only number, payment code, name and status, plus the map.
     */
    @FormUrlEncoded
    @POST("api/v1/add_bill")
    Call<Object> addBill(@Field("bill_number") String billNumber,
                         @Field("bill_payment_code") String billPaymentCode,
                         @Field("name") String name,
                         @Field("payment_status") String paymentStatus,
                         @FieldMap Map<String, String> hashmap);

    /**
     * The three primitive longs are always sent as plain decimal digits, and the map carries any
     * further parameters.
     */
    @FormUrlEncoded
    @POST("api/v1/enable_gateway_bill_add_and_payment_init")
    Call<Object> billAddAndPayInit(@Field("sp_bill_id") long spBillId,
                                   @Field("bill_number") long billNumber,
                                   @Field("bill_payment_code") long billPaymentCode,
                                   @Field("name") String name,
                                   @FieldMap Map<String, Object> hashmap);


    /**
     * The parameters named board_id and building_unit_id go out as board_id and unit_id.
     */
    @FormUrlEncoded
    @POST("api/v1/change_status_seen")
    Call<Object> changeBoardSeen(@Field("board_id") long board_id, @Field("unit_id") long building_unit_id);

    /**
     * getBoardStatus and getBoardStatusList both send board_id, but to different paths.
     */
    @GET("api/v1/get_all_building_board_seen")
    Call<Object> getBoardStatusList(@Query("board_id") long board_id);


    @GET("api/v1/get_building_admin_dashboard_index_v63")
    Call<Object> getAdminDashboard(@Query("building_id") long building_id);


    @GET("api/v1/get_user_dashboard_index_v63")
    Call<Object> getHomeDashboard();

    /**
     * Two fixed query parameters are combined with the map; the dates are caller-formatted
     * strings, and a null map value throws when the request is built.
     */
    @GET("api/v1/get_dashboard_building_credit_logs")
    Call<Object> getBuildingCreditLog(@Query("building_id") long buildingId,@Query("start_date") String timeStampFrom,@Query("end_date") String timeStampTo, @QueryMap Map<String,Object> body);


    /**
     * Posts building_id, factor_status and is_debt; getUserBuildingCartable sends the same three
     * plus building_unit_id.
     */
    @FormUrlEncoded
    @POST("api/v1/get_admin_cartable_sort_by_groupid")
    Call<Object> getAdminBuildingCartableGrouped(@Field("building_id") long buildingId,@Field("factor_status") String factorStatus,@Field("is_debt") int  isDebt);

    @FormUrlEncoded
    @POST("api/v1/get_user_cartable")
    Call<Object> getUserBuildingCartable(@Field("building_id") long buildingId,@Field("factor_status") String factorStatus,@Field("is_debt") int  isDebt, @Field("building_unit_id") long buildingUnitId);

    @GET("api/v1/get_factor_data_by_groupid")
    Call<Object> getCartableDetail(@Query("building_id") long building_id, @Query("group_id") String groupId);

    @GET("api/v1/get_building_unit_share_fixed")
    Call<Object> getBuildingUnitShareFix(@Query("building_id") long buildingId);

    /**
     * Two overloads share this path and both send a JSON body. Because generic types are
     * invariant, Java picks this one for an ArrayList<String> argument and the other for a
     * List<Object>. The declared Content-Type header is applied to the body in place of the one
     * the converter reports.
     */
    @Headers({"Content-Type: application/json"})
    @POST("api/v1/add_building_unit_share_fixed")
    Call<Object> addBuildingUnitShareFix(@Body ArrayList<String> factor_ids);

    /**
     * The list is serialized by the converter configured on the Retrofit instance, so the element
     * types decide the shape of the JSON.
     */
    @Headers({"Content-Type: application/json"})
    @POST("api/v1/add_building_unit_share_fixed")
    Call<Object> addBuildingUnitShareFix(@Body List<Object> shareFixedList);

    @POST("api/v1/update_building_unit_share_fixed")
    @FormUrlEncoded
    Call<Object> updateBuildingUnitShareFix(@Field("building_unit_share_fixed_id") long buildingUnitShareFixId, @Field("amount") String amount);

    /**
     * This overload posts to the credit correction path, while the three-argument
     * confirmBuildingChangeAdmin posts to confirm_building_change_admin, so the argument types
     * alone decide which endpoint is reached.
     */
    @FormUrlEncoded
    @POST("api/v1/change_building_credit_correction")
    Call<Object> confirmBuildingChangeAdmin(@Field("type") String type, @Field("building_id") long buildingId, @Field("action") String action, @Field("change_credit") int changeCredit, @FieldMap Map<String, Object> map);

    /**
     * Shares change_building_credit_correction with the five-argument confirmBuildingChangeAdmin,
     * but sends only type and building_id besides the map.
     */
    @FormUrlEncoded
    @POST("api/v1/change_building_credit_correction")
    Call<Object> editBuildingCredit(@Field("type") String type, @Field("building_id") long buildingId, @FieldMap Map<String, Object> map);

    /**
     * The unit id is a String here and is sent under unit_id, not building_unit_id.
     */
    @FormUrlEncoded
    @POST("api/v1/change_unit_credit_correction")
    Call<Object> changeUnitCreditCorrection(@Field("type") String type, @Field("unit_id") String buildingUnitId, @FieldMap Map<String, Object> map);

    /**
     * building_id is always present, so the form has a field even when the map is empty.
     */
    @FormUrlEncoded
    @POST("api/v1/update_building_first_credit")
    Call<Object> updateFirstCredit(@Field("building_id") long buildingId, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("api/v1/delete_building_unit_share_fixed")
    Call<Object> deleteBuildingUnitShareFix(@Field("building_unit_share_fixed_id") String buildingUnitShareFixId);

    /**
     * The long argument goes out as group_id, the same key that deleteBuildingUnitShareFixCategory
     * posts.
     */
    @GET("api/v1/get_building_unit_share_fixed_data")
    Call<Object> getBuildingUnitShareFixedData(@Query("group_id") long consumptionGroupId);


    @Headers({"Content-Type: application/json"})
    @POST("api/v1/update_building_unit_share_fixed_group")
    Call<Object> updateBuildingUnitShareFixGroup(@Body List<Object> shareFixedGroupList);

    @FormUrlEncoded
    @POST("api/v1/delete_building_unit_share_fixed_group")
    Call<Object> deleteBuildingUnitShareFixCategory(@Field("group_id") long categoryId);

    @FormUrlEncoded
    @POST("api/v1/delete_building_unit_data")
    Call<Object> deleteBuildingUnitData(@Field("building_unit_id") long unitId);

    /**
     * Of these two overloads, this one omits json_energy entirely, while the other always sends it
     * as true or false.
     */
    @GET("api/v1/get_bill_attach_unit_and_house")
    Call<Object> getAttachedBill(@Query("building_unit_id") long unitId);

    @GET("api/v1/get_bill_attach_unit_and_house")
    Call<Object> getAttachedBill(@Query("building_unit_id") long unitId, @Query("json_energy") boolean jsonEnergy);

    /**
     * The argument named buildingUnitId is sent as building_unit_id. Map values with null throw at
     * request build time.
     */
    @GET("api/v1/get_house_buildings_unit_data")
    Call<Object> getHouseBuildingsUnitData(@Query("building_unit_id") long buildingUnitId, @QueryMap Map<String, String> bodyMap);

    /**
     * The permission enum is written with its toString result, and the map adds further pairs that
     * must not be null.
     */
    @FormUrlEncoded
    @POST("api/v1/set_permission_status_for_unit_house")
    Call<Object> setPermissionStatus(@Field("status") BuildingUnits.PermissionStatus status, @FieldMap Map<String, String> bodyMap);

    @FormUrlEncoded
    @POST("api/v1/compare_energy_consumption_v6")
    Call<Object> getBillConsumption(@Field("sp_bill_id") long spBillId);

    /**
     * Uses GET, so building_id travels in the URL query rather than in a form body.
     */
    @GET("api/v1/delete_building")
    Call<Object> deleteBuilding(@Query("building_id") long buildingId);

    @POST("api/v1/inquery_parsian_bill_payment")
    @FormUrlEncoded
    Call<Object> parsianInquiry(@Field("sp_transaction_id") String spTransactionId);

    /**
     * statusPay is free text chosen by the caller and is sent unchanged as status_pay.
     */
    @POST("api/v1/parsian_bill_payment_end")
    @FormUrlEncoded
    Call<Object> parsianEnd(@Field("sp_transaction_id") String spTransactionId, @Field("status_pay") String statusPay);

    /**
     * payFanava and payParsianDirect send identical field sets to different paths.
     */
    @POST("api/v1/fanava_bill_payment_end")
    @FormUrlEncoded
    Call<Object> payFanava(@Field("sp_transaction_id") String spTransactionId, @Field("pan") String pan, @Field("eauth") String  eauth);

    @POST("api/v1/parsian_direct_bill_payment_end")
    @FormUrlEncoded
    Call<Object> payParsianDirect(@Field("sp_transaction_id") String spTransactionId, @Field("pan") String pan, @Field("eauth") String  eauth);

    /**
     * The first five keys are uppercase and the last two lowercase; isOldSms is an int and enable
     * a primitive boolean, written as true or false.
     */
    @FormUrlEncoded
    @POST("api/v1/add_sms_activation_log")
    Call<Object> addSmsActivationLog(@Field("PROVINCE_ID") String provinceId , @Field("BILL_TYPE") String bill_type, @Field("SMS_NUMBER") String smsNumber, @Field("PATTERN") String pattern, @Field("CONTENT") String content,@Field("is_old_sms") int isOldSms,@Field("enable") boolean enable);


    /**
     * Both feedback calls send app_version, and sendFeedback adds the content text.
     */
    @FormUrlEncoded
    @POST("api/v1/get_user_feedback")
    Call<Object> getFeedbackList(@Field("app_version") String applicationVersion);

    @FormUrlEncoded
    @POST("api/v1/send_feedback")
    Call<Object> sendFeedback(@Field("content") String body , @Field("app_version") String applicationVersion);



    /**
     * All four fields are strings, including payment_date, so their format is up to the caller.
     */
    @POST("api/v1/bill_payment_external")
    @FormUrlEncoded
    Call<Object> externalPay(@Field("payment_type") String paymentType, @Field("sp_bill_id") String spBillId,@Field("refid") String refId,@Field("payment_date") String paymentDate);


    @POST("api/v1/building_payment")
    @FormUrlEncoded
    Call<Object> buildingPayment(@Field("payment_string") String paymentString, @Field("sp_building_transaction_id") String spBuildingTransactionId);

    /**
     * buildingPaymentInit and buildingPaymentInitSwitch send the same two fields to different
     * paths.
     */
    @POST("api/v1/building_payment_init")
    @FormUrlEncoded
    Call<Object> buildingPaymentInit(@Field("unit_share_factor_id") long unitShareFactorID,@Field("os_version") String os_version);


    @POST("api/v1/check_building_merchant_status")
    @FormUrlEncoded
    Call<Object> checkBuildingMerchantStatus(@Field("building_id") long building_id);

    /**
     * ShebaNumber, merchantFirstName and merchantLastName are camel case, unlike the snake case
     * keys elsewhere, so changing their spelling changes what the server receives.
     */
    @POST("api/v1/create_new_merchant")
    @FormUrlEncoded
    Call<Object> createNewMerchant(@Field("building_id") long building_id,@Field("ShebaNumber") String  shabaNumber,@Field("merchantFirstName") String  merchantFirstName,@Field("merchantLastName") String  merchantLastName);


    @GET("api/v1/check_building_merchant_balance")
    Call<Object> checkBuildingMerchantBalance(@Query("building_id") long buildingId);

    @POST("api/v1/building_payment_end_parsian_sdk")
    @FormUrlEncoded
    Call<Object> buildingPaymentParsianEnd(@Field("sp_building_transaction_id") String spBuildingTransactionId ,@Field("status_pay") String status_pay);

    /**
     * The attach and detach calls for buildings and houses all send the bill number as a long,
     * while the blacklist calls send it as a String.
     */
    @POST("api/v1/bill_attach_to_building")
    @FormUrlEncoded
    Call<Object> attachBillToBuilding(@Field("building_id") long buildingId ,@Field("bill_number") long billNumber);

    @POST("api/v1/bill_dettach_to_building")
    @FormUrlEncoded
    Call<Object> dettachBillToBuilding(@Field("building_id") long buildingId ,@Field("bill_number") long billNumber);

    /**
     * The converter maps the body onto NewVersion; the current version is sent as a string.
     */
    @POST("api/v1/update_check")
    @FormUrlEncoded
    Call<NewVersion> checkUpdate(@Field("current_version") String currentVersion);

    @POST("api/v1/add_building_boards_message")
    @FormUrlEncoded
    Call<Object> addBuildingBoardMessage(@Field("building_id") long building_id,@Field("message") String message,@Field("title") String title);

    @POST("api/v1/drop_building_boards_message")
    @FormUrlEncoded
    Call<Object> deleteBuildingBoardMessage(@Field("message_id") long messageId);

    /**
     * The edit call sends the text under message_text, while addBuildingBoardMessage uses message.
     */
    @POST("api/v1/edit_building_boards_message")
    @FormUrlEncoded
    Call<Object> editBuildingBoardMessage(@Field("message_id") long messageId ,@Field("message_text") String message,@Field("title") String title);

    @POST("api/v1/set_notification_response")
    @FormUrlEncoded
    Call<Object> setNotificationResponse(@Field("notification_id") String notificationId,@Field("status") String status);

    /**
     * The long named buildingId goes out under the query key board_id.
     */
    @GET("api/v1/get_list_settlement_for_manager")
    Call<Object> getBuildingCheckout(@Query("board_id") long buildingId);

    /**
     * decreaseCredit and increaseCredit share change_building_credit; decrease sends amount,
     * description, bill and refid fields, while increase sends only type, action and the log flag
     * besides the map.
     */
    @POST("api/v1/change_building_credit")
    @FormUrlEncoded
    Call<Object> decreaseCredit(@Field("building_id") String building_id, @Field("amount") String amount,@Field("type") String type,@Field("action") String action,
                                      @Field("description") String description,
                                      @Field("bill_number") String billNumber, @Field("bill_payment_number") String billPaymentNumber, @Field("refid") String refid,@Field("add_building_log") int addToLog,@FieldMap Map<String, Object> tagMap);

    @POST("api/v1/change_building_credit")
    @FormUrlEncoded
    Call<Object> increaseCredit(@Field("building_id") String building_id, @Field("type") String type,@Field("action") String action,@Field("add_building_log") int addToLog,@FieldMap Map<String, Object> tagMap);

    @FormUrlEncoded
    @POST("api/v1/request_building_change_admin")
    Call<Object> requestBuildingChangeAdmin(@Field("new_admin_mobile") String newAdminMobile, @Field("building_id") long buildingId);

    /**
     * This overload's three String parameters are what separate it from the credit correction
     * overload of the same name.
     */
    @FormUrlEncoded
    @POST("api/v1/confirm_building_change_admin")
    Call<Object> confirmBuildingChangeAdmin(@Field("request_id") String requestId,@Field("new_token") String newToken, @Field("old_token") String oldToken);

    @POST("api/v1/add_bill_to_black_list")
    @FormUrlEncoded
    Call<Object> addBillToBlacklist(@Field("bill_number") String billNumber);

    @POST("api/v1/delete_bill_from_black_list")
    @FormUrlEncoded
    Call<Object> deleteBillFromBlackList(@Field("bill_number") String billNumber);

    @GET("api/v1/get_user_black_list")
    Call<Object> getSmsBlackList();

    @POST("api/v1/add_house_bill")
    @FormUrlEncoded
    Call<Object> attachBillToHouse(@Field("house_id") long houseId ,@Field("bill_number") long billNumber);

    @POST("api/v1/drop_house_bill")
    @FormUrlEncoded
    Call<Object> dettachBillToHouse(@Field("house_id") long houseId ,@Field("bill_number") long billNumber);

    /**
     * confirmCartableFactor and confirmCartableFactorManualPay send the same factor_id field to
     * different paths.
     */
    @POST("api/v1/confirm_cartable_factor")
    @FormUrlEncoded
    Call<Object> confirmCartableFactor(@Field("factor_id") long factorId);

    @POST("api/v1/confirm_and_payment_cartable_factor")
    @FormUrlEncoded
    Call<Object> confirmCartableFactorManualPay(@Field("factor_id") long factorId);


    /**
     * The request object is serialized as JSON by the converter under the declared Content-Type.
     */
    @POST("api/v1/confirm_cartable_factor_by_groupid")
    @Headers({"Content-Type: application/json"})
    Call<Object> confirmCartableFactorGroup(@Body ConfirmCartableRequest sendFactors);

    /**
     * The list of GroupCartable.SendFactor is sent as a JSON array body.
     */
    @POST("api/v1/confirm_all_cartable_factor_by_groupid")
    @Headers({"Content-Type: application/json"})
    Call<Object> confirmAllCartableFactor(@Body List<GroupCartable.SendFactor> factorIds);


    @POST("api/v1/building_payment_init_switch")
    @FormUrlEncoded
    Call<Object> buildingPaymentInitSwitch(@Field("unit_share_factor_id") long unitShareFactorID, @Field("os_version") String os_version);

    /**
     * All five values, ids included, are strings here.
     */
    @POST("api/v1/update_items_to_factor_743")
    @FormUrlEncoded
    Call<Object> updateFactorItem(@Field("item_id") String itemId,@Field("item_type") String type, @Field("factor_id") String factorId, @Field("amount") String amount, @Field("description") String description);

    /**
     * The argument named groupId is sent as group_id. Map keys that repeat title or description
     * are sent twice.
     */
    @POST("api/v1/update_cartable_factor_by_groupid_743")
    @FormUrlEncoded
    Call<Object> updateCartableFactorByGroupID(@Field("group_id") String groupId, @Field("title") String title, @Field("description") String description,@FieldMap Map<String,Object> bodyMap);

    /**
     * Sends only item type and item id; no factor or group id travels with it.
     */
    @POST("api/v1/remove_items_from_factor_by_groupid_743")
    @FormUrlEncoded
    Call<Object> deleteItemCartableFactor(@Field("item_type") String itemType,@Field("item_id") String itemId);

    @POST("api/v1/create_group_manual_payment_factor")
    @Headers({"Content-Type: application/json"})
    Call<Object> createNewFactor(@Body NewFactorRequest newFactorRequest);

    /**
     * Unlike the other JSON endpoints it declares no Content-Type header, so the content type
     * comes from the converter.
     */
    @POST("api/v1/add_items_to_factor_743")
    Call<Object> addItemToFactor(@Body FactorItemRequest factorItemRequest);
}
