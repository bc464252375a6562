/*
 * Sends JSON POST requests through one lazily built Retrofit service per host: the primary host by
 * default, or the backup host when isCdWork is true. Network I/O and body parsing run on the IO
 * scheduler, while result checks and callbacks run on the main thread. postObject ignores the
 * response and only toasts errors. postJson parses the body into the callback's type, rejects
 * failure codes and forwards errors after a toast. The returned Disposable lets the caller cancel.
 */
package com.tordarel.pyp.http

import android.util.Log
import android.widget.Toast
import com.tordarel.app.AppContext
import com.tordarel.pyp.common.ApiUrls
import com.tordarel.pyp.utils.NetworkUtils
import com.google.gson.Gson
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.tordarel.pyp.utils.ToastUtils

object HttpManager {
    /**
     * Created on first use; the !! holds because buildPrimaryRetrofit sets the field before
     * returning it.
     */
    private val primaryApi by lazy { buildPrimaryRetrofit()!!.create(ApiService::class.java) }
    private val backupApi by lazy { buildBackupRetrofit()!!.create(ApiService::class.java) }

    /**
     * Written only inside the synchronized blocks below, which both lock HttpManager's class
     * object.
     */
    private var primaryRetrofit: Retrofit? = null
    private var backupRetrofit: Retrofit? = null

    /** One cache for both clients: two caches on one directory would corrupt its journal. */
    private val httpCache by lazy { Cache(File(AppContext.instance.getCacheDir(), "cache"), 50L * 1024 * 1024) }


    /**
     * 构建Retrofit
     */
    private fun buildPrimaryRetrofit(): Retrofit? {
        // Double-checked creation: the outer check skips the lock once the instance is built, and
        // the inner check stops a thread that waited on the lock from building a second instance.
        if (primaryRetrofit == null) { //提高对象创建效率
            synchronized(HttpManager::class.java) {
                if (primaryRetrofit == null) { //避免多线程创建多个对象
                    primaryRetrofit = Retrofit.Builder()
                            .baseUrl(ApiUrls.getApiBaseUrl())
                            .client(buildHttpClient())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                }
            }
        }
        return primaryRetrofit
    }

    private fun buildBackupRetrofit(): Retrofit? {
        if (backupRetrofit == null) { //提高对象创建效率
            synchronized(HttpManager::class.java) {
                if (backupRetrofit == null) { //避免多线程创建多个对象
                    // Same as the primary builder, but it uses the backup base URL from
                    // ApiUrls.getCdApiBaseUrl().
                    backupRetrofit = Retrofit.Builder()
                            .baseUrl(ApiUrls.getCdApiBaseUrl())
                            .client(buildHttpClient())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                }
            }
        }
        return backupRetrofit
    }

    /**
     * 构建OkHttpClient
     */
    private fun buildHttpClient(): OkHttpClient {
        // Called once per Retrofit, so the primary and backup hosts each get their own client with
        // these settings, sharing one cache.
        val builder: OkHttpClient.Builder = OkHttpClient().newBuilder()

        //设定缓存路径和缓存大小
        builder.cache(httpCache)
        //添加http log 拦截器
        builder.addInterceptor(LoggingInterceptor.Builder()
                .tag("AE_HttpLog")
                .loggable(false)
                .setLevel(Level.BASIC)
                .log(Log.INFO)
                .build())
        //连接超时时间
        builder.connectTimeout(60L, TimeUnit.SECONDS)

        //Socket超时时间
        builder.readTimeout(60L, TimeUnit.SECONDS)
        builder.writeTimeout(60L, TimeUnit.SECONDS)
        // Lets OkHttp retry a request after a connection failure.
        builder.retryOnConnectionFailure(true)
        return builder.build()
    }

    private val primaryApiService get() = primaryApi

    private val backupApiService get() = backupApi

    fun postObject(url: String, requestObject: Any, isCdWork: Boolean = false): Disposable? {
        // Without a network it shows a short toast and returns null, so nothing is sent and the
        // caller gets no Disposable.
        if (!NetworkUtils.isNetworkAvailable(AppContext.instance)) {
            ToastUtils.makeText(AppContext.instance, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e", Toast.LENGTH_SHORT).show()
            return null
        }
        val gson = Gson()
        val raw = gson.toJson(requestObject)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), raw)

        val apiService = if (isCdWork) {
            backupApiService
        } else {
            primaryApiService
        }
        val call = apiService.post(url, requestBody)

        // The body is discarded and errors only toast, so the caller learns nothing about the
        // outcome.
        return call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(IgnoreBodyConsumer, ErrorToastConsumer)
    }

    /**
     * Unlike postObject, this skips the network check, so an offline call ends in the error
     * consumer rather than returning null.
     */
    fun <T> postJson(url: String, requestObject: Any, consumer: HttpCallback<T>, onError: Consumer<Throwable>? = null, isCdWork: Boolean = false): Disposable? {
        val gson = Gson()
        val raw = gson.toJson(requestObject)
        return sendRequest(url, raw, consumer, onError, isCdWork)
    }

    /**
     * Builds the same UTF-8 JSON body that the post methods send, for callers that assemble their
     * own requests.
     */
    fun createJsonBody(requestObject: Any): RequestBody {
        val gson = Gson()
        val raw = gson.toJson(requestObject)
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), raw)
    }

    private fun <T> sendRequest(url: String, json: String, callback: HttpCallback<T>, onError: Consumer<Throwable>?, isCdWork: Boolean): Disposable? {
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        val apiService = if (isCdWork) {
            backupApiService
        } else {
            primaryApiService
        }
        val call = apiService.post(url, requestBody)
        // Order matters here. BodyParser sits before observeOn, so Gson parsing runs on the IO
        // thread. ResultChecker comes after observeOn, so its RxBus event and throw happen on the
        // main thread. ResponseConsumer and ErrorForwardConsumer also run there.
        return call.subscribeOn(Schedulers.io())
                .map(BodyParser(callback))
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResultChecker<T>())
                .subscribe(ResponseConsumer(callback), ErrorForwardConsumer(onError))
    }

}
