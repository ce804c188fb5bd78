/*
 * Base class for Robolectric tests that drive MainActivity against a local StubServer. Before each
 * test it starts a fresh stub, grants fine location and installs a synchronous WorkManager; after
 * each test it stops the stub and resets process-wide caches. Helpers register the phone, launch
 * the activity, read views, poll until a condition holds, supply a GPS fix and play the camera
 * app's part.
 */
package com.lorlavo.camera

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.lorlavo.camera.data.AppDatabase
import com.lorlavo.camera.net.ApiClient
import com.lorlavo.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** The phone (Robolectric) with the stubs/ server on 127.0.0.1, as the app is started. */
abstract class AppHarness {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new harness for every test, so each test gets its own stub and its own data.
     */
    val stub = StubServer()

    @Before
    fun startPhone() {
        // The stub's base URL is published as the lorlavo.baseUrl system property before any
        // activity is launched.
        System.setProperty("lorlavo.baseUrl", stub.start())
        // Granting fine location lets currentLocation work, but it still returns null until locate
        // supplies a fix.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // SynchronousExecutor runs enqueued work on the calling thread, so no WorkManager job
        // outlives the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun stopPhone() {
        stub.stop()
        // The database is closed before the reflective reset below, so the next test opens a new
        // connection.
        AppDatabase.get(app).close()
        // Process-wide caches outlive Robolectric's per-test app: the database and FileProvider's roots.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * The stub issues a token for this device and the app stores it, so launch skips the
     * registration panel.
     */
    fun registered(): String = stub.registerPhone(ApiClient.deviceUid(app), "Front desk").also { ApiClient.saveToken(app, it) }

    /**
     * setup drives the activity through create, start and resume, which runs buildUi.
     */
    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Tiles are Buttons, which are TextViews, so the cast holds.
     */
    fun MainActivity.tiles() = findViewById<ViewGroup>(R.id.namesContainer).children.map { it as TextView }.toList()

    /** A registered phone's main screen once the stub's three employees are listed. */
    fun launchRegistered(): MainActivity {
        registered()
        // The tiles appear only after the launch sync finishes, so the helper polls for the stub's
        // three employees.
        return launch().also { main -> waitFor { main.tiles().size == 3 } }
    }

    fun pendingCount() = runBlocking { AppDatabase.get(app).attendance().pendingCount() }

    /**
     * Each round runs the main looper's pending work, then sleeps 10 ms so background threads can
     * progress; 3000 rounds give about 30 seconds before the test fails.
     */
    fun waitFor(what: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun locate(lat: Double, lng: Double) {
        // A fresh GPS fix with 5 m accuracy becomes the provider's last known location.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }

    /** The camera app's part: writes the photo into the intent's output and answers OK. */
    fun answerCamera(activity: Activity, photo: Bitmap): Intent {
        // Waits until takePhoto has launched the camera intent.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        // The photo is written as JPEG into the FileProvider URI from EXTRA_OUTPUT, and only then
        // is RESULT_OK sent, so takePhoto finds a non-empty file.
        val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        @Suppress("DEPRECATION")
        activity.contentResolver.openOutputStream(started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(jpeg) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        return started.intent
    }
}
