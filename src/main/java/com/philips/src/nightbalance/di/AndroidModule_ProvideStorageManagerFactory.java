// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.di;

import com.philips.src.nightbalance.encryption.StorageEncryptionEngine;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() first resolves a StorageEncryptionEngine, then hands it to the module's
 * provideStorageManager. The manager built is not kept, so each call returns whatever the module
 * builds on that call.
 */
public final class AndroidModule_ProvideStorageManagerFactory implements Factory<SecureStorageManager> {
  private final AndroidModule module;

  /**
   * Carries the StorageEncryptionEngine the manager is built over, despite its cipher name.
   */
  private final Provider<StorageEncryptionEngine> cipherEngineProvider;

  public AndroidModule_ProvideStorageManagerFactory(AndroidModule module, Provider<StorageEncryptionEngine> cipherEngineProvider) {
    this.module = module;
    this.cipherEngineProvider = cipherEngineProvider;
  }

  @Override
  public SecureStorageManager get() {
    return provideInstance(module, cipherEngineProvider);
  }

  public static SecureStorageManager provideInstance(AndroidModule module, Provider<StorageEncryptionEngine> cipherEngineProvider) {
    // The engine is resolved before the module call. A throw from the engine provider means
    // provideStorageManager never runs.
    return proxyProvideStorageManager(module, cipherEngineProvider.get());
  }

  public static AndroidModule_ProvideStorageManagerFactory create(AndroidModule module, Provider<StorageEncryptionEngine> cipherEngineProvider) {
    return new AndroidModule_ProvideStorageManagerFactory(module, cipherEngineProvider);
  }

  /**
   * Rejects a null manager from the module with a NullPointerException instead of returning it.
   */
  public static SecureStorageManager proxyProvideStorageManager(AndroidModule instance, StorageEncryptionEngine cipherEngine) {
    return Preconditions.checkNotNull(
        instance.provideStorageManager(cipherEngine), "Cannot return null from a non-@Nullable @Provides method");
  }
}
