/*
 * Injects only a Model and a SecureStorageManager into a BLEScanActivity. Both values come from
 * the providers held since construction and are handed to the shared setters of
 * DisposableActivity_MembersInjector.
 */
package com.philips.src.nightbalance.pairing;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class BLEScanActivity_MembersInjector implements MembersInjector<BLEScanActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  public BLEScanActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  /**
   * create builds the same injector as the constructor but returns it typed as the MembersInjector
   * interface.
   */
  public static MembersInjector<BLEScanActivity> create(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider) {
    return new BLEScanActivity_MembersInjector(modelProvider, storageManagerProvider);
  }

  @Override
  public void injectMembers(BLEScanActivity instance) {
    // The Model is set before the storage manager, and nothing checks either value for null, so
    // whatever a provider returns is stored as is.
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
  }
}
