/*
 * Holds the app-wide Dagger component, which can be rebuilt at runtime, and the currently resumed
 * DisposableActivity. onCreate builds the component and injects the application, then generates
 * storage encryption keys in the background.
 */
package com.philips.src.nightbalance

import android.app.Application

import com.philips.src.nightbalance.api.ApiModule
import com.philips.src.nightbalance.di.AndroidModule
import com.philips.src.nightbalance.di.ApplicationComponent
import com.philips.src.nightbalance.di.DaggerApplicationComponent
import com.philips.src.nightbalance.encryption.StorageEncryptionEngine
import com.philips.src.nightbalance.logger.Logger

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class LunoaApplication : Application() {

    @Inject
    lateinit var storageEncryptionEngine: StorageEncryptionEngine

    /**
     * Replaced on each initializeApplicationComponent call; objects that were already injected
     * keep what the previous component gave them.
     */
    lateinit var component: ApplicationComponent

    /**
     * Set by DisposableActivity.onResume and cleared in onPause, so it is null while no
     * DisposableActivity is resumed.
     */
    var top : DisposableActivity? = null

    override fun onCreate() {
        super.onCreate()
        initializeApplicationComponent()
        // Key generation runs on an io thread so onCreate doesn't wait for it. A failure is only
        // logged: encryption generates the keys again when it first needs them.
        Single.fromCallable { storageEncryptionEngine.generateKeysIfNeeded() }.subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.e(LunoaApplication::class.java.simpleName, "Key generation failed", it) })
    }

    fun initializeApplicationComponent(){
        val component = initDaggerComponent()
        // The new component injects storageEncryptionEngine before it replaces the shared one.
        component.inject(this)
        this.component = component
    }

    private fun initDaggerComponent(): ApplicationComponent {
        return DaggerApplicationComponent
            .builder()
            .androidModule(AndroidModule(this))
            .apiModule(ApiModule())
            .build()
    }

    fun resetGlobalModel() {
        initializeApplicationComponent()
    }
}

/**
 * Throws ClassCastException when called on any other Application subclass.
 */
fun Application.resetGlobalModel() {
    (this as LunoaApplication).resetGlobalModel()
}
