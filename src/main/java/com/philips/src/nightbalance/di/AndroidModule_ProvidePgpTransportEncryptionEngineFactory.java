// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.di;

import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a new PgpTransportEncryptionEngine on each get() by resolving a SecureStorageManager from
 * its provider and passing it to the module's providePgpTransportEncryptionEngine. No instance is
 * kept here, so any reuse of one engine must come from outside this factory.
 */
public final class AndroidModule_ProvidePgpTransportEncryptionEngineFactory implements Factory<PgpTransportEncryptionEngine> {
  private final AndroidModule module;

  private final Provider<SecureStorageManager> secureStorageManagerProvider;

  public AndroidModule_ProvidePgpTransportEncryptionEngineFactory(AndroidModule module, Provider<SecureStorageManager> secureStorageManagerProvider) {
    this.module = module;
    this.secureStorageManagerProvider = secureStorageManagerProvider;
  }

  @Override
  public PgpTransportEncryptionEngine get() {
    return provideInstance(module, secureStorageManagerProvider);
  }

  public static PgpTransportEncryptionEngine provideInstance(AndroidModule module, Provider<SecureStorageManager> secureStorageManagerProvider) {
    // The storage manager is resolved at call time, just before the module is asked. If that
    // provider throws, the module method is never reached.
    return proxyProvidePgpTransportEncryptionEngine(module, secureStorageManagerProvider.get());
  }

  public static AndroidModule_ProvidePgpTransportEncryptionEngineFactory create(AndroidModule module, Provider<SecureStorageManager> secureStorageManagerProvider) {
    return new AndroidModule_ProvidePgpTransportEncryptionEngineFactory(module, secureStorageManagerProvider);
  }

  /**
   * Static path for a caller that already holds the storage manager. Preconditions.checkNotNull
   * turns a null from the module into a NullPointerException with the given message, so a null
   * engine is never passed on.
   */
  public static PgpTransportEncryptionEngine proxyProvidePgpTransportEncryptionEngine(AndroidModule instance, SecureStorageManager secureStorageManager) {
    return Preconditions.checkNotNull(
        instance.providePgpTransportEncryptionEngine(secureStorageManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
