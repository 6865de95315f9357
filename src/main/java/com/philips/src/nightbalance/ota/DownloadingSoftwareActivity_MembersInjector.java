/*
 * Injects a Model and a SecureStorageManager into a DownloadingSoftwareActivity, taking each value
 * from its Provider only when injectMembers runs. Both fields are written by the static setters of
 * DisposableActivity_MembersInjector, so the assignment for these two fields lives in one place
 * that every activity using them shares.
 */
package com.philips.src.nightbalance.ota;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class DownloadingSoftwareActivity_MembersInjector implements MembersInjector<DownloadingSoftwareActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  public DownloadingSoftwareActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  public static MembersInjector<DownloadingSoftwareActivity> create(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider) {
    return new DownloadingSoftwareActivity_MembersInjector(modelProvider, storageManagerProvider);
  }

  @Override
  public void injectMembers(DownloadingSoftwareActivity instance) {
    // get() is called on each injection, so whether two activities share one Model depends on how
    // that provider is scoped.
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
  }
}
