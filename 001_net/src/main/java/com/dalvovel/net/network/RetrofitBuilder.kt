/*
 * Builds Retrofit service proxies for several hosts, all decoding JSON with
 * TrekSdkSettingsUtils.json. Every create function except createCommonService attaches a fresh
 * OkHttpClient from createOkHttpClient, so each service gets its own client. On that client,
 * RedirectInterceptor sends every call through createResponse, which adds client id, version,
 * content type and user agent headers, and then turns any status from 500 to 900 into an
 * IOException. createCommonService passes no client, so Retrofit uses a default one, and none of
 * those headers or status checks apply.
 */
package com.dalvovel.net.network

import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

internal object RetrofitBuilder {
    /**
     * Reified T lets T::class.java name the interface at the call site. The string getServiceUrl
     * returns must be a valid base URL ending in '/', or baseUrl throws.
     */
    inline fun <reified T : Any> createCommonService(): T {
        val contentType = "application/json".toMediaType()
        val retrofit = Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.getServiceUrl("https://r2d2.dalvovel.net"))
            .addConverterFactory(
                TrekSdkSettingsUtils.json.asConverterFactory(
                    contentType
                )
            ).build()
        return retrofit.create(T::class.java)
    }

    /**
     * Redirects are not followed, so a 3xx reaches Retrofit unchanged. Suspend methods with a
     * plain body type then throw HttpException, while Response<ResponseBody> methods return it.
     * Connection-failure retries stay on, with 20-second connect and read limits.
     */
    fun createOkHttpClient(): OkHttpClient {
        val httpClient = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor()

        httpClient.apply {
            retryOnConnectionFailure(true)
            connectTimeout(20, TimeUnit.SECONDS)
            readTimeout(20, TimeUnit.SECONDS)
            followRedirects(false)
            followSslRedirects(false)
            // Added before RedirectInterceptor, so logging sees each request before createResponse
            // adds its headers.
            addInterceptor(loggingInterceptor)
        }

        httpClient.addInterceptor(RedirectInterceptor())

        return httpClient.build()
    }

    /**
     * The default url is evaluated at each call rather than once. Passing url targets another host
     * with the same client setup.
     */
    inline fun <reified T : Any> createTrekService(url: String = TrekSdkSettingsUtils.getServiceUrl("https://r2d2.dalvovel.net")): T {
        val contentType = "application/json".toMediaType()
        val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(createOkHttpClient())
            .addConverterFactory(
                TrekSdkSettingsUtils.json.asConverterFactory(
                    contentType
                )
            ).build()
        return retrofit.create(T::class.java)
    }

    inline fun <reified T : Any> createTrekErrorService(): T {
        val contentType = "application/json".toMediaType()
        val retrofit = Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.getServiceUrl("https://c3po.dalvovel.net"))
            .client(createOkHttpClient())
            .addConverterFactory(
                TrekSdkSettingsUtils.json.asConverterFactory(
                    contentType
                )
            ).build()
        return retrofit.create(T::class.java)
    }

    inline fun <reified T : Any> createEidsService(): T {
        val contentType = "application/json".toMediaType()
        val baseUrl = TrekSdkSettingsUtils.getServiceUrl("https://staging-trek-fp-dmp.dalvovel.net")
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createOkHttpClient())
            .addConverterFactory(
                TrekSdkSettingsUtils.json.asConverterFactory(
                    contentType
                )
            ).build()
        return retrofit.create(T::class.java)
    }

    inline fun <reified T : Any> createTrackerService(): T {
        val contentType = "application/json".toMediaType()
        val retrofit = Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.getServiceUrl("https://bb8.dalvovel.net"))
            .client(createOkHttpClient())
            .addConverterFactory(
                TrekSdkSettingsUtils.json.asConverterFactory(
                    contentType
                )
            ).build()
        return retrofit.create(T::class.java)
    }

    /**
     * Sends the request through createResponse. For status 500 through 900, it reads the body into
     * the IOException message, which also closes the body; a missing body gives a null message.
     * Other statuses, including 3xx and 4xx, pass through unchanged.
     */
    class RedirectInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()
            val originalResponse = createResponse(chain, request)
            if (originalResponse.code in 500..900) {
                val body: ResponseBody? = originalResponse.body
                throw IOException(body?.string())
            }
            return originalResponse
        }
    }

    /**
     * addHeader appends, so a same-named header already on the request is sent twice. Only
     * User-Agent is removed first, so exactly one value goes out.
     */
    private fun createResponse(chain: Interceptor.Chain, request: Request): Response {
        val newBuilder = request.newBuilder()

        val headers = newBuilder.apply {
            addHeader("x-dalvovel-clientid", TrekSdkSettingsUtils.getClientId())
            addHeader("x-dalvovel-version", "android_5.0.3-beta-1")
            addHeader("Content-Type", "application/json")
            removeHeader("User-Agent")
            addHeader(
                "User-Agent",
                TrekSdkSettingsUtils.defaultUserAgent
            )
        }

        val newRequestBuilder: Request.Builder = headers.apply {
            method(request.method, request.body)
        }

        return chain.proceed(newRequestBuilder.build())
    }
}
