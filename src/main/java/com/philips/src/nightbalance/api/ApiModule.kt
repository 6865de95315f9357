/*
 * Dagger module that builds one RestManager and derives every REST interface from its Retrofit
 * instance. Each provider is a @Singleton, so within one component all APIs share the same
 * RestManager and Retrofit configuration. Dagger resolves RestManager first, from the application,
 * secure storage, the PGP transport engine and the model, before any API can be created.
 * VersionController and ConsentStorageController are built on top of the generated VersionApi and
 * RegisterApi.
 */
package com.philips.src.nightbalance.api

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.annotations.DebugOpenClass
import com.philips.src.nightbalance.consent.ConsentStorageController
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine
import com.philips.src.nightbalance.storage.Model
import com.philips.src.nightbalance.storage.SecureStorageManager
import com.philips.src.nightbalance.version.VersionController
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The class is declared open, and DebugOpenClass is its only non-Dagger annotation.
 */
@DebugOpenClass
@Module
open class ApiModule {

    @Provides
    @Singleton
    fun provideRestManager(application: LunoaApplication, storage: SecureStorageManager, pgpEngine: PgpTransportEncryptionEngine, model: Model) = RestManager(application, storage, pgpEngine, model)

    @Provides
    @Singleton
    fun provideRegisterApi(restManager: RestManager): RegisterApi = restManager.retrofit.create(RegisterApi::class.java)

    @Provides
    @Singleton
    fun provideLoginApi(restManager: RestManager): LoginApi = restManager.retrofit.create(LoginApi::class.java)

    @Provides
    @Singleton
    fun provideProfileApi(restManager: RestManager): ProfileApi = restManager.retrofit.create(ProfileApi::class.java)

    @Provides
    @Singleton
    fun provideOnboardingApi(restManager: RestManager): OnboardingApi = restManager.retrofit.create(OnboardingApi::class.java)

    @Provides
    @Singleton
    fun provideUpdateAccountApi(restManager: RestManager): UpdateAccountApi = restManager.retrofit.create(UpdateAccountApi::class.java)

    @Provides
    @Singleton
    fun provideLogOutApi(restManager: RestManager): LogOutApi = restManager.retrofit.create(LogOutApi::class.java)

    @Provides
    @Singleton
    fun provideDeactivateDeleteApi(restManager: RestManager): DeactivateDeleteApi = restManager.retrofit.create(DeactivateDeleteApi::class.java)

    @Provides
    @Singleton
    fun provideRemoveDistributorApi(restManager: RestManager): RemoveDistributorApi = restManager.retrofit.create(RemoveDistributorApi::class.java)

    @Provides
    @Singleton
    fun provideChangePasswordApi(restManager: RestManager): ChangePasswordApi = restManager.retrofit.create(ChangePasswordApi::class.java)

    @Provides
    @Singleton
    fun provideTherapyDataApi(restManager: RestManager): TherapyDataApi = restManager.retrofit.create(TherapyDataApi::class.java)

    @Provides
    @Singleton
    fun provideVersionApi(restManager: RestManager): VersionApi = restManager.retrofit.create(VersionApi::class.java)

    @Provides
    @Singleton
    fun provideVersionController(versionApi: VersionApi) = VersionController(versionApi)

    @Provides
    @Singleton
    fun provideSensorDeviceApi(restManager: RestManager): SensorDeviceApi = restManager.retrofit.create(SensorDeviceApi::class.java)

    @Provides
    @Singleton
    fun provideFirmwareApi(restManager: RestManager): FirmwareApi = restManager.retrofit.create(FirmwareApi::class.java)

    @Provides
    @Singleton
    fun providePrivacyPolicyController(model: Model, registerApi: RegisterApi) = ConsentStorageController(registerApi, model)
}
