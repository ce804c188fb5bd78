/*
 * Builds the Retrofit client for LorlaVoApi, stores the API token and phone name in one private
 * SharedPreferences file, and reads the device's ANDROID_ID. The token and phone name read as an
 * empty string until the matching save has run. api() takes its server from baseUrl and builds a
 * new OkHttp client and Moshi instance on each call.
 */
package com.lorlavo.camera.net

import android.content.Context
import android.provider.Settings
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Retrofit setup + a few preferences storage helpers.
 */
object ApiClient {

    /**
     * Every preferences helper here opens this same private file, so the keys below must stay
     * distinct within it.
     */
    private const val PREFS = "lorlavo"
    private const val KEY_TOKEN = "api_token"
    private const val KEY_BASE = "base_url"
    private const val KEY_PHONE_NAME = "phone_name"

    // Hosted backend — fixed in code (not user-configurable).
    const val DEFAULT_BASE_URL = "https://api.example/"

    /**
     * ANDROID_ID can come back null, and the fixed fallback then gives every such device the same
     * uid.
     */
    fun deviceUid(context: Context): String {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        ) ?: "unknown-device"
    }

    /**
     * Returns an empty string when no token has been saved; the elvis only satisfies the nullable
     * return type of getString.
     */
    fun token(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_TOKEN, "") ?: ""

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * token() sees the new value immediately.
     */
    fun saveToken(context: Context, token: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_TOKEN, token).apply()
    }

    fun phoneName(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PHONE_NAME, "") ?: ""

    fun savePhoneName(context: Context, name: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_PHONE_NAME, name).apply()
    }

    /**
     * DEFAULT_BASE_URL unless the system property lorlavo.baseUrl names another server; the stored
     * base_url value is never read.
     */
    fun baseUrl(context: Context): String = System.getProperty("lorlavo.baseUrl") ?: DEFAULT_BASE_URL

    fun saveBaseUrl(context: Context, baseUrl: String) {
        // Base URL is fixed; keep it normalized in prefs.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_BASE, DEFAULT_BASE_URL).apply()
    }

    /**
     * Retrofit rejects a base URL that does not end in "/", so a lorlavo.baseUrl override must
     * keep the trailing slash. Nothing is cached between calls.
     */
    fun api(context: Context): LorlaVoApi {
        // BASIC logs request lines and response codes with sizes, not headers or bodies.
        val logger = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
        val client = OkHttpClient.Builder().addInterceptor(logger).build()
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return Retrofit.Builder()
            .baseUrl(baseUrl(context))
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(LorlaVoApi::class.java)
    }
}
