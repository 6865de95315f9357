// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.di;

import com.philips.src.nightbalance.api.TherapyDataApi;
import com.philips.src.nightbalance.storage.SecureStorageManager;
import com.philips.src.nightbalance.storage.UploadQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves a TherapyDataApi and a SecureStorageManager and passes both to the module's
 * provideUploadQueue. The queue is not cached here. The therapy data manager factory takes an
 * UploadQueue provider, so when the two are wired together a get() there runs this factory's work
 * as well.
 */
public final class AndroidModule_ProvideUploadQueueFactory implements Factory<UploadQueue> {
  private final AndroidModule module;

  private final Provider<TherapyDataApi> therapyDataApiProvider;

  private final Provider<SecureStorageManager> secureStorageManagerProvider;

  public AndroidModule_ProvideUploadQueueFactory(AndroidModule module, Provider<TherapyDataApi> therapyDataApiProvider, Provider<SecureStorageManager> secureStorageManagerProvider) {
    this.module = module;
    this.therapyDataApiProvider = therapyDataApiProvider;
    this.secureStorageManagerProvider = secureStorageManagerProvider;
  }

  @Override
  public UploadQueue get() {
    return provideInstance(module, therapyDataApiProvider, secureStorageManagerProvider);
  }

  public static UploadQueue provideInstance(AndroidModule module, Provider<TherapyDataApi> therapyDataApiProvider, Provider<SecureStorageManager> secureStorageManagerProvider) {
    // The API is resolved before the storage manager, matching the order of the module method's
    // parameters. A throw from the API provider skips the storage provider.
    return proxyProvideUploadQueue(module, therapyDataApiProvider.get(), secureStorageManagerProvider.get());
  }

  public static AndroidModule_ProvideUploadQueueFactory create(AndroidModule module, Provider<TherapyDataApi> therapyDataApiProvider, Provider<SecureStorageManager> secureStorageManagerProvider) {
    return new AndroidModule_ProvideUploadQueueFactory(module, therapyDataApiProvider, secureStorageManagerProvider);
  }

  /**
   * A null queue from the module is turned into a NullPointerException rather than handed to
   * callers.
   */
  public static UploadQueue proxyProvideUploadQueue(AndroidModule instance, TherapyDataApi therapyDataApi, SecureStorageManager secureStorageManager) {
    return Preconditions.checkNotNull(
        instance.provideUploadQueue(therapyDataApi, secureStorageManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
