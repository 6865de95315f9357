// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import com.philips.src.nightbalance.LunoaApplication;
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the RestManager that the RestManager-based API factories in this package take through
 * their providers. It passes four dependencies to ApiModule.provideRestManager: the application,
 * the secure storage, the PGP transport encryption engine and the Model.
 */
public final class ApiModule_ProvideRestManagerFactory implements Factory<RestManager> {
  private final ApiModule module;

  /**
   * Each of the four providers is asked once per RestManager built, and the factory keeps none of
   * the results.
   */
  private final Provider<LunoaApplication> applicationProvider;

  private final Provider<SecureStorageManager> storageProvider;

  private final Provider<PgpTransportEncryptionEngine> pgpEngineProvider;

  private final Provider<Model> modelProvider;

  public ApiModule_ProvideRestManagerFactory(ApiModule module, Provider<LunoaApplication> applicationProvider, Provider<SecureStorageManager> storageProvider, Provider<PgpTransportEncryptionEngine> pgpEngineProvider, Provider<Model> modelProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.storageProvider = storageProvider;
    this.pgpEngineProvider = pgpEngineProvider;
    this.modelProvider = modelProvider;
  }

  /**
   * Nothing is cached here, so each call builds a new RestManager through the module unless a
   * provider wrapping this factory reuses one. Each RestManager-based factory in this package
   * calls get on its RestManager provider once per API object it builds.
   */
  @Override
  public RestManager get() {
    return provideInstance(module, applicationProvider, storageProvider, pgpEngineProvider, modelProvider);
  }

  public static RestManager provideInstance(ApiModule module, Provider<LunoaApplication> applicationProvider, Provider<SecureStorageManager> storageProvider, Provider<PgpTransportEncryptionEngine> pgpEngineProvider, Provider<Model> modelProvider) {
    // Arguments are evaluated left to right, so the dependencies are resolved in the order
    // application, storage, PGP engine, Model. If one provider throws, the later ones are never
    // asked.
    return proxyProvideRestManager(module, applicationProvider.get(), storageProvider.get(), pgpEngineProvider.get(), modelProvider.get());
  }

  public static ApiModule_ProvideRestManagerFactory create(ApiModule module, Provider<LunoaApplication> applicationProvider, Provider<SecureStorageManager> storageProvider, Provider<PgpTransportEncryptionEngine> pgpEngineProvider, Provider<Model> modelProvider) {
    return new ApiModule_ProvideRestManagerFactory(module, applicationProvider, storageProvider, pgpEngineProvider, modelProvider);
  }

  /**
   * A null from provideRestManager is rejected with a NullPointerException, so no API object
   * receives a null RestManager through this path.
   */
  public static RestManager proxyProvideRestManager(ApiModule instance, LunoaApplication application, SecureStorageManager storage, PgpTransportEncryptionEngine pgpEngine, Model model) {
    return Preconditions.checkNotNull(
        instance.provideRestManager(application, storage, pgpEngine, model), "Cannot return null from a non-@Nullable @Provides method");
  }
}
