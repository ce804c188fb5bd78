package com.lorlavo.stub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/**
 * The start, standing in for the phone's launcher (Robolectric is the phone): starts the stubs/
 * server, sets up the manifest's providers as Android does at launch, opens the manifest's
 * launcher activity, lets its 900 ms pass, opens the activity it starts, and then prints what that
 * screen shows, writes a PNG of it to target/main-screen.png and prints SyncWorker's runs.
 * Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private fun open(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        else -> emptyList()
    }

    @Test
    fun start() {
        val stub = StubServer()
        System.setProperty("lorlavo.baseUrl", stub.start())
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        val main = open(shadowOf(splash).nextStartedActivity)
        // The phone's network comes up, as Android reports it to the callbacks WorkManager registered.
        val network = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        for (capability in listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
            NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
            NetworkCapabilities.NET_CAPABILITY_VALIDATED, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
        )) shadowOf(online).addCapability(capability)
        repeat(50) { if (shadowOf(network).networkCallbacks.isEmpty()) Thread.sleep(10) }
        shadowOf(network).networkCallbacks.forEach {
            it.onCapabilitiesChanged(network.activeNetwork!!, online)
            it.onBlockedStatusChanged(network.activeNetwork!!, false)
        }
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("Screen ${main.javaClass.simpleName}:")
        texts(main.window.decorView).forEach { println("  $it") }
        val root = main.window.decorView
        val png = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(png))
        File("target/main-screen.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote target/main-screen.png")
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync").get().forEach {
            println("SyncWorker ${it.state}, next run at ${java.time.Instant.ofEpochMilli(it.nextScheduleTimeMillis)}")
        }
        ShadowLog.getLogs().filter { it.tag.startsWith("WM-") && "SyncWorker" in it.msg }.forEach { println("  ${it.msg}") }
        stub.stop()
    }
}
