/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation at run time from
 * the annotations. For each method, the verb annotation gives the HTTP method and path, @Query
 * values are appended to the URL, @Body sends an object or a RequestBody the caller has already
 * built, and the declared return type decides how the response body is converted. Most methods
 * return an RxJava Observable that sends its request when subscribed. fetchUrl and fetchStories
 * return a Call that the caller must execute or enqueue itself. Paths with a leading slash resolve
 * from the host root, the others relative to the base URL's path.
 */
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
import com.alvetro.niuwa.logic.network.json.CourseChannelModelTemplate;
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

import rx.Observable;

public interface NetworkApi {
    @GET("/api/users/courseannounce")
    Observable<RecommendCoursePopTemplete> fetchCourseAnnounce(@Query("bid") String bid);

    String CLOCKIN_RECORD_PATH = "/api/clockin/record";

    /**
     * Returns the raw Gson JsonObject rather than a model class, so callers read the fields they
     * need out of the tree themselves; redeemLesson and switchLessonRoadmap work the same way.
     */
    @POST("/api/roadmap/share/status")
    Observable<JsonObject> unlockUnit(@Body RequestBody rqBody);


    @GET("/api/pingpp/order/logistics")
    Observable<LogisticsTemplate> fetchLogistics(@Query("oid") String oid);



    /**
     * The RequestBody already holds the serialized payload and its media type, so the caller
     * decides the encoding; Retrofit sends the bytes unchanged.
     */
    @POST("/api/lesson/progress")
    Observable<LessonProgressTemplate> postLessonProgress(@Body RequestBody rqBody);


    String LESSON_REDEEM_PATH = "/api/lesson/redeem";

    /**
     * Only requestChargeByPost uses this constant. fetchPingPlusPlusCharge and requestChargeByGet
     * spell the same path as a literal, so changing the constant moves only the POST.
     */
    String PINGPP_CHARGE_PATH = "/api/pingpp/charge";

    @POST(LESSON_REDEEM_PATH)
    Observable<JsonObject> redeemLesson(@Body RequestBody rqBody);


    /**
     * With Observable<Void>, the response body is discarded. Subscribers only learn whether the
     * call succeeded, and a non-2xx status arrives as an error. The same holds for every Void
     * endpoint here.
     */
    @GET("/api/voice/sms")
    Observable<Void> requestVoiceSms(@Query("target") String target);


    @POST("/api/lesson/roadmap/switch")
    Observable<JsonObject> switchLessonRoadmap(@Body RequestBody rqBody);




    @GET("/api/voice/sms/password")
    Observable<Void> requestVoiceSmsPassword(@Query("target") String target);






    /**
     * The path comes from CLOCKIN_RECORD_PATH, so this endpoint moves together with that constant.
     */
    @POST(CLOCKIN_RECORD_PATH)
    Observable<ClockingRecordTemplete> postClockinRecord(@Body RequestBody rqBody);

    @GET("/api/home")
    Observable<HomeTemplate> getHomeData(@Query("bid") String bid);



    @POST("/api/wechat/subscribe/msg")
    Observable<WechatSubscribeTemplete> postWechatSubscribe(@Body RequestBody rqBody);







    /**
     * Returns UserInfoTemplate, like sendSmsCode, fetchUserTokens, putGuestUser, patchUser and
     * deleteBaby, so one model class serves every response that carries user data.
     */
    @POST("/api/users/guest/upgrade")
    Observable<UserInfoTemplate> upgradeWeChat(@Body RequestBody rqBody);








    @POST("/api/global/log")
    Observable<Void> postLog(@Body RequestBody rqBody);


    @POST("/api/track/event")
    Observable<Void> postTrackEvent(@Body RequestBody rqBody);

    /**
     * PUT and POST share this path. The PUT reads a WechatOrder from the response, while the POST
     * keeps only success or failure.
     */
    @PUT("/api/pingpp/wechat/order")
    Observable<WechatOrder> putWechatOrder(@Body RequestBody rqBody);

    @POST("/api/pingpp/wechat/order")
    Observable<Void> postWechatOrder(@Body RequestBody rqBody);

    @POST("/api/pingpp/wechat/charge")
    Observable<PingPlusPlusChargeTemplete> requestWeChatCharge(@Body RequestBody rqBody);

    /**
     * No leading slash, so the path is appended to the base URL's path rather than replacing it.
     */
    @GET("api/globe/anonymous")
    Observable<GlobeTemplate> getGlobeAnonymous();



    @GET("api/discover/dailyposts")
    Observable<ForumSets> fetchDailyPosts(@Query("page") int page);

    /**
     * The same GET path is also declared by getPurchasedSystemCourses and getInteractCourse. The
     * return type alone decides which shape the response is read as.
     */
    @GET("api/course/paidlist")
    Observable<QualityStoryLessonTemplete> getPurchasedStoryLessons(@Query("page") int page, @Query("typ") String type);

    /**
     * The body is a plain object rather than a RequestBody, so Retrofit serializes it with its
     * configured request converter; postWeiKeShare does the same with WeiKeEntity.
     */
    @POST("api/sms")
    Observable<UserInfoTemplate> sendSmsCode(@Body VerifyCodeEntity vc);

    @POST("api/roadmap/weikestatus")
    Observable<UnitDataTemplate> postWeiKeShare(@Body WeiKeEntity weiKeEntity);

    @GET("api/audios/anonymous")
    Observable<AudioDataSetsTemplate> getAudiosAnonymous(@Query("channel") String id);

    /**
     * version_code is always sent as a decimal string, while android_ch is left out when null.
     */
    @GET("api/globe")
    Observable<GlobeTemplate> fetchGlobe(@Query("android_ch") String android_ch,
                                  @Query("android_ver") int version_code);




    /**
     * The int arguments floor and i are always sent, as flr and inclusive; the string parameters
     * are left out when null.
     */
    @GET("api/forums/advposts")
    Observable<ForumDetailSets> getForumDetail(@Query("_id") String thread_id, @Query("flr") int
            floor, @Query("inclusive") int i, @Query("sort") String sort, @Query("uid") String uid);

    /**
     * ts is marked encoded, so Retrofit inserts it exactly as given and the caller must
     * percent-encode it; boid, typ and tag are encoded by Retrofit as usual.
     */
    @GET("api/forums/boards")
    Observable<ForumSets> getForums(@Query(value = "ts", encoded = true) String ts,
                               @Query("boid") int boid,
                               @Query("typ") String typ,
                               @Query("tag") String tag);

    /**
     * The long values are written in decimal, so ofst 28800 appears as ofst=28800 in the query.
     */
    @GET("api/progress")
    Observable<MonthlyProgressTemplate> fetchMonthlyProgress(@Query("bid") String bid,
                                                      @Query("ofst") long ofst,
                                                      @Query("start") long start,
                                                      @Query("end") long end);

    @GET("api/audios/list")
    Observable<AudioDataSetsTemplate> getFavoriteAudios(@Query("bid") String bid,
                                              @Query("channel") String channel);

    @GET("api/course/entry/cat")
    Observable<CourseDetailTemplete> getCourseDetail(@Query("bid") String bid,
                                                         @Query("channel") String channel, @Query("page") int page, @Query("cat") String cat);

    /**
     * Same path as getAudios. This variant adds rid and reads a single-item type instead of
     * a set.
     */
    @GET("api/audios")
    Observable<AudioDataTemplate> getAudio(@Query("bid") String bid, @Query("rid") String rid, @Query("channel") String channel);

    /**
     * Several audios are fetched in one POST described by the body, and the result uses the same
     * set type as getAudios and getFavoriteAudios.
     */
    @POST("api/audios/batch")
    Observable<AudioDataSetsTemplate> batchFetchAudios(@Body RequestBody rqBody);

    @GET("api/audios/channel")
    Observable<AudioChannelTemplate> getAudioChannels();


    @GET("api/discover/channellist")
    Observable<HotSubjectTemplete> getHotSubjects(@Query("page") int page);



    @POST("api/sms/password")
    Observable<UserInfoTemplate> checkVerifyCodeForPwdForget(@Body VerifyCodeEntity vc);

    /**
     * A DELETE with no body; the post to remove is chosen only by the _id query parameter.
     */
    @DELETE("api/forums/posts")
    Observable<Void> deleteForumPost(@Query("_id") String id);


    @GET("api/discover/channel")
    Observable<ForumSets> getHotSubjectChannel(@Query("channel") String channel, @Query("page") int page);



    @GET("api/course/paidlist")
    Observable<SystemCourseTemplate> getPurchasedSystemCourses(@Query("page") int page, @Query("typ") String type);


    @GET("api/audios")
    Observable<AudioDataSetsTemplate> getAudios(@Query("bid") String bid,
                                               @Query("channel") String channel);

    /**
     * Reads the same VideoMetaDataTemplate as fetchAnonymousVideo, which uses the anonymous path
     * and sends no bid.
     */
    @GET("api/videos")
    Observable<VideoMetaDataTemplate> fetchVideo(@Query("bid") String bid, @Query("rid") String rid, @Query("channel") String channel);

    /**
     * Goes to api/events/bulk with PUT, while uploadProgress uses PUT on api/events without the
     * bulk segment.
     */
    @PUT("api/events/bulk")
    Observable<Void> reportBulkTrack(@Body RequestBody rqBody);

    @GET("api/videos/channel")
    Observable<VideoChannelTemplate> fetchVideoChannels();

    /**
     * A third reader of api/course/paidlist. It sends no typ, so only the page parameter goes out.
     */
    @GET("api/course/paidlist")
    Observable<RecommendCourseTemplete> getInteractCourse(@Query("page") int page);

    @GET("api/flashcards/anonymous")
    Observable<FlashCardTemplate> getFlashCard(@Query("rid") String id);

    /**
     * Parses into ShelfContent from the story module rather than into a type from the network json
     * package.
     */
    @GET("api/stories/list")
    Observable<ShelfContent> getBookShelf(@Query("bid") String bid, @Query("page") int page);

    /**
     * Same path as getAudiosAnonymous, but with rid and read as a single item rather than a set.
     */
    @GET("api/audios/anonymous")
    Observable<AudioDataTemplate> getAudioAnonymous(@Query("rid") String id,@Query("channel") String channel);

    @GET("api/speak/card")
    Observable<SpeakCardModelTemplete> getSpeakFlashCard(@Query("rid") String taskId, @Query("courseid") String courseId, @Query("bid") String bid);


    /**
     * Paired with favAudio, which PUTs to api/audios/fav; the body tells the server which audio to
     * change.
     */
    @PUT("api/audios/unfav")
    Observable<Void> deleteFavorite(@Body RequestBody rqBody);

    @GET("api/forums/boardlist")
    Observable<BoardListTemplate> getBoardList();

    @GET("/api/pingpp/order/list")
    Observable<OrderListTemplate> getOrderList(@Query("page") int page);

    @GET("api/write")
    Observable<WriteTemplete> fetchWrite(@Query("rid")String rid);

    @GET("api/videos/list")
    Observable<VideoDataSetsTemplate> fetchVideoList(@Query("bid") String bid,
                                              @Query("channel") String channel);

    @GET("api/speak")
    Observable<SpeakModelTemplate> getSpeakDetail(@Query("rid")String rid,@Query("courseid")String id,@Query("bid") String bid);


    @PUT("api/audios/fav")
    Observable<Void> favAudio(@Body RequestBody rqBody);

    @GET("api/discover")
    Observable<DailyDataTemplate> getDailyData();

    @GET("api/game ")
    Observable<GameTemplete> fetchGame(@Query("id") String gid);

    @GET("api/videos/anonymous")
    Observable<VideoMetaDataTemplate> fetchAnonymousVideo(@Query("rid") String id,@Query("channel") String channel);

    /**
     * All three values travel as query parameters of a GET, so they appear in the request URL; typ
     * is left out when null.
     */
    @GET("api/users/tokens")
    Observable<UserInfoTemplate> fetchUserTokens(@Query("u") String phone,
                                          @Query("p") String verify_code,
                                          @Query("typ") String typ);

    @PUT("api/videos/unfav")
    Observable<Void> unfavVideo(@Body RequestBody rqBody);

    @GET("api/flashcards/channel")
    Observable<FlashCardChannelData> getFlashCardChannelData();



    @GET("api/es/url")
    Observable<YzData> fetchEsUrl(@Query("a") String url);


    @GET("api/exam")
    Observable<MatchGameTemplate> getMatchGame(@Query("bid") String bid,
                                     @Query("rid") String roadmapId);

    /**
     * As in getForums, ts is sent verbatim and must already be percent-encoded.
     */
    @GET("api/users/posts")
    Observable<ForumSets> getUserPosts(@Query(value = "ts", encoded = true)
                                  String ts, @Query("typ") String type,
                                  @Query("uid") String uid);


    /**
     * Despite the generic name, this goes to the videos favorite path and is the counterpart of
     * unfavVideo.
     */
    @PUT("api/videos/fav")
    Observable<Void> addFavorite(@Body RequestBody rqBody);

    @GET("/api/youzan/accesstoken")
    Observable<YzTokenTemplate> fetchYzToken();

    /**
     * getUserAddress uses the same GET and query. Only the target type differs, so each reads a
     * different part of one response.
     */
    @GET("api/users")
    Observable<UserInfoTemplate> getUserInfo(@Query("_id") String baby_id);



    /**
     * ofst is a String here, while fetchMonthlyProgress sends ofst as a long.
     */
    @GET("api/users/anonymous")
    Observable<GlobeTemplate> fetchAnonymousUserGlobe(@Query("bid") String id,@Query("ofst") String ofst);


    /**
     * Reads UnitDataTemplate, the same type that postWeiKeShare and postUnitProgress return.
     */
    @GET("api/roadmap/unit")
    Observable<UnitDataTemplate> getUnitData(@Query("bid") String bid,
                                           @Query("unitid") String unitId,
                                           @Query("courseid") String courseId);


    /**
     * favForumPost and loveForumPost both PUT a caller-built body and discard the response.
     */
    @PUT("api/forums/fav")
    Observable<Void> favForumPost(@Body RequestBody rqBody);

    @POST("api/wechat/unbind")
    Observable<Void> logout();

    @GET("api/users")
    Observable<AddressTemplete> getUserAddress(@Query("_id") String baby_id);

    @GET("api/interaction")
    Observable<InteractLessonTemplate> getInteractLessonTemplate(@Query("_id") String id, @Query("bid") String bid);


    /**
     * type is placed into the path and key is inserted without encoding, so the caller must
     * percent-encode key. For example, type "audios" requests api/audios/search. The raw
     * ResponseBody is returned, so the caller parses it and must close it.
     */
    @GET("api/{type}/search")
    Observable<ResponseBody> search(@Path("type") String type, @Query(value = "key", encoded = true) String key, @Query("_id") String baby_id);

    /**
     * postForum and replyForum both use PUT and read the same ForumNewlyCreateTemplate from the
     * response.
     */
    @PUT("api/forums/posts")
    Observable<ForumNewlyCreateTemplate> postForum(@Body RequestBody rqBody);

    @GET("api/users/home")
    Observable<HomeInfoTemplate> fetchHomeInfo();

    @GET("api/users/homeannounce")
    Observable<ShareInfoTemplate> getShareInfo(@Query("bid") String baby_id);

    /**
     * Same endpoint as requestChargeByGet without bid.
     */
    @GET("/api/pingpp/charge")
    Observable<PingPlusPlusChargeTemplete> fetchPingPlusPlusCharge(@Query("channel") String
                                                                    channel, @Query
                                                                    ("itemid") String itemid
    );

    /**
     * Adds bid to fetchPingPlusPlusCharge's query. With a null bid the parameter is dropped, and
     * the two requests become identical.
     */
    @GET("/api/pingpp/charge")
    Observable<PingPlusPlusChargeTemplete> requestChargeByGet(@Query("channel") String
                                                                           channel, @Query
                                                                           ("itemid") String itemid, @Query("bid") String bid
    );


    @PUT("api/forums/reply")
    Observable<ForumNewlyCreateTemplate> replyForum(@Body RequestBody rqBody);



    @PUT("api/users/guest")
    Observable<UserInfoTemplate> putGuestUser();



    /**
     * Same target parameter as requestVoiceSms, but on api/sms instead of api/voice/sms.
     */
    @GET("api/sms")
    Observable<Void> requestSms(@Query("target")String target);



    @GET("/api/lessons")
    Observable<LessonsTemplate> fetchLessons(@Query("lid") String lid, @Query("bid") String bid);

    @GET("/api/lesson/roadmap")
    Observable<McTemplete> fetchLessonRoadmap(@Query("bid") String bid, @Query("typ") String typ, @Query("id") String id);


    @PUT("api/forums/love")
    Observable<Void> loveForumPost(@Body RequestBody rqBody);

    @GET("api/lottery")
    Observable<DuibaUrlTemplate>getDuibaUrl();

    @GET("api/sms/password")
    Observable<Void> requestPasswordSms(@Query("target")String target);

    @GET("api/lesson/reviews")
    Observable<ReviewsTemplate> fetchLessonReviews(@Query("bid") String bid, @Query("lv") String lv);

    @GET("/api/lessonreport")
    Observable<LessonReportTemplate> fetchLessonReport(@Query("bid") String bid, @Query("mc") String mc, @Query("ph") String ph);

    /**
     * Counterpart of logout, which POSTs to api/wechat/unbind; this one carries a caller-built
     * body.
     */
    @POST("api/wechat/bind")
    Observable<Void> bindWeChat(@Body RequestBody rqBody);

    @GET("api/course/entry")
    Observable<CourseEntranceTemplete> getCourseEntrance();

    @GET("api/babies/status")
    Observable<WearEarTemplete> fetchBabyStatus(@Query("bid") String id);

    @GET("/api/lessonreport/detail")
    Observable<LessonReportDetailTemplate> fetchLessonReportDetail(@Query("bid") String bid, @Query("typ") String typ, @Query("lv") String lv);

    @PATCH("api/users")
    Observable<UserInfoTemplate> patchUser(@Body RequestBody rqBody);

    @GET("api/storylesson/entry")
    Observable<QualityStoryLessonTemplete> fetchStoryLessonEntry();

    /**
     * The DELETE takes the baby's id from the query and reads a UserInfoTemplate from the
     * response.
     */
    @DELETE("api/babies")
    Observable<UserInfoTemplate> deleteBaby(@Query("_id") String babyId);

    /**
     * Reads the same SpeakCardModelTemplete as getSpeakFlashCard, but sends subtaskid where that
     * method sends courseid.
     */
    @GET("api/pronounce")
    Observable<SpeakCardModelTemplete> getParentSpeak(@Query("rid") String taskId, @Query("subtaskid") String subTaskId,@Query("bid") String
            bid);

    @PATCH("api/users/password")
    Observable<Void> patchPassword(@Body RequestBody requestBody);

    @GET("/api/course/curated")
    Observable<CourseRecommendTemplate> getCourseRecommend();

    @GET("api/roadmap")
    Observable<BabyIntiationTemplete> getBabyCourse(@Query("bid") String baby_id);

    /**
     * addBaby creates through PUT and updateBaby changes through PATCH, both on api/babies, and
     * both read the nested UserInfoTemplate.BabyInfoDataTmp.
     */
    @PUT("api/babies")
    Observable<UserInfoTemplate.BabyInfoDataTmp> addBaby(@Body RequestBody rqBody);

    @GET
    Call<ResponseBody> fetchUrl(@Url String url);




    /**
     * Reads the same GameTemplete type as fetchGame, but from a fixed path with no parameters.
     */
    @GET("/api/guavatar/package")
    Observable<GameTemplete> fetchGuavatarPackage();


    @PATCH("api/babies")
    Observable<UserInfoTemplate.BabyInfoDataTmp> updateBaby(@Body RequestBody rqBody);

    /**
     * Returns a Call rather than an Observable, so nothing is sent until the caller executes or
     * enqueues it.
     */
    @GET("api/stories")
    Call<StoryResponse> fetchStories(@Query("_id") String rael_uri);

    @PUT("api/events")
    Observable<Void> uploadProgress(@Body RequestBody rqBody);

    @GET("api/tvlogin/mobile")
    Observable<TVLoginModel> fetchTvLoginModel(@Query("code") String qrcodeUrl);

    /**
     * Posts progress and reads back a UnitDataTemplate, the same type that getUnitData returns.
     */
    @POST("api/roadmap/unit/progress")
    Observable<UnitDataTemplate> postUnitProgress(@Body RequestBody rqBody);


    @GET("api/notifications")
    Observable<NotificationMessageTemplate> getNotifications(@Query("_id") String id);

    @POST("api/devices")
    Observable<Void> updateDeviceInfo(@Body RequestBody rqBody);






    /**
     * Like fetchUrl, the address comes entirely from the argument, but the result is converted
     * into QiNiuTokenTemplate and delivered through an Observable.
     */
    @GET
    Observable<QiNiuTokenTemplate> fetchQiniuToken(@Url String url);

    @POST("api/fav")
    Observable<Void> postFav(@Body RequestBody request);







    @GET("api/course/recommend")
    Observable<RecommendCoursePopTemplete> getRecommendCourse(@Query("bid") String babyId);


    /**
     * The charge request is posted to the storylesson path and returns the same
     * PingPlusPlusChargeTemplete as the other charge endpoints.
     */
    @POST("api/pingpp/storylesson/charge")
    Observable<PingPlusPlusChargeTemplete> postStoryLessonCharge(@Body RequestBody rqBody);

    @GET("api/pingpp/order")
    Observable<PingPPPayResult> getOrderPayResult(@Query("oid") String oid);

    /**
     * The body is sent and the response is discarded, so subscribers only see success or an error.
     */
    @POST("api/pingpp/charge/result")
    Observable<Void> reportOrderNo(@Body RequestBody rqBody);

    @GET("api/item/intro")
    Observable<GoodsDetailTemplete> getGoodsDetail(@Query("itemid") String itemid);




    /**
     * PUT and GET share this path. The PUT sends a caller-built body, the GET looks up an order by
     * oid, and both read a StoryOrderTemplete.
     */
    @PUT("api/pingpp/storylesson/order")
    Observable<StoryOrderTemplete> putStoryOrder(@Body RequestBody rqBody);

    @GET("api/pingpp/storylesson/order")
    Observable<StoryOrderTemplete> getStoryOrder(@Query("oid") String oid);

    /**
     * Writes the address with POST to api/users/address, while reading it goes through
     * getUserAddress on api/users.
     */
    @POST("api/users/address")
    Observable<Void> saveUserAddress(@Body RequestBody rqBody);

    @GET("/api/pingpp/order/detail")
    Observable<OrderDetailTemplate> getOrderDetail(@Query("oid") String oid);

    @POST("api/storylesson/scan")
    Observable<ScanModelTemplete> scanStoryBook(@Body RequestBody rqBody);


    @GET("/api/wechat/qrcode")
    Observable<QrCodeUrlTemplete> fetchWechatQrCode(@Query("cid") String cid);



    /**
     * Reads a PostResult, while postShareGift reads a PostBaseResult.
     */
    @POST("api/roadmap/switch")
    Observable<PostResult> switchAge(@Body RequestBody rqBody);
    @GET("/api/bundle/course/intro")
    Observable<InteractLessonBundleTemplete> getInteractLessonBundle(@Query("id") String id);
    @POST("api/share/result")
    Observable<PostBaseResult> postShareGift(@Body RequestBody rqBody);

    /**
     * Courses of one channel and category, with the channel and category lists of the selection
     * page.
     */
    @GET("api/course/channel")
    Observable<CourseChannelModelTemplate> getCourseChannel(@Query("bid") String bid, @Query("channel") String channel,
                                                      @Query("page") int page, @Query("cat") String cat);

    /**
     * Asks the server for a Ping++ charge of an order, paid through the given channel.
     */
    @POST(PINGPP_CHARGE_PATH)
    Observable<PingPlusPlusChargeTemplete> requestChargeByPost(@Body RequestBody rqBody);
}
