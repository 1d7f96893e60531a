package com.custom.service.fileDownload.fileload;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public final class FileApi {
    private static Call<ResponseBody> loadingCall;
    private final FileService fileService;

    private FileApi(String baseUrl) {
        fileService = new Retrofit.Builder().baseUrl(baseUrl).build().create(FileService.class);
    }

    public static FileApi getInstance(String url) {
        return new FileApi(HttpUrl.get(url).resolve("/").toString());
    }

    public static void cancelLoading() {
        if (loadingCall != null) {
            loadingCall.cancel();
        }
    }

    public void downloadFile(String url, FileCallback fileCallback) {
        Call<ResponseBody> call = fileService.download(url);
        loadingCall = call;
        Observable.fromCallable(() -> fileCallback.saveFile(call.execute()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileCallback::onSuccess, throwable -> fileCallback.onFailure(call, throwable));
    }

    private interface FileService {
        @Streaming
        @GET
        Call<ResponseBody> download(@Url String url);
    }
}
