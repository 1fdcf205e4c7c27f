package com.fenvonix.messenger.network;

import android.os.Handler;
import android.os.Looper;

import com.fenvonix.messenger.App;
import com.fenvonix.messenger.data.BaseResponseModel;
import com.fenvonix.messenger.data.MessageModel;
import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.data.SearchModel;
import com.fenvonix.messenger.data.UserModel;
import com.fenvonix.messenger.utils.Const;
import com.fenvonix.messenger.utils.SharedPreferenceUtils;
import com.fenvonix.messenger.utils.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's REST calls. Each request carries the session token; callbacks come on the main
 * thread.
 */
public class Service {

    public interface NetworkCallback<T> {
        void onSuccess(T data);

        void onError(Throwable error);
    }

    private interface Api {
        @POST("registration")
        Call<BaseResponseModel> registration(@Body UserModel user);

        @POST("login")
        Call<UserModel> login(@Body UserModel user);

        @GET("checkLogin")
        Call<BaseResponseModel> checkLogin();

        @POST("fcmToken")
        Call<BaseResponseModel> updateFCMToken(@Body Map<String, String> body);

        @GET("rooms")
        Call<List<RoomModel>> loadUserConversations(@Query("userId") String userId);

        @GET("users/search")
        Call<List<SearchModel>> findUserByEmail(@Query("email") String email);

        @POST("rooms")
        Call<RoomModel> createGroup(@Body RoomModel room);

        @POST("rooms/{id}/rename")
        Call<BaseResponseModel> renameGroup(@Path("id") String roomId, @Body Map<String, String> body);

        @GET("rooms/{id}/members")
        Call<List<SearchModel>> getGroupMembers(@Path("id") String roomId);

        @POST("rooms/{id}/members")
        Call<BaseResponseModel> addUserToGroup(@Path("id") String roomId, @Body Map<String, String> body);

        @DELETE("rooms/{id}/members/{userId}")
        Call<BaseResponseModel> deleteMemberFromGroup(@Path("id") String roomId, @Path("userId") String userId);

        @GET("rooms/{id}/messages")
        Call<List<MessageModel>> loadLastMessages(@Path("id") String roomId, @Query("limit") int limit);

        @Multipart
        @POST("upload")
        Call<BaseResponseModel> uploadFile(@Part MultipartBody.Part file, @Part("meta") RequestBody meta);
    }

    private static Api api;

    private static Api api() {
        if (api == null) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("token", Utils.getToken(App.getInstance())).build()))
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(Const.SERVER_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread::post)
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    private static <T> void enqueue(Call<T> call, NetworkCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable error) {
                callback.onError(error);
            }
        });
    }

    public static void registration(UserModel user, NetworkCallback<BaseResponseModel> callback) {
        enqueue(api().registration(user), callback);
    }

    /**
     * A successful login keeps the session token that the server hands out.
     */
    public static void login(String email, String password, NetworkCallback<UserModel> callback) {
        enqueue(api().login(new UserModel(email, null, password)), new NetworkCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel user) {
                if (user.getCode() == 200) {
                    SharedPreferenceUtils.getInstance(App.getInstance()).setValue("token", user.getToken());
                }
                callback.onSuccess(user);
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public static void checkLogin(NetworkCallback<BaseResponseModel> callback) {
        enqueue(api().checkLogin(), callback);
    }

    public static void updateFCMToken(String userId, String token, NetworkCallback<BaseResponseModel> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("userId", userId);
        body.put("token", token);
        enqueue(api().updateFCMToken(body), callback);
    }

    public static void loadUserConversations(String userId, NetworkCallback<List<RoomModel>> callback) {
        enqueue(api().loadUserConversations(userId), callback);
    }

    public static void findUserByEmail(String email, NetworkCallback<List<SearchModel>> callback) {
        enqueue(api().findUserByEmail(email), callback);
    }

    public static void createGroup(RoomModel room, NetworkCallback<RoomModel> callback) {
        enqueue(api().createGroup(room), callback);
    }

    public static void renameGroup(String name, String roomId, NetworkCallback<BaseResponseModel> callback) {
        enqueue(api().renameGroup(roomId, Collections.singletonMap("name", name)), callback);
    }

    public static void getGroupMembers(String roomId, NetworkCallback<List<SearchModel>> callback) {
        enqueue(api().getGroupMembers(roomId), callback);
    }

    public static void addUserToGroup(String userId, String roomId, NetworkCallback<BaseResponseModel> callback) {
        enqueue(api().addUserToGroup(roomId, Collections.singletonMap("userId", userId)), callback);
    }

    public static void deleteMemberFromGroup(String roomId, String userId, NetworkCallback<BaseResponseModel> callback) {
        enqueue(api().deleteMemberFromGroup(roomId, userId), callback);
    }

    public static void loadLastMessages(String roomId, int limit, NetworkCallback<List<MessageModel>> callback) {
        enqueue(api().loadLastMessages(roomId, limit), callback);
    }

    public static void uploadFile(MultipartBody.Part file, RequestBody meta, NetworkCallback<BaseResponseModel> callback) {
        enqueue(api().uploadFile(file, meta), callback);
    }
}
