// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.di;

import com.philips.src.nightbalance.api.FirmwareApi;
import com.philips.src.nightbalance.storage.FirmwareUpgradeQueue;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the FirmwareUpgradeQueue. Each get() resolves a FirmwareApi and a
 * SecureStorageManager and passes both to AndroidModule.provideFirmwareUpgradeQueue. Nothing is
 * cached here, so two get() calls make two calls to the module.
 */
public final class AndroidModule_ProvideFirmwareUpgradeQueueFactory implements Factory<FirmwareUpgradeQueue> {
  private final AndroidModule module;

  private final Provider<FirmwareApi> firmwareApiProvider;

  private final Provider<SecureStorageManager> secureStorageManagerProvider;

  /**
   * Stores the module and the two providers without calling them.
   */
  public AndroidModule_ProvideFirmwareUpgradeQueueFactory(AndroidModule module, Provider<FirmwareApi> firmwareApiProvider, Provider<SecureStorageManager> secureStorageManagerProvider) {
    this.module = module;
    this.firmwareApiProvider = firmwareApiProvider;
    this.secureStorageManagerProvider = secureStorageManagerProvider;
  }

  @Override
  public FirmwareUpgradeQueue get() {
    return provideInstance(module, firmwareApiProvider, secureStorageManagerProvider);
  }

  /**
   * firmwareApi is resolved before secureStorageManager because Java evaluates arguments left to
   * right. If the first provider throws, the second is never called.
   */
  public static FirmwareUpgradeQueue provideInstance(AndroidModule module, Provider<FirmwareApi> firmwareApiProvider, Provider<SecureStorageManager> secureStorageManagerProvider) {
    return proxyProvideFirmwareUpgradeQueue(module, firmwareApiProvider.get(), secureStorageManagerProvider.get());
  }

  /**
   * Static factory with the same arguments as the constructor.
   */
  public static AndroidModule_ProvideFirmwareUpgradeQueueFactory create(AndroidModule module, Provider<FirmwareApi> firmwareApiProvider, Provider<SecureStorageManager> secureStorageManagerProvider) {
    return new AndroidModule_ProvideFirmwareUpgradeQueueFactory(module, firmwareApiProvider, secureStorageManagerProvider);
  }

  /**
   * A null return from the module method makes checkNotNull throw a NullPointerException carrying
   * the message below.
   */
  public static FirmwareUpgradeQueue proxyProvideFirmwareUpgradeQueue(AndroidModule instance, FirmwareApi firmwareApi, SecureStorageManager secureStorageManager) {
    return Preconditions.checkNotNull(
        instance.provideFirmwareUpgradeQueue(firmwareApi, secureStorageManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
