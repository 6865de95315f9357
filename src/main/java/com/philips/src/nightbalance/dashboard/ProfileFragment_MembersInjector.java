// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.dashboard;

import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets a ProfileFragment's model and storageManager with this class's own two setters rather than
 * through DisposableActivity_MembersInjector.
 */
public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  /**
   * Providers are stored and asked again on each injectMembers call.
   */
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  public ProfileFragment_MembersInjector(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  public static MembersInjector<ProfileFragment> create(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider) {
    return new ProfileFragment_MembersInjector(modelProvider, storageManagerProvider);
  }

  /**
   * model is set before storageManager, and each provider is called once per fragment.
   */
  @Override
  public void injectMembers(ProfileFragment instance) {
    injectModel(instance, modelProvider.get());
    injectStorageManager(instance, storageManagerProvider.get());
  }

  /**
   * Static and direct, so it can be called with a ready Model, for example in a test, without any
   * provider.
   */
  public static void injectModel(ProfileFragment instance, Model model) {
    instance.model = model;
  }

  public static void injectStorageManager(ProfileFragment instance, SecureStorageManager storageManager) {
    instance.storageManager = storageManager;
  }
}
