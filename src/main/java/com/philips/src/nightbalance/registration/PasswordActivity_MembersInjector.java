/*
 * Injects only a Model and a SecureStorageManager into a PasswordActivity, handing each to the
 * shared setters of DisposableActivity_MembersInjector. This injector gives the activity no
 * registration-specific dependency.
 */
package com.philips.src.nightbalance.registration;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class PasswordActivity_MembersInjector implements MembersInjector<PasswordActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  public PasswordActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  public static MembersInjector<PasswordActivity> create(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider) {
    return new PasswordActivity_MembersInjector(modelProvider, storageManagerProvider);
  }

  @Override
  public void injectMembers(PasswordActivity instance) {
    // Each call of injectMembers asks both providers again and overwrites both fields.
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
  }
}
