/*
 * Fetches the story order for QualityStoryFragment and passes it to the view's updateUI.
 * requestStoryLessonByPut creates an order by sending the item id as a JSON body, and
 * requestStoryLessonByGet reloads an existing order by its id. Both run on the io scheduler,
 * deliver on the main thread and add their subscription to the getSubscription() collection from
 * BasePresenter. Both ignore errors and completion, so a failed request leaves the view unchanged.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.PostStoryTemplete;
import com.alvetro.niuwa.logic.network.json.StoryOrderTemplete;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class QualityStoryFragmentPresenter extends BasePresenter<QualityStoryFragmentView> {

    public static final String TAG = QualityStoryFragmentPresenter.class.getSimpleName();

    /**
     * Used while the view has no order data; after a failure, the view's next onResume calls this
     * again.
     */
    public void requestStoryLessonByPut(String itemID) {
        getSubscription().add(ApiClient.getInstance().apiService().putStoryOrder(generateRequestBody(itemID)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        // do nothing
                    }

                    @Override
                    public void onNext(Object response) {
                        StoryOrderTemplete temjpate = (StoryOrderTemplete) response;
                        handleOrder(temjpate);
                    }

                    // Responses without data or order, and responses that arrive with no view
                    // attached, are dropped silently, so updateUI never gets a null order.
                    public void handleOrder(StoryOrderTemplete temjpate) {
                        if (temjpate != null && temjpate.data != null
                                && temjpate.data.order != null && getUi() != null) {
                            getUi().updateUI(temjpate.data);
                        }
                    }
                }));
    }

    /**
     * Used once an order id is known; the id comes from the order in an earlier response.
     */
    public void requestStoryLessonByGet(String oid) {
        getSubscription().add(ApiClient.getInstance().apiService().getStoryOrder(oid).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        // do nothing
                    }

                    @Override
                    public void onNext(Object response) {
                        StoryOrderTemplete temjpate = (StoryOrderTemplete) response;
                        handleOrder(temjpate);
                    }

                    public void handleOrder(StoryOrderTemplete temjpate) {
                        if (temjpate != null && temjpate.data != null
                                && temjpate.data.order != null && getUi() != null) {
                            getUi().updateUI(temjpate.data);
                        }
                    }
                }));
    }

    /**
     * Builds the body from a PostStoryTemplete with only itemid set, serialized by JsonHelper.
     */
    private RequestBody generateRequestBody(String itemID) {
        PostStoryTemplete data = new PostStoryTemplete();
        data.itemid = itemID;
        String json = JsonHelper.toJson(data);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        return body;
    }
}
