package com.dalvovel.net.network

import com.dalvovel.net.BuildConfig
import com.dalvovel.net.utils.trek_sdk_settings.TrekSdkSettingsUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

object RetrofitBuilder {
    /**
     * Initialize okHttpClient, it will be used for retrofit
     */
    fun createOkHttpClient(): OkHttpClient {
        val httpClient = OkHttpClient.Builder()
        val httpLoggingInterceptor = HttpLoggingInterceptor()

        // Full bodies are logged only in debug builds.
        httpLoggingInterceptor.level(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        // Redirects are not followed: 3xx responses reach callers as they are.
        httpClient.retryOnConnectionFailure(true)
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(httpLoggingInterceptor)
        // Runs after the logger, so logged requests lack the SDK headers and a 5xx shows there as
        // a failed call.
        httpClient.addInterceptor(RedirectInterceptor())

        return httpClient.build()
    }

    /** Initialize retrofit for r2d2 service
     */
    inline fun <reified T> createTrekService(): T {
        // create retrofit
        val retrofit = Retrofit.Builder()
            .baseUrl("https://r2d2.dalvovel.net") // Set the base URL
            .client(createOkHttpClient()) // Set the OkHttpClient
            .addConverterFactory(GsonConverterFactory.create()) // Add a converter factory for JSON, optional
            .build()

        // Use create method from Retrofit to create an instance of your service
        return retrofit.create(T::class.java)
    }

    /** Initialize retrofit for bb8 service
     */
    inline fun <reified T> createTrackerService(): T {
        // create retrofit
        val retrofit = Retrofit.Builder()
            .baseUrl("https://bb8.dalvovel.net") // Set the base URL
            .client(createOkHttpClient()) // Set the OkHttpClient
            .addConverterFactory(GsonConverterFactory.create()) // Add a converter factory for JSON, optional
            .build()

        // Use create method from Retrofit to create an instance of your service
        return retrofit.create(T::class.java)
    }

    /**
     * addHeader appends, so a header already on the request is kept alongside these; Content-Type
     * is added even without a body.
     */
    private fun createResponse(chain: Interceptor.Chain, request: Request): Response =
        chain.proceed(
            request.newBuilder()
                .addHeader("x-dalvovel-clientid", TrekSdkSettingsUtils.getClientId())
                .addHeader("x-dalvovel-version", "android_4.4.5")
                .addHeader("Content-Type", "application/json")
                .method(request.method, request.body)
                .build()
        )

    /**
     * Redirect interceptor
     * Adds the SDK headers to each request and turns responses with codes 500..900 into an IOException
     */
    class RedirectInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = createResponse(chain, request)

            // The range is inclusive; 4xx responses return normally. The exception message is the
            // error body text, or "null" when there is no body.
            if (response.code in 500..900) {
                throw IOException(response.body?.string())
            }

            return response
        }
    }
}
