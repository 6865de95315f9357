// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.dashboard;

import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the single injected field of a NightFragment. Unlike the activity injectors, it writes
 * storageManager with its own setter, not DisposableActivity_MembersInjector's.
 */
public final class NightFragment_MembersInjector implements MembersInjector<NightFragment> {
  private final Provider<SecureStorageManager> storageManagerProvider;

  public NightFragment_MembersInjector(
      Provider<SecureStorageManager> storageManagerProvider) {
    this.storageManagerProvider = storageManagerProvider;
  }

  public static MembersInjector<NightFragment> create(
      Provider<SecureStorageManager> storageManagerProvider) {
    return new NightFragment_MembersInjector(storageManagerProvider);
  }

  /**
   * Calls the provider once per injected fragment instance.
   */
  @Override
  public void injectMembers(NightFragment instance) {
    injectStorageManager(instance, storageManagerProvider.get());
  }

  /**
   * Direct field write, so storageManager must be accessible from this package.
   */
  public static void injectStorageManager(NightFragment instance, SecureStorageManager storageManager) {
    instance.storageManager = storageManager;
  }
}
