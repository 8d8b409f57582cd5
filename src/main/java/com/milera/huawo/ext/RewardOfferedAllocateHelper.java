/*
 * Sends how a reward offer's money is split among its accepted entries. The editor's item and
 * per-accept amounts are turned into an AllocateInfo, serialized to JSON with Gson and posted
 * through DefaultApiService with the session's auth. The work sits inside flatMap, so nothing is
 * built or sent until the returned Observable is subscribed.
 */
package com.milera.huawo.ext;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAccept;
import com.milera.huawo.ext.api.entity.SimpleMessage;
import com.milera.huawo.module.rewardoffereddetail.waitingtopaymineedit.RewardOfferedDetailWaitingToPayMineEditPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

public class RewardOfferedAllocateHelper {

    private final DefaultApiService mDefaultApiService;

    public RewardOfferedAllocateHelper(DefaultApiService defaultApiService) {
        mDefaultApiService = defaultApiService;
    }

    public Observable<ApiResponse<SimpleMessage>> allocateOrder(final RewardOfferedDetailWaitingToPayMineEditPresenter.OrdersRewardOfferedEditor editor, SessionManager sessionManager) {
        return Observable.just(sessionManager)
                .flatMap(new Func1<SessionManager, Observable<ApiResponse<SimpleMessage>>>() {
                    @Override
                    public Observable<ApiResponse<SimpleMessage>> call(SessionManager sessionManager) {
                        // Runs on subscription and reads the editor at that moment, so edits made
                        // between calling allocateOrder and subscribing are included; an exception
                        // thrown here reaches the subscriber's onError.
                        AllocateInfo info = new AllocateInfo();
                        info.ordersRewardOfferedId = editor.item.id;
                        info.ordersRewardAcceptedList = new ArrayList<>();
                        for (OrdersRewardOfferedAccept accept : editor.item.ordersRewardAccepteds) {
                            // Null accepts and accepts with no paid amount are left out; for
                            // example, amounts 100, null and 50 produce a two-item list.
                            if (accept != null) {
                                Item item = new Item();
                                item.id = accept.id;
                                Integer money = editor.getPayedMoney(accept);
                                if (money != null) {
                                    item.money = money;
                                    info.ordersRewardAcceptedList.add(item);
                                }
                            }
                        }

                        Gson gson = new Gson();
                        Type type = new TypeToken<AllocateInfo>() {
                        }.getType();
                        // The field names of AllocateInfo and Item become the JSON keys, so
                        // renaming them changes the request body.
                        String allocateInfo = gson.toJson(info, type);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), allocateInfo);

                        // The auth token is read from the session at subscription time, not when
                        // allocateOrder is called.
                        return mDefaultApiService.allocateOrder(requestBody, sessionManager.getAuth());
                    }
                });
    }

    public static class AllocateInfo {
        public int ordersRewardOfferedId;
        public List<Item> ordersRewardAcceptedList;
    }

    public static class Item {
        public int id;
        public int money;
    }
}
