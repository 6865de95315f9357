/*
 * Builds the app-wide Dagger object graph, and every provider here is scoped @Singleton, so the
 * component creates each object once and hands the same instance to every consumer. Storage setup
 * forms one chain: a private SharedPreferences file feeds the storage encryption engine, that
 * engine feeds the secure storage manager, and the manager backs the stored model, the transport
 * encryption engine and both queues. Dagger works out the call order from the parameter types, so
 * no provider calls another directly.
 */
package com.philips.src.nightbalance.di

import android.content.Context
import android.content.SharedPreferences

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.api.FirmwareApi
import com.philips.src.nightbalance.api.TherapyDataApi
import com.philips.src.nightbalance.ble.TherapyDataManager
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngineImpl
import com.philips.src.nightbalance.encryption.RsaStorageEncryptionEngine
import com.philips.src.nightbalance.encryption.StorageEncryptionEngine
import com.philips.src.nightbalance.storage.FirmwareUpgradeQueue
import com.philips.src.nightbalance.storage.Model
import com.philips.src.nightbalance.storage.PersistentUploadQueue
import com.philips.src.nightbalance.storage.PgpStorageEncryptionEngine
import com.philips.src.nightbalance.storage.SecureStorageManager
import com.philips.src.nightbalance.storage.SecureStorageManagerImpl
import com.philips.src.nightbalance.storage.UploadQueue

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
open class AndroidModule(private val application: LunoaApplication) {
    /**
     * File name passed to getSharedPreferences; changing it points every storage class built here
     * at a different, empty file.
     */
    private val preferences = "preferences.secure"

    @Provides
    @Singleton
    fun provideApplicationContext(): Context = application

    @Provides
    @Singleton
    fun provideLunoaApplication(): LunoaApplication = application

    @Provides
    @Singleton
    fun provideStorageEncryptionEngine() : StorageEncryptionEngine = PgpStorageEncryptionEngine(sharedPreferences, RsaStorageEncryptionEngine(application, sharedPreferences))

    @Provides
    @Singleton
    fun provideStorageManager(cipherEngine : StorageEncryptionEngine): SecureStorageManager = SecureStorageManagerImpl(sharedPreferences, cipherEngine)

    @Provides
    @Singleton
    fun provideApplicationModel(secureStorageManager: SecureStorageManager) = secureStorageManager.loadModel() ?: Model()

    @Provides
    @Singleton
    fun providePgpTransportEncryptionEngine(secureStorageManager: SecureStorageManager): PgpTransportEncryptionEngine = PgpTransportEncryptionEngineImpl(secureStorageManager)

    @Provides
    @Singleton
    fun provideUploadQueue(therapyDataApi: TherapyDataApi, secureStorageManager: SecureStorageManager): UploadQueue = PersistentUploadQueue(therapyDataApi, secureStorageManager)

    @Provides
    @Singleton
    fun provideTherapyDataManager(secureStorageManager: SecureStorageManager, uploadQueue: UploadQueue): TherapyDataManager = TherapyDataManager(secureStorageManager, uploadQueue)

    @Provides
    @Singleton
    fun provideFirmwareUpgradeQueue(firmwareApi: FirmwareApi, secureStorageManager: SecureStorageManager): FirmwareUpgradeQueue = FirmwareUpgradeQueue(firmwareApi, secureStorageManager)

    /**
     * This getter runs again on each access, and MODE_PRIVATE keeps the file readable only by this
     * app.
     */
    private val sharedPreferences: SharedPreferences
        get() = application.getSharedPreferences(preferences, Context.MODE_PRIVATE)
}
