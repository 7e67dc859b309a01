package com.fenvero.acrophone.http;

import com.alravik.response.BJNewsResponse;
import com.alravik.response.DeleteResponse;
import com.alravik.response.ExchageResponse;
import com.alravik.response.ExchangeInfoResponse;
import com.alravik.response.FamousFarmResponse;
import com.alravik.response.FarmDetailResponse;
import com.alravik.response.LandPlanResponse;
import com.alravik.response.LandResultInfoResponse;
import com.alravik.response.LandResultResponse;
import com.alravik.response.LocalProductResponse;
import com.alravik.response.SpecialReponse;
import com.alravik.response.TourResponse;
import com.fenvero.acrophone.http.response.AccidentList;
import com.fenvero.acrophone.http.response.AccidentRecordData;
import com.fenvero.acrophone.http.response.AddTask;
import com.fenvero.acrophone.http.response.BannerData;
import com.fenvero.acrophone.http.response.BaseResponse;
import com.fenvero.acrophone.http.response.CommenResponse;
import com.fenvero.acrophone.http.response.CommentResponse;
import com.fenvero.acrophone.http.response.CompanyResponse;
import com.fenvero.acrophone.http.response.JBResponse;
import com.fenvero.acrophone.http.response.NewsData;
import com.fenvero.acrophone.http.response.NewsResponse;
import com.fenvero.acrophone.http.response.OnLineFeedbackReplyResponse;
import com.fenvero.acrophone.http.response.OnLineFeedbackResponse;
import com.fenvero.acrophone.http.response.PStepResponse;
import com.fenvero.acrophone.http.response.QualityData;
import com.fenvero.acrophone.http.response.QualityList;
import com.fenvero.acrophone.http.response.RecommentRespsonse;
import com.fenvero.acrophone.http.response.ReportReplyResponse;
import com.fenvero.acrophone.http.response.ReportResponse;
import com.fenvero.acrophone.http.response.SectionResponse;
import com.fenvero.acrophone.http.response.SignInfoResponse;
import com.fenvero.acrophone.http.response.TaskInfoData;
import com.fenvero.acrophone.http.response.TaskListData;
import com.fenvero.acrophone.http.response.TourData;
import com.fenvero.acrophone.http.response.WeatherResponse;
import com.fenvero.acrophone.http.response.WineData;
import com.fenvero.acrophone.http.response.WordResponse;
import com.gardelio.response.TRTourResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Retrofit endpoints of the app's web services; paths are relative to the base URL of the
 * RetrofitBuild getter that creates the instance. Reads are GET with query parameters, writes are
 * form or multipart POSTs.
 */
public interface HttpApi {

    // ---------------- 举报 (getHttpApi) ----------------

    //上报举报事件，文字字段和图片/视频文件
    @Multipart
    @POST("api/uploadEvent")
    Call<BaseResponse> uploadEvent(@PartMap Map<String, RequestBody> params);

    //举报列表
    @GET("api/getReportList")
    Call<JBResponse> getReportList(@Query("type") int type, @Query("page") int page);

    //举报详情
    @GET("api/getReportInfo")
    Call<ReportResponse> getReportInfo(@Query("id") int id);

    //举报的回复
    @GET("api/getReportReply")
    Call<ReportReplyResponse> getReportReply(@Query("id") int id);

    //回复举报
    @FormUrlEncoded
    @POST("api/addReportReply")
    Call<BaseResponse> addReportReply(@Field("id") int id, @Field("uid") String uid, @Field("uname") String uname,
                                      @Field("phone") String phone, @Field("reply") String reply);

    // ---------------- 新闻 (getHttpApi) ----------------

    //相关推荐
    @GET("api/recommentList")
    Observable<RecommentRespsonse> recommentList(@Query("newsid") int newsid);

    //评论列表
    @GET("api/getCommentList")
    Observable<CommentResponse> getCommentList(@Query("newsid") int newsid);

    //新闻内容（阅读数、评论数）
    @GET("api/getnews")
    Observable<NewsResponse> getnews(@Query("newsid") String newsid);

    //发表评论
    @FormUrlEncoded
    @POST("api/comment")
    Observable<BaseResponse> comment(@Field("newsid") int newsid, @Field("userid") String userid, @Field("username") String username,
                                     @Field("headpicture") String headpicture, @Field("comment") String comment);

    //新闻列表
    @GET("api/getNewsData")
    Call<NewsData> getNewsData(@Query("type") int type, @Query("page") int page);

    //某地区的新闻列表
    @GET("api/getNewsData")
    Call<NewsData> getNewsDataST(@Query("type") int type, @Query("page") int page, @Query("st") int st);

    //轮播图
    @GET("api/getBannerData")
    Call<BannerData> getBannerData(@Query("type") int type);

    //某地区的轮播图
    @GET("api/getBannerData")
    Call<BannerData> getBannerDataST(@Query("type") int type, @Query("st") int st);

    //搜索新闻
    @GET("api/getSearch")
    Call<NewsData> getSearch(@Query("page") int page, @Query("body") String body, @Query("st") String st);

    //通知公告
    @GET("api/getNoticeData")
    Call<NewsData> getNoticeData(@Query("type") int type, @Query("page") int page, @Query("kind") int kind, @Query("st") int st);

    // ---------------- 在线反馈 (getHttpApi) ----------------

    @FormUrlEncoded
    @POST("api/addConsult")
    Call<BaseResponse> addConsult(@Field("phone") String phone, @Field("content") String content,
                                  @Field("jid") String jid, @Field("uname") String uname);

    /**
     * Lists consults by jid, the same key that addConsult posts as a form field. Gson parses the
     * reply into an OnLineFeedbackResponse.
     */
    @GET("api/consultList")
    Call<OnLineFeedbackResponse> consultList(@Query("jid") String jid);

    /**
     * Takes the consult id as a String, the type of OnlineFeedback.id, unlike the int ids of the
     * report calls above.
     */
    @GET("api/consultReplyList")
    Call<OnLineFeedbackReplyResponse> consultReplyList(@Query("id") String id);

    // ---------------- 遵义 (getHttpApi / getTourApi) ----------------

    //相关企业，type 1 茶 2 酒
    @GET("api/queryCompanyList")
    Call<CompanyResponse> queryCompanyList(@Query("type") int type, @Query("page") int page);

    //酒/茶，type 1 酒 2 茶
    @GET("api/queryWine")
    Call<WineData> queryWine(@Query("page") int page, @Query("type") int type, @Query("status") int status);

    //景点 20、路线 9、留言板 8
    @GET("api/getTourInfoForZunyi")
    Observable<TourData> getTourInfoForZunyi(@Query("size") int size, @Query("page") int page,
                                             @Query("status") int status, @Query("type") int type);

    // ---------------- 天气 (getNewsApiQuery) ----------------

    @GET("api/queryWeather")
    Call<WeatherResponse> queryWeather(@Query("key") String key, @Query("city") String city, @Query("province") String province);

    // ---------------- 质量监督 (getQualityApi) ----------------

    @GET("api/getQualityList")
    Call<QualityData> getQualityList(@Query("pid") String pid, @Query("jid") String jid);

    /**
     * Task list of one project stage. pid and jid are strings and pstep is an int, all sent as
     * query parameters to the same path as the four-argument overload.
     */
    @GET("api/getTaskListInfoApp")
    Call<TaskListData> getTaskListInfoApp(@Query("pid") String pid, @Query("pstep") int pstep, @Query("jid") String jid);

    @GET("api/getTaskListInfoApp")
    Call<TaskListData> getTaskListInfoApp(@Query("pid") String pid, @Query("pstep") int pstep, @Query("jid") String jid,
                                          @Query("section") String section);

    //该阶段已通过
    @POST("api/assignResultApp")
    Call<AddTask> assignResultApp(@Body MultipartBody body);

    //新建任务（含附件）
    @POST("api/addQualityTask")
    Call<AddTask> addQualityTask(@Body MultipartBody body);

    /**
     * Needs only the project id pid, the same string that the task list and section calls take.
     */
    @GET("api/getProCurrentPstep")
    Call<PStepResponse> getProCurrentPstep(@Query("pid") String pid);

    /**
     * Section lookup for a project. section is the same string that the four-argument
     * getTaskListInfoApp filters on.
     */
    @GET("api/getSectionApp")
    Call<SectionResponse> getSectionApp(@Query("pid") String pid, @Query("section") String section);

    /**
     * Details of one task, keyed by its id as a String plus the jid that the other quality calls
     * also send.
     */
    @GET("api/getTaskInfoApp")
    Call<TaskInfoData> getTaskInfoApp(@Query("id") String id, @Query("jid") String jid);

    /**
     * Takes jid alone, with no pid, unlike the other quality reads, and returns the Gson-parsed
     * QualityList.
     */
    @GET("api/getProListByOwnerApp")
    Call<QualityList> getProListByOwnerApp(@Query("jid") String jid);

    /**
     * Form POST for one pid and jid pair. Its reply is the tag-based CommenResponse, not the
     * code-based BaseResponse.
     */
    @FormUrlEncoded
    @POST("api/markAllTaskInfoReadApp")
    Call<CommenResponse> markAllTaskInfoReadApp(@Field("pid") String pid, @Field("jid") String jid);

    //辅助文件
    @GET("api/getAssistFileByStepAndSubtypeApp")
    Call<WordResponse> getAssistFileByStepAndSubtypeApp(@Query("pid") String pid, @Query("type") String type);

    // ---------------- 人防 (getQualityApi) ----------------

    //电子疏散卡：按位置查询疏散路线
    @GET("api/queryEmeEvacuatePathByPoint")
    Call<ResponseBody> queryEmeEvacuatePathByPoint(@Query("lng") String lng, @Query("lat") String lat, @Query("uuid") String uuid,
                                                   @Query("addr") String addr, @Query("name") String name, @Query("num") String num,
                                                   @Query("tel") String tel, @Query("specialPopulationNum") String specialPopulationNum,
                                                   @Query("remark") String remark);

    //事件通知已读
    @FormUrlEncoded
    @POST("api/EventNoticeReaded")
    Call<ResponseBody> EventNoticeReaded(@Field("eid") String eid, @Field("uuid") String uuid, @Field("name") String name,
                                         @Field("lng") String lng, @Field("lat") String lat);

    //值班日志
    @POST("api/addEmeDutyLog")
    Call<CommenResponse> addEmeDutyLog(@Body MultipartBody body);

    //签到
    @FormUrlEncoded
    @POST("api/addUserRegisterApp")
    Call<CommenResponse> addUserRegisterApp(@Field("userId") String userId, @Field("userName") String userName, @Field("addr") String addr,
                                            @Field("remark") String remark, @Field("phone") String phone, @Field("signType") String signType);

    //值班签到
    @FormUrlEncoded
    @POST("api/addEmeDutyUserRegisterApp")
    Call<CommenResponse> addEmeDutyUserRegisterApp(@Field("userId") String userId, @Field("userName") String userName, @Field("addr") String addr,
                                                   @Field("remark") String remark, @Field("phone") String phone, @Field("signType") String signType);

    /**
     * Sign-in records of one user between startDate and endDate. The dates travel as plain
     * strings, so their format is whatever the caller passes.
     */
    @GET("api/getUserRegisterListDailyByUseridApp")
    Call<SignInfoResponse> getUserRegisterListDailyByUseridApp(@Query("userId") String userId, @Query("startDate") String startDate,
                                                              @Query("endDate") String endDate);

    /**
     * Returns the raw ResponseBody with no Gson parsing. The caller reads the text itself and must
     * close the body to release the connection.
     */
    @GET("api/getUserRegisterListDaily")
    Call<ResponseBody> getUserRegisterListDaily(@Query("page") int page, @Query("startDate") String startDate, @Query("endDate") String endDate);

    // ---------------- 事故 (getUploadApi / getAccidentApi) ----------------

    //现场处置反馈
    @POST("api/uploadAccident")
    Call<CommenResponse> uploadAccident(@Body MultipartBody body);

    //事故上报
    @FormUrlEncoded
    @POST("api/addEvent")
    Call<AddTask> addEvent(@Field("name") String name, @Field("type") int type, @Field("lng") String lng, @Field("lat") String lat,
                           @Field("remark") String remark, @Field("release") int release, @Field("city") String city,
                           @Field("address") String address, @Field("token") String token, @Field("isAlarm") int isAlarm,
                           @Field("alarmType") int alarmType, @Field("TNT") int TNT, @Field("affect") String affect,
                           @Field("hgyl") String hgyl, @Field("tnt") int tnt, @Field("fireCase") String fireCase,
                           @Field("weight") int weight, @Field("tve") int tve, @Field("jzwd") float jzwd,
                           @Field("jzxdsd") float jzxdsd, @Field("district") String district, @Field("source") int source);

    /**
     * Here type is a String query parameter, whereas addEvent posts type as an int.
     */
    @GET("api/getAccidentList")
    Call<AccidentList> getAccidentList(@Query("type") String type);

    /**
     * Handling record of one accident, keyed by eid, the same field name that EventNoticeReaded
     * posts.
     */
    @GET("api/getAccidentByEid")
    Call<AccidentRecordData> getAccidentByEid(@Query("eid") String eid);

    // ---------------- 毕节 (getHttpApi) ----------------

    @GET("api/freefarm")
    Call<FarmDetailResponse> freefarm(@Query("id") String id, @Query("userid") String userid);

    /**
     * Likes a farm for userid. freefarmThumbupDelete sends the same id and userid pair and gets a
     * DeleteResponse instead of a BaseResponse.
     */
    @FormUrlEncoded
    @POST("api/freefarmThumbup")
    Call<BaseResponse> freefarmThumbup(@Field("id") String id, @Field("userid") String userid);

    /**
     * Counterpart of freefarmThumbup with identical fields; only the path and the reply type
     * differ.
     */
    @FormUrlEncoded
    @POST("api/freefarmThumbupDelete")
    Call<DeleteResponse> freefarmThumbupDelete(@Field("id") String id, @Field("userid") String userid);

    //top 1 首页推荐，0 全部
    @GET("api/freefarmList")
    Call<FamousFarmResponse> freefarmList(@Query("top") int top);

    /**
     * Local product detail for id. userid is sent along, as freefarm does for farms.
     */
    @GET("api/localProduct")
    Call<LocalProductResponse> localProduct(@Query("id") String id, @Query("userid") String userid);

    /**
     * Like for a local product, with the same id and userid form fields as the farm and attraction
     * likes.
     */
    @FormUrlEncoded
    @POST("api/localThumbup")
    Call<BaseResponse> localThumbup(@Field("id") String id, @Field("userid") String userid);

    /**
     * Removes a local product like. Its path puts delete first, unlike freefarmThumbupDelete.
     */
    @FormUrlEncoded
    @POST("api/deleteLocalThumbup")
    Call<DeleteResponse> deleteLocalThumbup(@Field("id") String id, @Field("userid") String userid);

    /**
     * Product list filtered by the int area and top parameters. Its reply class SpecialReponse is
     * shared with touristAttraction.
     */
    @GET("api/localProducts")
    Call<SpecialReponse> localProducts(@Query("area") int area, @Query("top") int top);

    /**
     * Attraction list filtered by area, type and top, parsed into the same SpecialReponse as
     * localProducts.
     */
    @GET("api/touristAttraction")
    Call<SpecialReponse> touristAttraction(@Query("area") int area, @Query("type") int type, @Query("top") int top);

    /**
     * Attraction detail for id. userid is sent along, as in the farm and product detail calls.
     */
    @GET("api/touristAttractionInfo")
    Call<TourResponse> touristAttractionInfo(@Query("id") String id, @Query("userid") String userid);

    /**
     * Like for an attraction, paired with deleteThumbup below, which takes the same two fields.
     */
    @FormUrlEncoded
    @POST("api/touristThumbup")
    Call<BaseResponse> touristThumbup(@Field("id") String id, @Field("userid") String userid);

    /**
     * Removes an attraction like. Its path is the plain deleteThumbup, unlike the farm and product
     * removals.
     */
    @FormUrlEncoded
    @POST("api/deleteThumbup")
    Call<DeleteResponse> deleteThumbup(@Field("id") String id, @Field("userid") String userid);

    //土地供应计划
    @GET("api/getLandPlanList")
    Call<LandPlanResponse> getLandPlanList(@Query("page") int page);

    //地块公示
    @GET("api/dLandBlockPublicity")
    Call<LandPlanResponse> dLandBlockPublicity(@Query("page") int page);

    //结果公示详情
    @GET("api/dLandBlockPublicityById")
    Call<LandResultInfoResponse> dLandBlockPublicity(@Query("id") String id);

    //结果公示
    @GET("api/dLandResultAnnounced")
    Call<LandResultResponse> dLandResultAnnounced(@Query("page") int page);

    // ---------------- 毕节新闻、交易中心 (getBJNewsApi / getBJExchangeApi) ----------------

    @GET("api/getBJNews")
    Call<BJNewsResponse> getBJNews(@Query("channelId") String channelId, @Query("articleType") int articleType,
                                   @Query("isTop") int isTop, @Query("siteId") String siteId, @Query("page") int page,
                                   @Query("pageSize") int pageSize, @Query("orderType") int orderType);

    /**
     * Paged exchange list; the page number is the only parameter.
     */
    @GET("api/dataExchangeList")
    Call<ExchageResponse> dataExchangeList(@Query("page") int page);

    /**
     * Detail of one exchange item, keyed by pid as a String.
     */
    @GET("api/dataExchangeInfo")
    Call<ExchangeInfoResponse> dataExchangeInfo(@Query("pid") String pid);

    // ---------------- 铜仁 (getHttpApi) ----------------

    //type 1 景点 2 路线 3 定制 4 美食
    @GET("api/DTrTouristAttractionList")
    Observable<TRTourResponse> DTrTouristAttractionList(@Query("type") int type, @Query("top") int top, @Query("page") int page);

    /**
     * Same endpoint and query as DTrTouristAttractionList, but returns a Call. Java cannot
     * overload on return type alone, so this variant needs a different name.
     */
    @GET("api/DTrTouristAttractionList")
    Call<TRTourResponse> DTrTouristAttractionList1(@Query("type") int type, @Query("top") int top, @Query("page") int page);
}
