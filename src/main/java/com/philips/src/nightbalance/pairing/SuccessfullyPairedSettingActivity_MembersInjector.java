/*
 * Injects only the Model and the SecureStorageManager into a SuccessfullyPairedSettingActivity,
 * through the shared setters of DisposableActivity_MembersInjector. It keeps the two providers and
 * calls each one once per injectMembers.
 */
package com.philips.src.nightbalance.pairing;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class SuccessfullyPairedSettingActivity_MembersInjector implements MembersInjector<SuccessfullyPairedSettingActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  /**
   * The constructor stores the providers without calling them, so building this injector creates
   * no Model or storage manager.
   */
  public SuccessfullyPairedSettingActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  public static MembersInjector<SuccessfullyPairedSettingActivity> create(
      Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {
    return new SuccessfullyPairedSettingActivity_MembersInjector(modelProvider, storageManagerProvider);
  }

  @Override
  public void injectMembers(SuccessfullyPairedSettingActivity instance) {
    // This class has no setters of its own, so any field the activity adds beyond these two is
    // left unset by this injector.
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
  }
}
