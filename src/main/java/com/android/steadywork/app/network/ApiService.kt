package com.android.steadywork.app.network

import com.android.steadywork.data.model.bean.ConfigResponse
import com.android.steadywork.data.model.bean.ContactInfoBean
import com.android.steadywork.data.model.bean.CountryRespBean
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.data.model.bean.UserInfo
import com.android.steadywork.data.model.bean.config.WaterMarkBean
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.data.model.bean.contact.FriendApplicationBean
import com.android.steadywork.data.model.bean.group.SGroupInfoBean
import com.android.steadywork.data.model.bean.group.SGroupUserInfoBean
import com.android.steadywork.data.model.bean.resp.EnterpriseAppBean
import com.android.steadywork.data.model.bean.resp.LoginResp
import com.android.steadywork.data.model.bean.workspace.InstanceStatusBean
import com.android.steadywork.data.model.bean.workspace.ScheduleRemindBean
import com.android.steadywork.data.model.bean.workspace.TodoRemindBean
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The backend's API, relative to the folder of the config URL. Every request carries the token
 * and the current company (NetworkApi's header interceptor).
 */
interface ApiService {

    /** The app config at [url], a full config URL. */
    @GET
    suspend fun getConfig(@Url url: String): ApiResponse<ConfigResponse>

    /** A file at a full URL (resource zips, the APK), read as it arrives. */
    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): ResponseBody

    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(@Field("account") account: String, @Field("password") password: String): ApiResponse<LoginResp>

    /** Signs in again with the stored token. */
    @POST("user/autoLogin")
    suspend fun autoLogin(): ApiResponse<LoginResp>

    /** The user's own info in each of the user's companies. */
    @GET("user/allMe")
    suspend fun getAllMe(): ApiResponse<MutableList<UserInfo>>

    @GET("enterprise/list")
    suspend fun getEnterprise(): ApiResponse<ArrayList<EnterpriseInfo>>

    /** Makes [tenantId] the user's current company; answers the user's info there. */
    @FormUrlEncoded
    @POST("enterprise/select")
    suspend fun selectEnterprise(@Field("tenantId") tenantId: Int): ApiResponse<UserInfo>

    /** The applications opened by the user's companies. */
    @GET("enterprise/apps")
    suspend fun getEnterpriseApp(): ApiResponse<MutableList<EnterpriseAppBean>>

    @GET("config/waterMark")
    suspend fun getWaterMarkInfo(): ApiResponse<MutableList<WaterMarkBean>>

    @GET("config/country")
    suspend fun getCountryList(): ApiResponse<MutableList<CountryRespBean>>

    /** The groups [groupIds] of company [tenantId] (0: of any of the user's companies). */
    @GET("group/batch")
    suspend fun getBatchGroup(
        @Query("groupIds") groupIds: List<String>,
        @Query("tenantId") tenantId: Int
    ): ApiResponse<MutableList<SGroupInfoBean>>

    /** The members of the groups [groupIds] of company [tenantId]. */
    @GET("group/users")
    suspend fun getGroupUser(
        @Query("groupIds") groupIds: List<String>,
        @Query("tenantId") tenantId: Int
    ): ApiResponse<MutableList<SGroupUserInfoBean>>

    /** The current company's to-do reminders that are due and not yet handed out. */
    @GET("calendar/todoReminder")
    suspend fun getTodoReminder(): ApiResponse<MutableList<TodoRemindBean>>

    /** The current company's schedule reminders that are due and not yet handed out. */
    @GET("calendar/scheduleReminder")
    suspend fun getScheduleReminder(): ApiResponse<MutableList<ScheduleRemindBean>>

    /** The PCs the user is signed in on. */
    @GET("device/pcOnline")
    suspend fun getPcLoginList(): ApiResponse<MutableList<ContactInfoBean>>

    /** Signs the PC that showed the QR code [clientId] in, as the user of company [tenantId]. */
    @FormUrlEncoded
    @POST("device/webQRCodeLogin")
    suspend fun webQRCodeLogin(@Field("clientId") clientId: String, @Field("tenantId") tenantId: Int): ApiResponse<Any?>

    /** The QR code [clientId] is not to sign a PC in. */
    @FormUrlEncoded
    @POST("device/cancelLoginByQrcode")
    suspend fun cancelLoginByQrcode(@Field("clientId") clientId: String, @Field("tenantId") tenantId: Int): ApiResponse<Any?>

    /** The contact [userId] of company [tenantId], as seen from the user's company [myTenantId]. */
    @GET("contact/userInfo")
    suspend fun getUserInfo(
        @Query("userId") userId: String,
        @Query("tenantId") tenantId: Int,
        @Query("myTenantId") myTenantId: Int
    ): ApiResponse<ContactUserBean>

    /** The members of the user's company [tenantId]. */
    @GET("contact/users")
    suspend fun getCompanyUsers(@Query("tenantId") tenantId: Int): ApiResponse<MutableList<ContactUserBean>>

    /** The friends of the user of company [tenantId]. */
    @GET("friend/list")
    suspend fun getFriends(@Query("tenantId") tenantId: Int): ApiResponse<MutableList<ContactUserBean>>

    /** The applications to be the friend of the user of company [tenantId], newest first. */
    @GET("friend/applications")
    suspend fun getFriendApplications(@Query("tenantId") tenantId: Int): ApiResponse<MutableList<FriendApplicationBean>>
    /** The user's contacts: the other members of each of the user's companies. */
    @GET("contact/list")
    suspend fun getContactList(): ApiResponse<MutableList<ContactUserBean>>

    /** How many approval flow instances of company [gridId] wait for the user. */
    @GET("flow/instance/countWithWait")
    suspend fun getFlowInstanceCountWithWait(@Query("gridId") gridId: Int): ApiResponse<Int>

    /** The statuses of the flow instances [instanceId] of company [gridId]. */
    @GET("flow/instance/status")
    suspend fun getInstanceStatus(
        @Query("instanceId") instanceId: Set<String>,
        @Query("gridId") gridId: Int
    ): ApiResponse<MutableList<InstanceStatusBean>>

    /** The flow instance [flowId] as a PDF file, its name in the Content-Disposition header. */
    @Streaming
    @GET("flow/instance/pdf")
    suspend fun toPdf(@Query("flowId") flowId: String, @Query("moudleType") moudleType: Int): Response<ResponseBody>

    /** The user, approver at node [activityNodeId] of company [gridId]'s flow instance, agrees ([isPass]) or rejects. */
    @FormUrlEncoded
    @POST("flow/instance/verification")
    suspend fun verificationFlowInstance(
        @Field("flowInstanceId") flowInstanceId: String,
        @Field("verificationFinally") verificationFinally: String,
        @Field("activityNodeId") activityNodeId: String,
        @Field("verificationNote") verificationNote: String?,
        @Field("isPass") isPass: Boolean,
        @Field("gridId") gridId: Int
    ): ApiResponse<Any>
}
