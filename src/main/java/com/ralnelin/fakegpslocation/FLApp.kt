/*
 * Application subclass that installs multidex before anything else, then in onCreate initializes
 * Firebase, stores itself in a static context holder, runs AppStartup and sets Remote Config
 * defaults before fetching newer values in the background.
 */
package com.ralnelin.fakegpslocation

import android.annotation.SuppressLint
import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import app.startup.AppStartup
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class FLApp : MultiDexApplication() {
    private var remoteConfig: FirebaseRemoteConfig? = null

    companion object {

        @SuppressLint("StaticFieldLeak")
        private lateinit var context: Context

        @JvmStatic
        fun requireContext(): Context {
            // The context is lateinit, so a call before onCreate assigns it throws
            // UninitializedPropertyAccessException.
            return context
        }

    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        /**
         * Initialize Firebase
         */
        FirebaseApp.initializeApp(this)


        /**
         * Initialize a Context holder for app
         */
        context = this

        AppStartup.INSTANCE.init(this)

        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance()

        remoteConfig?.setDefaultsAsync(R.xml.remote_config_defaults)

        // cacheExpiration is 1 hour
        val cacheExpiration: Long = 3600

        // The fetch is asynchronous and fetched values are activated only when it succeeds, so
        // until then reads return the defaults set above.
        remoteConfig?.let { remoteConfig ->
            remoteConfig.fetch(cacheExpiration).addOnCompleteListener { task ->
                if (task.isSuccessful) { // If task successful, activate the fetched config
                    remoteConfig.activate()
                }
            }
        }
    }
}
