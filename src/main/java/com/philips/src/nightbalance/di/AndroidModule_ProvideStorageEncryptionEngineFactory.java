// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.di;

import com.philips.src.nightbalance.encryption.StorageEncryptionEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory with no dependencies of its own. Every get() calls the module's
 * provideStorageEncryptionEngine again, and nothing is cached here.
 */
public final class AndroidModule_ProvideStorageEncryptionEngineFactory implements Factory<StorageEncryptionEngine> {
  private final AndroidModule module;

  public AndroidModule_ProvideStorageEncryptionEngineFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public StorageEncryptionEngine get() {
    return provideInstance(module);
  }

  public static StorageEncryptionEngine provideInstance(AndroidModule module) {
    return proxyProvideStorageEncryptionEngine(module);
  }

  public static AndroidModule_ProvideStorageEncryptionEngineFactory create(AndroidModule module) {
    return new AndroidModule_ProvideStorageEncryptionEngineFactory(module);
  }

  /**
   * A null returned by the module becomes a NullPointerException here, so whatever obtains its
   * engine through this factory never receives null.
   */
  public static StorageEncryptionEngine proxyProvideStorageEncryptionEngine(AndroidModule instance) {
    return Preconditions.checkNotNull(
        instance.provideStorageEncryptionEngine(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
