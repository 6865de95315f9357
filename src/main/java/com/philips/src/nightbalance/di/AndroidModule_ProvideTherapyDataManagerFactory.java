// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.di;

import com.philips.src.nightbalance.ble.TherapyDataManager;
import com.philips.src.nightbalance.storage.SecureStorageManager;
import com.philips.src.nightbalance.storage.UploadQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Joins two dependencies into one TherapyDataManager. On each get() it reads the
 * SecureStorageManager provider and then the UploadQueue provider, and passes both values to the
 * module's provideTherapyDataManager. Nothing is cached between calls.
 */
public final class AndroidModule_ProvideTherapyDataManagerFactory implements Factory<TherapyDataManager> {
  private final AndroidModule module;

  private final Provider<SecureStorageManager> secureStorageManagerProvider;

  private final Provider<UploadQueue> uploadQueueProvider;

  public AndroidModule_ProvideTherapyDataManagerFactory(AndroidModule module, Provider<SecureStorageManager> secureStorageManagerProvider, Provider<UploadQueue> uploadQueueProvider) {
    this.module = module;
    this.secureStorageManagerProvider = secureStorageManagerProvider;
    this.uploadQueueProvider = uploadQueueProvider;
  }

  @Override
  public TherapyDataManager get() {
    return provideInstance(module, secureStorageManagerProvider, uploadQueueProvider);
  }

  public static TherapyDataManager provideInstance(AndroidModule module, Provider<SecureStorageManager> secureStorageManagerProvider, Provider<UploadQueue> uploadQueueProvider) {
    // Providers are read left to right: storage manager first, then upload queue. If the first
    // throws, the second is never asked. The two types differ, so swapping the arguments would not
    // compile.
    return proxyProvideTherapyDataManager(module, secureStorageManagerProvider.get(), uploadQueueProvider.get());
  }

  public static AndroidModule_ProvideTherapyDataManagerFactory create(AndroidModule module, Provider<SecureStorageManager> secureStorageManagerProvider, Provider<UploadQueue> uploadQueueProvider) {
    return new AndroidModule_ProvideTherapyDataManagerFactory(module, secureStorageManagerProvider, uploadQueueProvider);
  }

  /**
   * Lets a caller that already holds both values get the manager without a factory instance.
   * checkNotNull turns a null result into a NullPointerException with the fixed message.
   */
  public static TherapyDataManager proxyProvideTherapyDataManager(AndroidModule instance, SecureStorageManager secureStorageManager, UploadQueue uploadQueue) {
    return Preconditions.checkNotNull(
        instance.provideTherapyDataManager(secureStorageManager, uploadQueue), "Cannot return null from a non-@Nullable @Provides method");
  }
}
