package com.alvetro.niuwa.logic.network;

import com.google.gson.JsonObject;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;
import com.alvetro.niuwa.logic.network.http.entity.WeiKeEntity;
import com.alvetro.niuwa.logic.network.json.AddressTemplete;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.AudioDataTemplate;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.BoardListTemplate;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;
import com.alvetro.niuwa.logic.network.json.CourseDetailTemplete;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;
import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;
import com.alvetro.niuwa.logic.network.json.DuibaUrlTemplate;
import com.alvetro.niuwa.logic.network.json.FlashCardChannelData;
import com.alvetro.niuwa.logic.network.json.FlashCardTemplate;
import com.alvetro.niuwa.logic.network.json.ForumDetailSets;
import com.alvetro.niuwa.logic.network.json.ForumNewlyCreateTemplate;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.logic.network.json.GameTemplete;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;
import com.alvetro.niuwa.logic.network.json.HomeInfoTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.network.json.HotSubjectTemplete;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;
import com.alvetro.niuwa.logic.network.json.InteractLessonTemplate;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.LessonReportDetailTemplate;
import com.alvetro.niuwa.logic.network.json.LessonReportTemplate;
import com.alvetro.niuwa.logic.network.json.LessonsTemplate;
import com.alvetro.niuwa.logic.network.json.LogisticsTemplate;
import com.alvetro.niuwa.logic.network.json.MatchGameTemplate;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.MonthlyProgressTemplate;
import com.alvetro.niuwa.logic.network.json.NotificationMessageTemplate;
import com.alvetro.niuwa.logic.network.json.OrderDetailTemplate;
import com.alvetro.niuwa.logic.network.json.OrderListTemplate;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.network.json.PingPlusPlusChargeTemplete;
import com.alvetro.niuwa.logic.network.json.PostBaseResult;
import com.alvetro.niuwa.logic.network.json.PostResult;
import com.alvetro.niuwa.logic.network.json.QiNiuTokenTemplate;
import com.alvetro.niuwa.logic.network.json.QrCodeUrlTemplete;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.logic.network.json.RecommendCoursePopTemplete;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;
import com.alvetro.niuwa.logic.network.json.ReviewsTemplate;
import com.alvetro.niuwa.logic.network.json.ScanModelTemplete;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.SpeakModelTemplate;
import com.alvetro.niuwa.logic.network.json.StoryOrderTemplete;
import com.alvetro.niuwa.logic.network.json.SystemCourseTemplate;
import com.alvetro.niuwa.logic.network.json.TVLoginModel;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.logic.network.json.VideoDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.VideoMetaDataTemplate;
import com.alvetro.niuwa.logic.network.json.WearEarTemplete;
import com.alvetro.niuwa.logic.network.json.WechatOrder;
import com.alvetro.niuwa.logic.network.json.WechatSubscribeTemplete;
import com.alvetro.niuwa.logic.network.json.WriteTemplete;
import com.alvetro.niuwa.logic.network.json.YzData;
import com.alvetro.niuwa.logic.network.json.YzTokenTemplate;
import com.alvetro.niuwa.module.story.data.json.ShelfContent;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.e_2;

/**
 * Retrofit service interface: each method maps one HTTP endpoint, and Retrofit builds the
 * implementation at runtime from these annotations. A path that begins with "/" resolves against
 * the host root and drops any path in the base URL. A path without it is appended to the base
 * URL's path. Both styles reach the same endpoint only when the base URL has no path segment.
 */
public interface NetworkApi {
    @GET("/api/users/courseannounce")
    e_2<RecommendCoursePopTemplete> fetchCourseAnnounce(@Query("bid") String bid);

    String CLOCKIN_RECORD_PATH = "/api/clockin/record";

    @POST("/api/roadmap/share/status")
    e_2<JsonObject> postRoadmapShareStatus(@Body RequestBody rqBody);


    @GET("/api/pingpp/order/logistics")
    e_2<LogisticsTemplate> fetchLogistics(@Query("oid") String oid);



    @POST("/api/lesson/progress")
    e_2<LessonProgressTemplate> postLessonProgress(@Body RequestBody rqBody);


    String LESSON_REDEEM_PATH = "/api/lesson/redeem";

    String PINGPP_CHARGE_PATH = "/api/pingpp/charge";

    /**
     * Using the constant keeps this annotation and any code reading LESSON_REDEEM_PATH on the same
     * path.
     */
    @POST(LESSON_REDEEM_PATH)
    e_2<JsonObject> redeemLesson(@Body RequestBody rqBody);


    /**
     * With Void the response body is not converted, so callers only learn whether the call
     * succeeded.
     */
    @GET("/api/voice/sms")
    e_2<Void> requestVoiceSms(@Query("target") String target);


    @POST("/api/lesson/roadmap/switch")
    e_2<JsonObject> switchLessonRoadmap(@Body RequestBody rqBody);




    @GET("/api/voice/sms/password")
    e_2<Void> requestVoiceSmsPassword(@Query("target") String target);






    @POST(CLOCKIN_RECORD_PATH)
    e_2<ClockingRecordTemplete> postClockinRecord(@Body RequestBody rqBody);

    @GET("/api/home")
    e_2<HomeTemplate> fetchHome(@Query("bid") String bid);



    @POST("/api/wechat/subscribe/msg")
    e_2<WechatSubscribeTemplete> postWechatSubscribeMsg(@Body RequestBody rqBody);







    @POST("/api/users/guest/upgrade")
    e_2<UserInfoTemplate> upgradeGuestUser(@Body RequestBody rqBody);








    @POST("/api/global/log")
    e_2<Void> postGlobalLog(@Body RequestBody rqBody);


    @POST("/api/track/event")
    e_2<Void> postTrackEvent(@Body RequestBody rqBody);

    @PUT("/api/pingpp/wechat/order")
    e_2<WechatOrder> putWechatOrder(@Body RequestBody rqBody);

    @POST("/api/pingpp/wechat/order")
    e_2<Void> postWechatOrder(@Body RequestBody rqBody);

    @POST("/api/pingpp/wechat/charge")
    e_2<PingPlusPlusChargeTemplete> postWechatCharge(@Body RequestBody rqBody);

    /**
     * No bid or other identifying query here, unlike fetchGlobe below.
     */
    @GET("api/globe/anonymous")
    e_2<GlobeTemplate> fetchGlobeAnonymous();



    @GET("api/discover/dailyposts")
    e_2<ForumSets> fetchDailyPosts(@Query("page") int page);

    /**
     * The same GET path is also declared by fetchPaidSystemCourses and fetchRecommendCourses. The
     * return type alone decides which shape the response is read as.
     */
    @GET("api/course/paidlist")
    e_2<QualityStoryLessonTemplete> fetchPaidQualityStoryLessons(@Query("page") int page, @Query("typ") String type);

    /**
     * The entity is serialized into the body by the converter given to the Retrofit builder, not
     * by this interface.
     */
    @POST("api/sms")
    e_2<UserInfoTemplate> sendSmsCode(@Body VerifyCodeEntity vc);

    @POST("api/roadmap/weikestatus")
    e_2<UnitDataTemplate> fetchWeikeStatus(@Body WeiKeEntity weiKeEntity);

    @GET("api/audios/anonymous")
    e_2<AudioDataSetsTemplate> fetchAnonymousAudios(@Query("channel") String id);

    /**
     * An int query is always sent. A String query that is null is left out of the URL by Retrofit.
     */
    @GET("api/globe")
    e_2<GlobeTemplate> fetchGlobe(@Query("android_ch") String android_ch,
                                  @Query("android_ver") int version_code);




    @GET("api/forums/advposts")
    e_2<ForumDetailSets> fetchAdvPosts(@Query("_id") String thread_id, @Query("flr") int
            floor, @Query("inclusive") int i, @Query("sort") String sort, @Query("uid") String uid);

    /**
     * encoded = true puts ts into the URL exactly as given, so the caller must percent-encode it
     * first. An unencoded "&" or "+" would split or alter the query.
     */
    @GET("api/forums/boards")
    e_2<ForumSets> fetchBoards(@Query(value = "ts", encoded = true) String ts,
                               @Query("boid") int boid,
                               @Query("typ") String typ,
                               @Query("tag") String tag);

    @GET("api/progress")
    e_2<MonthlyProgressTemplate> fetchMonthlyProgress(@Query("bid") String bid,
                                                      @Query("ofst") long ofst,
                                                      @Query("start") long start,
                                                      @Query("end") long end);

    @GET("api/audios/list")
    e_2<AudioDataSetsTemplate> fetchAudioList(@Query("bid") String bid,
                                              @Query("channel") String channel);

    @GET("api/course/entry/cat")
    e_2<CourseDetailTemplete> fetchCourseEntryByCategory(@Query("bid") String bid,
                                                         @Query("channel") String channel, @Query("page") int page, @Query("cat") String cat);

    /**
     * Same path as fetchBookAudios. This variant adds rid and reads a single-item type instead of
     * a set.
     */
    @GET("api/audios")
    e_2<AudioDataTemplate> fetchAudios(@Query("bid") String bid, @Query("rid") String rid, @Query("channel") String channel);

    @POST("api/audios/batch")
    e_2<AudioDataSetsTemplate> batchFetchAudios(@Body RequestBody rqBody);

    @GET("api/audios/channel")
    e_2<AudioChannelTemplate> fetchAudioChannels();


    @GET("api/discover/channellist")
    e_2<HotSubjectTemplete> fetchHotSubjectChannels(@Query("page") int page);



    @POST("api/sms/password")
    e_2<UserInfoTemplate> sendPasswordSmsCode(@Body VerifyCodeEntity vc);

    @DELETE("api/forums/posts")
    e_2<Void> deleteForumPost(@Query("_id") String id);


    @GET("api/discover/channel")
    e_2<ForumSets> fetchChannelPosts(@Query("channel") String channel, @Query("page") int page);



    @GET("api/course/paidlist")
    e_2<SystemCourseTemplate> fetchPaidSystemCourses(@Query("page") int page, @Query("typ") String type);


    @GET("api/audios")
    e_2<AudioDataSetsTemplate> fetchBookAudios(@Query("bid") String bid,
                                               @Query("channel") String channel);

    @GET("api/videos")
    e_2<VideoMetaDataTemplate> fetchVideos(@Query("bid") String bid, @Query("rid") String rid, @Query("channel") String channel);

    @PUT("api/events/bulk")
    e_2<Void> putEventsBulk(@Body RequestBody rqBody);

    @GET("api/videos/channel")
    e_2<VideoChannelTemplate> fetchVideoChannels();

    @GET("api/course/paidlist")
    e_2<RecommendCourseTemplete> fetchRecommendCourses(@Query("page") int page);

    @GET("api/flashcards/anonymous")
    e_2<FlashCardTemplate> fetchAnonymousFlashCards(@Query("rid") String id);

    @GET("api/stories/list")
    e_2<ShelfContent> fetchStoryShelf(@Query("bid") String bid, @Query("page") int page);

    /**
     * Same path as fetchAnonymousAudios, but with rid and read as a single item rather than a set.
     */
    @GET("api/audios/anonymous")
    e_2<AudioDataTemplate> fetchAnonymousAudio(@Query("rid") String id,@Query("channel") String channel);

    @GET("api/speak/card")
    e_2<SpeakCardModelTemplete> fetchSpeakCard(@Query("rid") String taskId, @Query("courseid") String courseId, @Query("bid") String bid);


    @PUT("api/audios/unfav")
    e_2<Void> unfavAudio(@Body RequestBody rqBody);

    @GET("api/forums/boardlist")
    e_2<BoardListTemplate> fetchBoardList();

    @GET("/api/pingpp/order/list")
    e_2<OrderListTemplate> fetchOrderList(@Query("page") int page);

    @GET("api/write")
    e_2<WriteTemplete> fetchWrite(@Query("rid")String rid);

    @GET("api/videos/list")
    e_2<VideoDataSetsTemplate> fetchVideoList(@Query("bid") String bid,
                                              @Query("channel") String channel);

    @GET("api/speak")
    e_2<SpeakModelTemplate> fetchSpeak(@Query("rid")String rid,@Query("courseid")String id,@Query("bid") String bid);


    @PUT("api/audios/fav")
    e_2<Void> favAudio(@Body RequestBody rqBody);

    @GET("api/discover")
    e_2<DailyDataTemplate> fetchDiscover();

    @GET("api/game ")
    e_2<GameTemplete> fetchGame(@Query("id") String gid);

    @GET("api/videos/anonymous")
    e_2<VideoMetaDataTemplate> fetchAnonymousVideo(@Query("rid") String id,@Query("channel") String channel);

    @GET("api/users/tokens")
    e_2<UserInfoTemplate> fetchUserTokens(@Query("u") String phone,
                                          @Query("p") String verify_code,
                                          @Query("typ") String typ);

    @PUT("api/videos/unfav")
    e_2<Void> unfavVideo(@Body RequestBody rqBody);

    @GET("api/flashcards/channel")
    e_2<FlashCardChannelData> fetchFlashCardChannels();



    /**
     * encoded is not set, so Retrofit percent-encodes the value. Pass it unencoded, or it will be
     * encoded twice.
     */
    @GET("api/es/url")
    e_2<YzData> fetchEsUrl(@Query("a") String url);


    @GET("api/exam")
    e_2<MatchGameTemplate> fetchExam(@Query("bid") String bid,
                                     @Query("rid") String roadmapId);

    /**
     * As in fetchBoards, ts is sent verbatim and must already be percent-encoded.
     */
    @GET("api/users/posts")
    e_2<ForumSets> fetchUserPosts(@Query(value = "ts", encoded = true)
                                  String ts, @Query("typ") String type,
                                  @Query("uid") String uid);


    @PUT("api/videos/fav")
    e_2<Void> favVideo(@Body RequestBody rqBody);

    @GET("/api/youzan/accesstoken")
    e_2<YzTokenTemplate> fetchYouzanAccessToken();

    /**
     * fetchUserAddress uses the same GET and query. Only the target type differs, so each reads a
     * different part of one response.
     */
    @GET("api/users")
    e_2<UserInfoTemplate> fetchUser(@Query("_id") String baby_id);



    @GET("api/users/anonymous")
    e_2<GlobeTemplate> fetchAnonymousUserGlobe(@Query("bid") String id,@Query("ofst") String ofst);


    @GET("api/roadmap/unit")
    e_2<UnitDataTemplate> fetchRoadmapUnit(@Query("bid") String bid,
                                           @Query("unitid") String unitId,
                                           @Query("courseid") String courseId);


    @PUT("api/forums/fav")
    e_2<Void> favForumPost(@Body RequestBody rqBody);

    @POST("api/wechat/unbind")
    e_2<Void> unbindWechat();

    @GET("api/users")
    e_2<AddressTemplete> fetchUserAddress(@Query("_id") String baby_id);

    @GET("api/interaction")
    e_2<InteractLessonTemplate> fetchInteraction(@Query("_id") String id, @Query("bid") String bid);


    /**
     * type fills {type} and is URL-encoded by Retrofit. key is encoded = true and must arrive
     * already encoded. A raw ResponseBody is not converted, and the caller must close it to
     * release the connection.
     */
    @GET("api/{type}/search")
    e_2<ResponseBody> searchByType(@Path("type") String type, @Query(value = "key", encoded = true) String key, @Query("_id") String baby_id);

    @PUT("api/forums/posts")
    e_2<ForumNewlyCreateTemplate> putForumPost(@Body RequestBody rqBody);

    @GET("api/users/home")
    e_2<HomeInfoTemplate> fetchHomeInfo();

    @GET("api/users/homeannounce")
    e_2<ShareInfoTemplate> fetchHomeAnnounce(@Query("bid") String baby_id);

    /**
     * Same endpoint as fetchPingPlusPlusChargeWithBid without bid.
     */
    @GET("/api/pingpp/charge")
    e_2<PingPlusPlusChargeTemplete> fetchPingPlusPlusCharge(@Query("channel") String
                                                                    channel, @Query
                                                                    ("itemid") String itemid
    );

    /**
     * If bid is null Retrofit omits it, and the request becomes identical to
     * fetchPingPlusPlusCharge.
     */
    @GET("/api/pingpp/charge")
    e_2<PingPlusPlusChargeTemplete> fetchPingPlusPlusChargeWithBid(@Query("channel") String
                                                                           channel, @Query
                                                                           ("itemid") String itemid, @Query("bid") String bid
    );


    @PUT("api/forums/reply")
    e_2<ForumNewlyCreateTemplate> putForumReply(@Body RequestBody rqBody);



    @PUT("api/users/guest")
    e_2<UserInfoTemplate> putGuestUser();




    @GET("api/sms")
    e_2<Void> requestSms(@Query("target")String target);



    @GET("/api/lessons")
    e_2<LessonsTemplate> fetchLessons(@Query("lid") String lid, @Query("bid") String bid);

    @GET("/api/lesson/roadmap")
    e_2<McTemplete> fetchLessonRoadmap(@Query("bid") String bid, @Query("typ") String typ, @Query("id") String id);


    @PUT("api/forums/love")
    e_2<Void> loveForumPost(@Body RequestBody rqBody);

    @GET("api/lottery")
    e_2<DuibaUrlTemplate>fetchLottery();

    @GET("api/sms/password")
    e_2<Void> requestPasswordSms(@Query("target")String target);

    @GET("api/lesson/reviews")
    e_2<ReviewsTemplate> fetchLessonReviews(@Query("bid") String bid, @Query("lv") String lv);

    @GET("/api/lessonreport")
    e_2<LessonReportTemplate> fetchLessonReport(@Query("bid") String bid, @Query("mc") String mc, @Query("ph") String ph);

    @POST("api/wechat/bind")
    e_2<Void> bindWechat(@Body RequestBody rqBody);

    @GET("api/course/entry")
    e_2<CourseEntranceTemplete> fetchCourseEntrance();

    @GET("api/babies/status")
    e_2<WearEarTemplete> fetchBabyStatus(@Query("bid") String id);

    @GET("/api/lessonreport/detail")
    e_2<LessonReportDetailTemplate> fetchLessonReportDetail(@Query("bid") String bid, @Query("typ") String typ, @Query("lv") String lv);

    @PATCH("api/users")
    e_2<UserInfoTemplate> patchUser(@Body RequestBody rqBody);

    @GET("api/storylesson/entry")
    e_2<QualityStoryLessonTemplete> fetchStoryLessonEntry();

    @DELETE("api/babies")
    e_2<UserInfoTemplate> deleteBaby(@Query("_id") String babyId);

    @GET("api/pronounce")
    e_2<SpeakCardModelTemplete> fetchPronounce(@Query("rid") String taskId, @Query("subtaskid") String subTaskId,@Query("bid") String
            bid);

    @PATCH("api/users/password")
    e_2<Void> patchPassword(@Body RequestBody requestBody);

    @GET("/api/course/curated")
    e_2<CourseRecommendTemplate> fetchCuratedCourses();

    @GET("api/roadmap")
    e_2<BabyIntiationTemplete> fetchRoadmap(@Query("bid") String baby_id);

    @PUT("api/babies")
    e_2<UserInfoTemplate.BabyInfoDataTmp> putBaby(@Body RequestBody rqBody);

    @GET
    Call<ResponseBody> fetchUrl(@Url String url);




    @GET("/api/guavatar/package")
    e_2<GameTemplete> fetchGuavatarPackage();


    @PATCH("api/babies")
    e_2<UserInfoTemplate.BabyInfoDataTmp> patchBaby(@Body RequestBody rqBody);

    /**
     * Returns a Call, so the caller chooses synchronous execute() or asynchronous enqueue(). A
     * Call instance cannot be reused.
     */
    @GET("api/stories")
    Call<StoryResponse> fetchStories(@Query("_id") String rael_uri);

    @PUT("api/events")
    e_2<Void> putEvents(@Body RequestBody rqBody);

    @GET("api/tvlogin/mobile")
    e_2<TVLoginModel> fetchTvLoginModel(@Query("code") String qrcodeUrl);

    @POST("api/roadmap/unit/progress")
    e_2<UnitDataTemplate> postUnitProgress(@Body RequestBody rqBody);


    @GET("api/notifications")
    e_2<NotificationMessageTemplate> fetchNotifications(@Query("_id") String id);

    @POST("api/devices")
    e_2<Void> postDevice(@Body RequestBody rqBody);






    /**
     * Any absolute URL may be passed. The request then goes to that host rather than to the base
     * URL.
     */
    @GET
    e_2<QiNiuTokenTemplate> fetchQiniuToken(@Url String url);

    @POST("api/fav")
    e_2<Void> postFav(@Body RequestBody request);







    @GET("api/course/recommend")
    e_2<RecommendCourseTemplete> fetchRecommendCourse(@Query("bid") String babyId);


    @POST("api/pingpp/storylesson/charge")
    e_2<PingPlusPlusChargeTemplete> postStoryLessonCharge(@Body RequestBody rqBody);

    @GET("api/pingpp/order")
    e_2<PingPPPayResult> fetchPingPPOrder(@Query("oid") String oid);

    @POST("api/pingpp/charge/result")
    e_2<Void> postChargeResult(@Body RequestBody rqBody);

    @GET("api/item/intro")
    e_2<GoodsDetailTemplete> fetchGoodsIntro(@Query("itemid") String itemid);




    @PUT("api/pingpp/storylesson/order")
    e_2<StoryOrderTemplete> putStoryOrder(@Body RequestBody rqBody);

    @GET("api/pingpp/storylesson/order")
    e_2<StoryOrderTemplete> fetchStoryOrder(@Query("oid") String oid);

    @POST("api/users/address")
    e_2<Void> postUserAddress(@Body RequestBody rqBody);

    @GET("/api/pingpp/order/detail")
    e_2<OrderDetailTemplate> fetchOrderDetail(@Query("oid") String oid);

    @POST("api/storylesson/scan")
    e_2<ScanModelTemplete> postStoryScan(@Body RequestBody rqBody);


    @GET("/api/wechat/qrcode")
    e_2<QrCodeUrlTemplete> fetchWechatQrCode(@Query("cid") String cid);



    @POST("api/roadmap/switch")
    e_2<PostResult> postRoadmapSwitch(@Body RequestBody rqBody);
    @GET("/api/bundle/course/intro")
    e_2<InteractLessonBundleTemplete> fetchBundleCourseIntro(@Query("id") String id);
    @POST("api/share/result")
    e_2<PostBaseResult> postShareResult(@Body RequestBody rqBody);


}
