// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.dashboard;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.ProfileApi;
import com.philips.src.nightbalance.api.UpdateAccountApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the four injected fields of an EditNameActivity from providers. model and storageManager
 * are written through DisposableActivity_MembersInjector's static setters. updateAccountApi and
 * profileApi are written by this class's own setters.
 */
public final class EditNameActivity_MembersInjector implements MembersInjector<EditNameActivity> {
  /**
   * The class keeps providers, not their values, so each injectMembers call asks every provider
   * again and gets whatever instance that provider hands out.
   */
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<UpdateAccountApi> updateAccountApiProvider;

  private final Provider<ProfileApi> profileApiProvider;

  /**
   * Only stores the providers; none of them is called until injectMembers runs.
   */
  public EditNameActivity_MembersInjector(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider,
      Provider<ProfileApi> profileApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.updateAccountApiProvider = updateAccountApiProvider;
    this.profileApiProvider = profileApiProvider;
  }

  public static MembersInjector<EditNameActivity> create(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider,
      Provider<ProfileApi> profileApiProvider) {
    return new EditNameActivity_MembersInjector(modelProvider, storageManagerProvider, updateAccountApiProvider, profileApiProvider);
  }

  /**
   * Fields are filled in a fixed order, base fields first. If a provider's get() throws, the
   * fields before it stay set and the ones after it stay untouched.
   */
  @Override
  public void injectMembers(EditNameActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectUpdateAccountApi(instance, updateAccountApiProvider.get());
    injectProfileApi(instance, profileApiProvider.get());
  }

  /**
   * Writes the field directly, so the field must be accessible from this package. It can also be
   * called with a ready value, which bypasses any provider.
   */
  public static void injectUpdateAccountApi(EditNameActivity instance, UpdateAccountApi updateAccountApi) {
    instance.updateAccountApi = updateAccountApi;
  }

  /**
   * Same direct write for profileApi, which is the last field injectMembers fills.
   */
  public static void injectProfileApi(EditNameActivity instance, ProfileApi profileApi) {
    instance.profileApi = profileApi;
  }
}
