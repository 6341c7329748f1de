/*
 * Declares the server's HTTP endpoints for Retrofit, which builds the implementation in
 * ApiClient.init. Each method only returns a Call, and nothing is sent until that Call is executed
 * or enqueued. Paths are relative to the base URL, and every answer is wrapped in Result. @Query
 * values go into the URL and @Field values into a form-encoded body, which is why every method
 * with @Field also carries @FormUrlEncoded. Retrofit leaves out any parameter whose value is null,
 * while int parameters are always sent. Most calls identify the account with a token parameter.
 */
package com.syvetor.biwho.net;

import com.syvetor.biwho.model.AppVersion;
import com.syvetor.biwho.model.City;
import com.syvetor.biwho.model.CommentInfoList;
import com.syvetor.biwho.model.Country;
import com.syvetor.biwho.model.LocationInfo;
import com.syvetor.biwho.model.MessageInfoList;
import com.syvetor.biwho.model.MessageInfoSubList;
import com.syvetor.biwho.model.State;
import com.syvetor.biwho.model.TokenInfo;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.model.UserInfoList;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Unlike most calls, the token travels in the form body rather than the URL, together with the
     * feedback content.
     */
    @FormUrlEncoded
    @POST("v1/user/feedback")
    Call<Result<Void>> feedBack(@Field("token") String token, @Field("content") String content);

    /**
     * Token and secret both go in the query string; ApiClient.revokeToken executes this
     * synchronously and saves the TokenInfo it returns.
     */
    @GET("v1/user/revoke_token")
    Call<Result<TokenInfo>> revokeToken(@Query("token") String token, @Query("secret") String secret);

    /**
     * Answers with an AppVersion carrying can_use, new_version and version_message.
     */
    @GET("v1/app/check_version")
    Call<Result<AppVersion>> checkAppversion(@Query("token") String token);

    /**
     * 黑名单
     */
    @GET("v1/user/block")
    Call<Result<Void>> blockUser(@Query("token") String token,
                                 @Query("to_id") int toId);

    /**
     * Like blockUser above, this call and the bookmark, unbookmark, report and like calls are GETs
     * that name the other user by to_id and return no data, so callers learn of success only from
     * the Result status.
     */
    @GET("v1/user/unblock")
    Call<Result<Void>> unblockUser(@Query("token") String token,
                                   @Query("to_id") int toId);

    @GET("v1/user/bookmark")
    Call<Result<Void>> bookmarkUser(@Query("token") String token,
                                    @Query("to_id") int toId);

    @GET("v1/user/unbookmark")
    Call<Result<Void>> unbookmarkUser(@Query("token") String token,
                                      @Query("to_id") int toId);

    @GET("v1/user/report")
    Call<Result<Void>> reportUser(@Query("token") String token,
                                  @Query("to_id") int toId);

    @GET("v1/user/like")
    Call<Result<Void>> likeUser(@Query("token") String token, @Query("to_id") int toId);

    /**
     * Takes only the token and returns no data.
     */
    @GET("v1/user/logout")
    Call<Result<Void>> logout(@Query("token") String token);

    /**
     * Age bounds, activity, page and per_page are ints and are always sent, even as 0, while a
     * null gender or location id is dropped from the query, leaving that criterion out of the
     * request.
     */
    @GET("v1/user/search")
    Call<Result<UserInfoList>> searchUserMain(@Query("token") String token,
                                              @Query("gender") String gender,
                                              @Query("lookfor_gender") int lookfor_gender,
                                              @Query("country_id") String country_id,
                                              @Query("state_id") String state_id,
                                              @Query("city_id") String city_id,
                                              @Query("min_age") int min_age,
                                              @Query("max_age") int max_age,
                                              @Query("activity") int activity,
                                              @Query("page") int page,
                                              @Query("per_page") int per_page);
    /**
     * Same GET v1/user/search with the same parameters as searchUserMain, so the two build
     * identical requests.
     */
    @GET("v1/user/search")
    Call<Result<UserInfoList>> searchUserMainList(@Query("token") String token,
                                                  @Query("gender") String gender,
                                                  @Query("lookfor_gender") int lookfor_gender,
                                                  @Query("country_id") String country_id,
                                                  @Query("state_id") String state_id,
                                                  @Query("city_id") String city_id,
                                                  @Query("min_age") int min_age,
                                                  @Query("max_age") int max_age,
                                                  @Query("activity") int activity,
                                                  @Query("page") int page,
                                                  @Query("per_page") int per_page);


    /**
     * Paged with page and per_page like the other list calls; the answer is a UserInfoList with
     * its own total, page and per_page fields.
     */
    @GET("v1/user/like_me_list")
    Call<Result<UserInfoList>> queryLikeYouUsers(@Query("token") String token, @Query("page") int page, @Query("per_page") int per_page);

    @GET("v1/user/like_list")
    Call<Result<UserInfoList>> queryYouLikeUsers(@Query("token") String token, @Query("page") int page, @Query("per_page") int per_page);


    /**
     * This call and hide_like below each take the to_id of a single user and return no data; each
     * pairs with the list call of the same kind above.
     */
    @GET("v1/user/hide_like_me")
    Call<Result<Void>> deleteLikeYouList(@Query("token") String token, @Query("to_id") int to_id);

    @GET("v1/user/hide_like")
    Call<Result<Void>> deleteYouLikeList(@Query("token") String token, @Query("to_id") int to_id);

    /**
     * Bookmark and block lists are paged the same way as the like lists.
     */
    @GET("v1/user/bookmark_list")
    Call<Result<UserInfoList>> queryBookMarkList(@Query("token") String token, @Query("page") int page, @Query("per_page") int per_page);

    @GET("v1/user/block_list")
    Call<Result<UserInfoList>> queryBlockUserList(@Query("token") String token, @Query("page") int page, @Query("per_page") int per_page);

    /**
     * A GET on v1/user/comment lists comments, while the POST below on the same path adds one.
     * homepage_id matches the field of that name in CommentInfo, and min_comment_id is a further
     * int filter that is sent even when it is 0.
     */
    @GET("v1/user/comment")
    Call<Result<CommentInfoList>> queryCommentList(@Query("token") String token, @Query("page") int page, @Query("per_page") int per_page, @Query("min_comment_id") int min_comment_id, @Query("homepage_id") int homepage_id);

    /**
     * Form-encoded like feedBack, so token, text and homepage_id all travel in the body.
     */
    @FormUrlEncoded
    @POST("v1/user/comment")
    Call<Result<Void>> postComment(@Field("token") String token, @Field("comment") String comment, @Field("homepage_id") int homepage_id);

    /**
     * type is a free string and value an int; UserInfo.PushInfo holds push_notification and
     * email_notification as ints.
     */
    @GET("v1/user/push_switch")
    Call<Result<Void>> pushSwitch(@Query("token") String token, @Query("type") String type, @Query("value") int value);

    /**
     * conv_id here and in delete_conv is the MessageInfo.conv_id of a listed conversation.
     */
    @GET("v1/user/mark_read_conv")
    Call<Result<Void>> markRead(@Query("token") String token, @Query("conv_id") int conv_id);

    @GET("v1/user/delete_conv")
    Call<Result<Void>> deleteMessage(@Query("token") String token, @Query("conv_id") int conv_id);

    /**
     * Mixes both kinds of parameter: the token and both email addresses go in the URL query
     * string, and only the password goes in the form body.
     */
    @FormUrlEncoded
    @POST("v1/user/change_email")
    Call<Result<Void>> changeEmail(@Query("token") String token,
                                   @Query("old_email") String old_email,
                                   @Query("new_email") String new_email,
                                   @Field("password") String password);

    /**
     * Both passwords travel in the body and the token in the query.
     */
    @FormUrlEncoded
    @POST("v1/user/change_password")
    Call<Result<Void>> changePassword(@Query("token") String token,
                                      @Field("old_password") String old_password,
                                      @Field("new_password") String new_password);

    /**
     * Takes the password in the body while the token stays in the query.
     */
    @FormUrlEncoded
    @POST("v1/user/set_disabled")
    Call<Result<Void>> disableAccount(@Query("token") String token,
                                      @Field("password") String password);
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("v1/user/login")
    Call<Result<UserInfo>> loginUser(@Query("email") String email,
                                     @Field("pass") String pass, @Query("nonce") String nonce);

    /**
     * 创建用户
     */
    @FormUrlEncoded
    @POST("v1/user/create")
    Call<Result<UserInfo>> createUser(@Field("gender") int gender,
                                      @Field("looking_for_gender") String looking_for_gender,
                                      @Field("nickname") String nickname,
                                      @Field("country_id") String country_id,
                                      @Field("state_id") String state_id,
                                      @Field("city_id") String city_id,
                                      @Field("birth") String birth,
                                      @Field("email") String email,
                                      @Field("password") String password,
                                      @Field("gps_lon") String gps_lon,
                                      @Field("gps_lat") String gps_lat);

    /**
     * The GET form of v1/user/reset_password takes only the email; the POST form below on the same
     * path adds the code and the new password.
     */
    @GET("v1/user/reset_password")
    Call<Result<Void>> resetPwdSendCode(@Query("email") String email);

    /**
     * Email and code travel in the query string and the new password in the form body.
     */
    @FormUrlEncoded
    @POST("v1/user/reset_password")
    Call<Result<Void>> resetPwd(@Query("email") String email,
                                @Query("code") String code,
                                @Field("password") String password);

    /**
     * Takes no user id, unlike getUserInfoById; include_comments is an int flag, so it is always
     * sent.
     */
    @GET("v1/user")
    Call<Result<UserInfo>> getUserInfo(@Query("token") String token,
                                       @Query("include_comments") int include_comments);


    /**
     * Adds user_id; both this call and getUserInfo answer with a full UserInfo.
     */
    @GET("v1/user/info")
    Call<Result<UserInfo>> getUserInfoById(@Query("token") String token,
                                           @Query("user_id") int user_id,
                                           @Query("include_comments") int include_comments);

    /**
     * 国家列表
     */
    @GET("v1/country")
    Call<Result<List<Country>>> listCountries();

    /**
     * 州列表
     */
    @GET("v1/state")
    Call<Result<List<State>>> listStates(@Query("country_id") String country_id);

    /**
     * 城市列表
     */
    @GET("v1/city")
    Call<Result<List<City>>> listCities(@Query("state_id") String state_id);

    /**
     * 关键字-》参数
     */
    @GET("v1/location_lookup")
    Call<Result<LocationInfo>> locationLookup(@Query("country") String country, @Query("state") String state, @Query("city") String city);

    /**
     * Coordinates are strings sent in a GET query string, so they reach the server exactly as the
     * caller formatted them.
     */
    @GET("v1/user/update_gps")
    Call<Result<Void>> updateLonAndLat(@Query("token") String token, @Query("gps_lon") String gps_lon, @Query("gps_lat") String gps_lat);

    /**
     * Posts the core profile fields; gender is an int here, while updateUserLookfor sends gender
     * as a string.
     */
    @FormUrlEncoded
    @POST("v1/user/update/basic")
    Call<Result<Void>> updateUserBasicInfo(@Field("token") String token,
                                           @Field("gender") int gender,
                                           @Field("nickname") String nickname,
                                           @Field("country_id") String country_id,
                                           @Field("state_id") String state_id,
                                           @Field("city_id") String city_id,
                                           @Field("birth") String birth);

    /**
     * Posts to update/plus: height, body_type, smoking and drinking match UserInfo.Plus, while
     * relationship is a top-level UserInfo field.
     */
    @FormUrlEncoded
    @POST("v1/user/update/plus")
    Call<Result<Void>> updateUserBasicInfo1(@Field("token") String token,
                                            @Field("height") int height,
                                            @Field("body_type") int body_type,
                                            @Field("smoking") int smoking,
                                            @Field("drinking") int drinking,
                                            @Field("relationship") int relationship);

    /**
     * Fields mirror UserInfo.Lookfor, with min_age and max_age always sent as ints.
     */
    @FormUrlEncoded
    @POST("v1/user/update/lookfor")
    Call<Result<Void>> updateUserLookfor(@Field("token") String token,
                                         @Field("gender") String gender,
                                         @Field("dating_type") String dating_type,
                                         @Field("min_age") int min_age,
                                         @Field("max_age") int max_age);

    /**
     * bio and, below, date_idea are each updated on their own and match UserInfo.Plus fields.
     */
    @FormUrlEncoded
    @POST("v1/user/update/bio")
    Call<Result<Void>> updateUserBio(@Field("token") String token, @Field("bio") String bio);

    @FormUrlEncoded
    @POST("v1/user/update/date_idea")
    Call<Result<Void>> updateUserDateIdea(@Field("token") String token, @Field("date_idea") String date_idea);

    /**
     * photo_cnt travels beside six fixed photo slots; slots passed as null are left out of the
     * body, so only the filled ones reach the server.
     */
    @FormUrlEncoded
    @POST("v1/user/more_details")
    Call<Result<Void>> updateUserDetails(@Field("token") String token,
                                         @Field("dating_type") String dating_type,
                                         @Field("min_age") int min_age,
                                         @Field("max_age") int max_age,
                                         @Field("bio") String bio,
                                         @Field("photo_cnt") int photo_cnt,
                                         @Field("photo_1") String photo_1,
                                         @Field("photo_2") String photo_2,
                                         @Field("photo_3") String photo_3,
                                         @Field("photo_4") String photo_4,
                                         @Field("photo_5") String photo_5,
                                         @Field("photo_6") String photo_6);

    /**
     * Same six-slot layout as updateUserDetails, plus delete_photo_ids as a single string field.
     */
    @FormUrlEncoded
    @POST("v1/user/update/photos")
    Call<Result<Void>> updateUserPhoto(@Field("token") String token,
                                       @Field("delete_photo_ids") String delete_photo_ids,
                                       @Field("photo_cnt") int photo_cnt,
                                       @Field("photo_1") String photo_1,
                                       @Field("photo_2") String photo_2,
                                       @Field("photo_3") String photo_3,
                                       @Field("photo_4") String photo_4,
                                       @Field("photo_5") String photo_5,
                                       @Field("photo_6") String photo_6);

    /**
     * 消息列表
     */
    @GET("v2/user/convs")
    Call<Result<MessageInfoList>> queryMessageList(@Query("token") String token,
                                                   @Query("page") int page,
                                                   @Query("per_page") int per_page);

    /**
     * Uses the v2 prefix like queryMessageList; with_id and min_id are ints and always sent, and
     * the answering MessageInfoSubList carries a conv_id.
     */
    @GET("v2/user/conv")
    Call<Result<MessageInfoSubList>> queryMessageSubList(@Query("token") String token,
                                                         @Query("page") int page,
                                                         @Query("per_page") int per_page,
                                                         @Query("with_id") int with_id,
                                                         @Query("min_id") int min_id);

}
