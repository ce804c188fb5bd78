/*
 * Shows a splash layout, then after a delay opens MainActivity and finishes itself.
 */
package com.lorlavo.camera

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private val launchMainRunnable = Runnable {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing drops the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        handler.postDelayed(launchMainRunnable, 900)
    }

    override fun onDestroy() {
        // Removing the pending runnable keeps MainActivity from launching after the splash is
        // closed early.
        handler.removeCallbacks(launchMainRunnable)
        super.onDestroy()
    }
}
