package com.custom.service.store;

import com.custom.service.RetrofitItemAction;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public final class AppApi {
    private static AppApi instance;

    private AppApi() {
    }

    public static synchronized AppApi getInstance() {
        if (instance == null) {
            instance = new AppApi();
        }
        return instance;
    }

    public Disposable checkIfAppIsAvailable(String packageName, RetrofitItemAction<Response<Void>> retrofitItemAction) {
        StoreService storeService = new Retrofit.Builder()
                .baseUrl(System.getProperty("store.url", "https://play.google.com/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(StoreService.class);
        return storeService.getAppDetails(packageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(retrofitItemAction::onSuccess, retrofitItemAction::onFailure);
    }

    private interface StoreService {
        @GET("store/apps/details")
        Observable<Response<Void>> getAppDetails(@Query("id") String packageName);
    }
}
