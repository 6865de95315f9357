// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.dashboard;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.UpdateAccountApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the fields of a ChangeDateOfBirthSettingActivity. The Model and SecureStorageManager go
 * through DisposableActivity_MembersInjector's static setters, and this class sets the
 * UpdateAccountApi itself.
 */
public final class ChangeDateOfBirthSettingActivity_MembersInjector implements MembersInjector<ChangeDateOfBirthSettingActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  /**
   * The only dependency this injector sets itself; the other two providers are handed to
   * DisposableActivity_MembersInjector.
   */
  private final Provider<UpdateAccountApi> updateAccountApiProvider;

  public ChangeDateOfBirthSettingActivity_MembersInjector(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.updateAccountApiProvider = updateAccountApiProvider;
  }

  public static MembersInjector<ChangeDateOfBirthSettingActivity> create(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider) {
    return new ChangeDateOfBirthSettingActivity_MembersInjector(modelProvider, storageManagerProvider, updateAccountApiProvider);
  }

  /**
   * The shared fields are set first, then the activity's own. Each provider's get runs once per
   * call, so a second call overwrites all three fields.
   */
  @Override
  public void injectMembers(ChangeDateOfBirthSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectUpdateAccountApi(instance, updateAccountApiProvider.get());
  }

  /**
   * Assigns the field directly from this package, so updateAccountApi cannot be private. It can
   * also be used alone to set just this field.
   */
  public static void injectUpdateAccountApi(ChangeDateOfBirthSettingActivity instance, UpdateAccountApi updateAccountApi) {
    instance.updateAccountApi = updateAccountApi;
  }
}
