/*
 * Declares the app backend's Retrofit endpoints, each returning an RxJava Observable of
 * ApiResponse around a typed payload; with Retrofit's RxJava adapter no request is sent until the
 * Observable is subscribed. Most calls take the session token as an explicit Authorization header
 * argument. List endpoints come in pairs: a first-page path with hard-coded limit and offset, and
 * a @Url twin that requests whatever full URL the caller passes, so later pages share the same
 * response type. ApiResponse.validateOrThrow can then reject any emitted value whose meta code is
 * not 200.
 */
package com.milera.huawo.ext.api;

import com.milera.huawo.ext.api.entity.BadgeResponse;
import com.milera.huawo.ext.api.entity.BalanceResponse;
import com.milera.huawo.ext.api.entity.CashAccountResponse;
import com.milera.huawo.ext.api.entity.CashAccountResponse2;
import com.milera.huawo.ext.api.entity.Comment;
import com.milera.huawo.ext.api.entity.CommentResponse;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.DrawingResponse;
import com.milera.huawo.ext.api.entity.MessageResponse;
import com.milera.huawo.ext.api.entity.Notice;
import com.milera.huawo.ext.api.entity.OrderBadgeResponse;
import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.ext.api.entity.OrderSpareResponse;
import com.milera.huawo.ext.api.entity.OrderYuehuaResponse;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAcceptResponse;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedResponse;
import com.milera.huawo.ext.api.entity.PaySignInfoResponse;
import com.milera.huawo.ext.api.entity.PayWayInfoResponse;
import com.milera.huawo.ext.api.entity.PhotoResponse;
import com.milera.huawo.ext.api.entity.PlayInfoResponse;
import com.milera.huawo.ext.api.entity.SignInInfo;
import com.milera.huawo.ext.api.entity.SimpleMessage;
import com.milera.huawo.ext.api.entity.SimpleMessage2;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.api.entity.UpdateUserInfo;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.api.entity.UserResponse;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Paths starting with "/" resolve from the host root of the Retrofit base URL, dropping any path
 * segment the base URL carries; the two drawing-upload paths without a leading slash resolve
 * relative to the base URL instead.
 */
public interface DefaultApiService {

    /**
     * First page of the recommend feed, 20 items ordered by time; the whole query string is fixed
     * in the path, so only the token varies.
     */
    @GET("/index/recommend?offset=0&limit=20&order=time")
    Observable<ApiResponse<MessageResponse<Drawing>>> favList(@Header("Authorization") String token);

    @GET()
    Observable<ApiResponse<MessageResponse<Drawing>>> favListWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Page size here is 12, unlike the 20 used by the sibling feeds.
     */
    @GET("/index/getphotos?limit=12&offset=0")
    Observable<ApiResponse<MessageResponse<Drawing>>> getPhotos(@Header("Authorization") String token);

    /**
     * Paged twin of getPhotos; same response type, so pages can be appended without conversion.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<Drawing>>> getPhotosWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Digest feed, first 20 entries ordered by time.
     */
    @GET("/index/digest?limit=20&offset=0&order=time")
    Observable<ApiResponse<MessageResponse<Drawing>>> digestList(@Header("Authorization") String token);

    /**
     * Paged twin of digestList through a caller-built URL.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<Drawing>>> digestListWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /*********
     * Order
     *********/
    @GET("/order/rewardOffered/myOrders?limit=20&offset=0")
    Observable<ApiResponse<MessageResponse<OrdersRewardOffered>>> getMineRewardOfferedList(@Header("Authorization") String token);

    /**
     * Paged twin of getMineRewardOfferedList.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrdersRewardOffered>>> getMineRewardOfferedListWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Same item type, OrdersRewardOffered, as the user's own offer list, but read from the
     * myAcceptedOrders path.
     */
    @GET("/order/rewardOffered/myAcceptedOrders?limit=20&offset=0")
    Observable<ApiResponse<MessageResponse<OrdersRewardOffered>>> getMyAcceptRewardOfferedList(@Header("Authorization") String token);

    /**
     * Paged twin of getMyAcceptRewardOfferedList.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrdersRewardOffered>>> getMyAcceptRewardOfferedListWithUrl(@Url String urlStr, @Header("Authorization") String token);

    // 约画订单
    @FormUrlEncoded
    @POST("/order/placeOrder")
    Observable<ApiResponse<OrderYuehuaResponse>> getYuehuaOrder(@Field("artistId") int artistId, @Field("amount") int orderMoney,
                                                                @Field("photoId") int photoId, @Header("Authorization") String token);

    // 打赏订单
    @FormUrlEncoded
    @POST("/order/reward/placeOrder")
    Observable<ApiResponse<OrderSpareResponse>> getSpareOrder(@Field("money") int money, @Field("drawingId") int drawingId, @Header("Authorization") String token);

    // region 约重画接口
    @FormUrlEncoded
    @POST("/order/rewardOffered/placeOrder")
    Observable<ApiResponse<OrdersRewardOfferedResponse>> getRewardOfferedOrder(@Field("duration") int duration, @Field("money") int money,
                                                                               @Field("photoId") int photoId, @Header("Authorization") String token);

    /**
     * Looks up one offer order by id sent as a query parameter, returning the same wrapper type
     * that getRewardOfferedOrder returns when the order is placed.
     */
    @GET("/order/rewardOffered/getOrder")
    Observable<ApiResponse<OrdersRewardOfferedResponse>> getOrdersRewardOfferedDetail(@Query("id") int id, @Header("Authorization") String token);

    // 找TA接单
    @FormUrlEncoded
    @POST("/order/rewardAccepted/placeOrder")
    Observable<ApiResponse<OrdersRewardOfferedAcceptResponse>> acceptRewardOffered(@Field("RewardOfferedId") int id, @Header("Authorization") String token);

    // 完成订单
    @POST("/order/rewardOffered/allocateOrder")
    Observable<ApiResponse<SimpleMessage>> allocateOrder(@Body RequestBody body, @Header("Authorization") String token);
    // endregion

    // 得到帐户余额
    @GET("/pay/myBalance")
    Observable<ApiResponse<BalanceResponse>> getBalance(@Header("Authorization") String token);

    /**
     * The parameter named orderTyp is sent under the query key orderType; together with orderId it
     * is the same pair that confirmPay sends as form fields.
     */
    @GET("/pay/getPayWayInfo")
    Observable<ApiResponse<PayWayInfoResponse>> getPayWayInfo(@Query("orderType") int orderTyp, @Query("orderId") int orderId, @Header("Authorization") String token);

    // 确认支付，会返回第三方签名信息
    @FormUrlEncoded
    @POST("/pay/confirmPay")
    Observable<ApiResponse<PaySignInfoResponse>> confirmPay(@Field("couponId") int couponId, @Field("couponPayMoney") int couponPayMoney,
                                                            @Field("balancePayMoney") int balancePayMoney,
                                                            @Field("thirdWay") int thirdWay, @Field("thirdPayMoney") int thirdPayMoney,
                                                            @Field("orderType") int orderType, @Field("orderId") int orderId, @Field("orderMoney") int orderMoney,
                                                            @Header("Authorization") String token);

    // 提现
    @FormUrlEncoded
    @POST("/pay/withdraw")
    Observable<ApiResponse<SimpleMessage>> postWithDraw(@Field("amount") int amount, @Field("payee") String name, @Field("payeeAccount") String account, @Header("Authorization") String token);

    /**
     * Profile lookup by numeric id; Retrofit converts the int with its string form, so 0 or a
     * negative id still produces a request.
     */
    @GET("/users/{id}")
    Observable<ApiResponse<UserResponse>> getUserInfo(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * POST with no body parameter, so Retrofit sends an empty request body and only the
     * Authorization header identifies the user.
     */
    @POST("/user/createEm")
    Observable<ApiResponse<UserResponse>> createEm(@Header("Authorization") String token);

    /**
     * The token travels as a form field here, not as an Authorization header, and the reply type
     * is SimpleMessage2, not SimpleMessage; signInWithTokenAndPhone later sends the same token and
     * cell fields plus a code.
     */
    @FormUrlEncoded
    @POST("/user/appGetBindCode")
    Observable<ApiResponse<SimpleMessage2>> requestSmsCodeForToken(@Field("token") String token, @Field("cell") String cell);

    /**
     * Badge counts for the given user id.
     */
    @GET("/users/{id}/getBadge")
    Observable<ApiResponse<BadgeResponse>> getBadge(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * First page of the user's order notifications, 20 per page.
     */
    @GET("/users/{id}/getOrderNotification?limit=20&offset=0")
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrderNotices(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Paged twin of getOrderNotices.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrderNoticesWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Fixes limit=20 but sends no offset parameter, unlike getOrderNotices.
     */
    @GET("/users/{id}/notifications?limit=20")
    Observable<ApiResponse<MessageResponse<Notice>>> getNotices(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Paged twin of getNotices.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<Notice>>> getNoticesWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Grouped order-notification counts, a separate path and type from getBadge.
     */
    @GET("/users/{id}/getOrderNotificationGroup")
    Observable<ApiResponse<OrderBadgeResponse>> getOrderNoticesBadge(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * The role query value splits each order list: role=1 here, while the Accept-named methods
     * below query the same kinds of path with role=2.
     */
    @GET("/users/{id}/getOrdersFinished?limit=20&offset=0&role=1")
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersFinished(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Paged twin of getOrdersFinished.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersFinishedWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Accepted orders with role=1.
     */
    @GET("/users/{id}/getOrdersAccepted?limit=20&offset=0&role=1")
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAccepted(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Paged twin of getOrdersAccepted.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAcceptedWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Named AcceptTimeout but requests the getOrdersExpired path with role=2.
     */
    @GET("/users/{id}/getOrdersExpired?limit=20&offset=0&role=2")
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAcceptTimeout(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Paged twin of getOrdersAcceptTimeout.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAcceptTimeoutWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Same path as getOrdersAccepted, differing only in role=2.
     */
    @GET("/users/{id}/getOrdersAccepted?limit=20&offset=0&role=2")
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAcceptAccepted(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Paged twin of getOrdersAcceptAccepted.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAcceptAcceptedWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * The role=2 counterpart of getOrdersFinished.
     */
    @GET("/users/{id}/getOrdersFinished?limit=20&offset=0&role=2")
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAcceptFinished(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Paged twin of getOrdersAcceptFinished.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAcceptFinishedWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * All orders with role=1.
     */
    @GET("/users/{id}/getOrdersAll?limit=20&offset=0&role=1")
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAll(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Paged twin of getOrdersAll.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAllWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * All orders with role=2.
     */
    @GET("/users/{id}/getOrdersAll?limit=20&offset=0&role=2")
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAcceptAll(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Paged twin of getOrdersAcceptAll.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrderNotice>>> getOrdersAcceptAllWithUrl(@Url String urlStr, @Header("Authorization") String token);

    @POST("/auth/get-code")
    @FormUrlEncoded
    Observable<ApiResponse<SimpleMessage>> getAuthSmscode(@Field("cell") String cell);

    /**
     * SignInInfo is serialized as the request body by the Retrofit instance's converter; the other
     * sign-in calls send form fields instead.
     */
    @POST("/user/login")
    Observable<ApiResponse<TokenResponse>> signIn(@Body SignInInfo signInInfo);

    /**
     * Unlike signIn, passes clientId as a separate form field alongside the code and cell.
     */
    @FormUrlEncoded
    @POST("/user/loginWithCode")
    Observable<ApiResponse<TokenResponse>> signInWithSmscode(@Field("code") String code, @Field("cell") String cell, @Field("clientId") String clientId);

    /**
     * Signs in again with a previously issued token sent as a form field, returning a
     * TokenResponse like the other sign-in calls.
     */
    @FormUrlEncoded
    @POST("/user/appAutoLogin")
    Observable<ApiResponse<TokenResponse>> signInWithToken(@Field("token") String token, @Field("clientId") String clientId);

    /**
     * Combines the token with the cell and code fields used by requestSmsCodeForToken, plus
     * clientId.
     */
    @FormUrlEncoded
    @POST("/user/appBindWithCode")
    Observable<ApiResponse<TokenResponse>> signInWithTokenAndPhone(@Field("token") String token, @Field("code") String code,
                                                                   @Field("cell") String cell, @Field("clientId") String clientId);

    /**
     * Title and content are sent form-encoded, with the user identified only by the header token.
     */
    @FormUrlEncoded
    @POST("/opinions/create")
    Observable<ApiResponse<SimpleMessage>> sendFeedback(@Field("title") String title, @Field("content") String content, @Header("Authorization") String token);

    /**
     * Retrofit writes the part name into Content-Disposition as name="<value>", so the embedded
     * quotes yield name="file"; filename="hw_avatar.jpg". The RequestBody's own media type becomes
     * the part's content type.
     */
    @Multipart
    @POST("/user/avatar/upload")
    Observable<ApiResponse<UserResponse>> uploadAvatar(@Part("file\"; filename=\"hw_avatar.jpg\"") RequestBody file, @Header("Authorization") String token);

    /**
     * UpdateUserInfo is serialized as the PUT body by the converter; the id in the path names the
     * user being changed.
     */
    @PUT("/user/{id}")
    Observable<ApiResponse<UserResponse>> updateUserInfo(@Path("id") int userId, @Body UpdateUserInfo userInfo, @Header("Authorization") String token);

    @GET("/users/getusers?order=rank")
    Observable<ApiResponse<MessageResponse<User>>> userList(@Header("Authorization") String token);

    /**
     * The username query value is percent-encoded by Retrofit, so spaces and non-ASCII characters
     * reach the server intact.
     */
    @GET("/users/search")
    Observable<ApiResponse<MessageResponse<User>>> usersSearch(@Query("username") String username, @Header("Authorization") String token);
    /**
     * Paged twin of usersSearch.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<User>>> usersSearchWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Following list with limit=20 and no offset.
     */
    @GET("/users/{id}/following?limit=20")
    Observable<ApiResponse<MessageResponse<User>>> usersFollowing(@Path("id") int userId, @Header("Authorization") String token);
    /**
     * Paged twin of usersFollowing.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<User>>> usersFollowingWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Follower list with limit=20 and no offset.
     */
    @GET("/users/{id}/followers?limit=20")
    Observable<ApiResponse<MessageResponse<User>>> usersFollower(@Path("id") int userId, @Header("Authorization") String token);
    /**
     * Paged twin of usersFollower.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<User>>> usersFollowerWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * POST with an empty body; the user id in the path and the token carry the whole request.
     */
    @POST("/user/{id}/follow")
    Observable<ApiResponse<SimpleMessage>> followUser(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Mirror of followUser on the unfollow path.
     */
    @POST("/user/{id}/unfollow")
    Observable<ApiResponse<SimpleMessage>> unfollowUser(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Two parts: the image, named through the same quoted-filename pattern as uploadAvatar, and
     * openLevel; openLevel is a RequestBody, so the caller chooses its bytes and media type.
     */
    @Multipart
    @POST("/photos/upload")
    Observable<ApiResponse<PhotoResponse>> uploadPhoto(@Part("file\"; filename=\"hw_photo.jpg\"") RequestBody file,
                                                       @Part("openLevel") RequestBody openLevel, @Header("Authorization") String token);
    /**
     * No leading slash, so this path resolves relative to the base URL. The orderType and orderId
     * parts tie the uploaded drawing to an order.
     */
    @Multipart
    @POST("photos/{id}/drawings/upload")
    Observable<ApiResponse<DrawingResponse>> uploadDrawing(@Path("id") int photoId, @Part("orderType") RequestBody orderType,
                                                           @Part("orderId") RequestBody orderId,
                                                           @Part("file\"; filename=\"hw_drawing.jpg\"") RequestBody file, @Header("Authorization") String token);

    /**
     * Sends a PNG named hw_transparent_drawing.png together with the drawingId and bg_color parts,
     * using the same relative path style as uploadDrawing.
     */
    @Multipart
    @POST("photos/{id}/drawings/uploadTransparency")
    Observable<ApiResponse<DrawingResponse>> uploadTransparentDrawing(@Path("id") int photoId, @Part("drawingId") RequestBody drawingId,
                                                                     @Part("bg_color") RequestBody bg_color,
                                                           @Part("file\"; filename=\"hw_transparent_drawing.png\"") RequestBody file, @Header("Authorization") String token);

    /**
     * Deletes a photo by id with an HTTP DELETE and no body.
     */
    @DELETE("/photos/{id}")
    Observable<ApiResponse<SimpleMessage>> deletePhoto(@Path("id") int photoId, @Header("Authorization") String token);

    /**
     * Deletes a drawing by id with an HTTP DELETE and no body.
     */
    @DELETE("/drawings/{id}")
    Observable<ApiResponse<SimpleMessage>> deleteDrawing(@Path("id") int drawingId, @Header("Authorization") String token);

    /**
     * Reports a photo; POST with an empty body.
     */
    @POST("/photos/{id}/report")
    Observable<ApiResponse<SimpleMessage>> jubaoPhoto(@Path("id") int photoId, @Header("Authorization") String token);

    /**
     * Reports a drawing; POST with an empty body.
     */
    @POST("/drawings/{id}/report")
    Observable<ApiResponse<SimpleMessage>> jubaoDrawing(@Path("id") int drawingId, @Header("Authorization") String token);

    /**
     * A user's photos, first 20.
     */
    @GET("/users/{id}/photos?limit=20&offset=0")
    Observable<ApiResponse<MessageResponse<Drawing>>> photoList(@Path("id") int userId, @Header("Authorization") String token);
    /**
     * Paged twin of photoList.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<Drawing>>> photoListWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Drawings the user liked, first 20.
     */
    @GET("/users/{id}/likes?limit=20&offset=0")
    Observable<ApiResponse<MessageResponse<Drawing>>> likeList(@Path("id") int userId, @Header("Authorization") String token);
    /**
     * Paged twin of likeList.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<Drawing>>> likeListWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * A user's drawings, first 20.
     */
    @GET("/users/{id}/drawings?limit=20&offset=0")
    Observable<ApiResponse<MessageResponse<Drawing>>> drawingList(@Path("id") int userId, @Header("Authorization") String token);
    /**
     * Paged twin of drawingList.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<Drawing>>> drawingListWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * A single drawing, returned as the same DrawingResponse type the upload calls return.
     */
    @GET("/drawings/{id}")
    Observable<ApiResponse<DrawingResponse>> drawingDetail(@Path("id") int drawingId, @Header("Authorization") String token);

    /**
     * Comments use a page size of 50, larger than the other lists.
     */
    @GET("/drawings/{id}/comments?limit=50")
    Observable<ApiResponse<MessageResponse<Comment>>> drawingCommentList(@Path("id") int drawingId, @Header("Authorization") String token);
    /**
     * Paged twin of drawingCommentList.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<Comment>>> drawingCommentListWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Reads PlayInfoResponse for a drawing from the working path prefix, the same prefix
     * uploadDrawingPlayInfo writes to.
     */
    @GET("/working/{id}/appHuiFang")
    Observable<ApiResponse<PlayInfoResponse>> drawingPlayInfo(@Path("id") int drawingId, @Header("Authorization") String token);

    /**
     * The to field carries the id of another comment as an int, alongside the content.
     */
    @FormUrlEncoded
    @POST("/drawings/{id}/comments")
    Observable<ApiResponse<CommentResponse>> publishDrawingComment(@Path("id") int drawingId, @Field("content") String content,
                                                                   @Field("to") int toCommentId, @Header("Authorization") String token);

    /**
     * drawData is sent as one form field and percent-encoded by Retrofit; the orderType, orderId,
     * photoId and drawingId fields link it to the same records that uploadDrawing uses.
     */
    @FormUrlEncoded
    @POST("/working/appSave")
    Observable<ApiResponse<SimpleMessage>> uploadDrawingPlayInfo(@Field("orderType") int orderType, @Field("orderId") int orderId, @Field("photoId") int photoId,
                                                                 @Field("drawingId") int drawingId, @Field("drawData") String drawData, @Header("Authorization") String token);

    /**
     * Cash accounts for a user id.
     */
    @GET("/users/{id}/getAccounts")
    Observable<ApiResponse<CashAccountResponse>> getCashAccounts(@Path("id") int userId, @Header("Authorization") String token);

    /**
     * Form keys are sent verbatim, so this call uses payee_Account, while postWithDraw uses
     * payeeAccount.
     */
    @FormUrlEncoded
    @PUT("/users/updateAccount")
    Observable<ApiResponse<CashAccountResponse2>> putCashAccount(@Field("payee_Account") String payeeAccount, @Field("payee") String payee, @Field("type") int type, @Header("Authorization") String token);

    /**
     * Photos from the getPhotosHasNoDrawings path, first 20 ordered by time.
     */
    @GET("/index/getPhotosHasNoDrawings?limit=20&offset=0&order=time")
    Observable<ApiResponse<MessageResponse<Drawing>>> latestList(@Header("Authorization") String token);
    /**
     * Paged twin of latestList.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<Drawing>>> latestListWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Open offer orders, first 20 ordered by time.
     */
    @GET("/order/rewardOffered/orders?limit=20&offset=0&order=time")
    Observable<ApiResponse<MessageResponse<OrdersRewardOffered>>> repayList(@Header("Authorization") String token);
    /**
     * Paged twin of repayList.
     */
    @GET()
    Observable<ApiResponse<MessageResponse<OrdersRewardOffered>>> repayListWithUrl(@Url String urlStr, @Header("Authorization") String token);

    /**
     * Takes the drawing id as a String, unlike the int ids elsewhere. The payload is typed Object,
     * so ApiResponse runs the nested check only if that object implements Validator.
     */
    @POST("/drawings/{id}/like")
    Observable<ApiResponse<Object>> drawingLike(@Path("id") String drawingId, @Header("Authorization") String token);

    /**
     * Mirror of drawingLike on the unlike path.
     */
    @POST("/drawings/{id}/unlike")
    Observable<ApiResponse<Object>> drawingUnlike(@Path("id") String drawingId, @Header("Authorization") String token);
}
