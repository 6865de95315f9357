// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.dashboard;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.ChangePasswordApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects a ChangePasswordSettingActivity with the Model and SecureStorageManager, through
 * DisposableActivity_MembersInjector, and with a ChangePasswordApi, all from providers held by
 * this injector.
 */
public final class ChangePasswordSettingActivity_MembersInjector implements MembersInjector<ChangePasswordSettingActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  /**
   * Resolved on each injectMembers call, not when the injector is built.
   */
  private final Provider<ChangePasswordApi> changePasswordApiProvider;

  public ChangePasswordSettingActivity_MembersInjector(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<ChangePasswordApi> changePasswordApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.changePasswordApiProvider = changePasswordApiProvider;
  }

  /**
   * Static creator for components; the three providers are only stored, and nothing is resolved
   * until injectMembers runs.
   */
  public static MembersInjector<ChangePasswordSettingActivity> create(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<ChangePasswordApi> changePasswordApiProvider) {
    return new ChangePasswordSettingActivity_MembersInjector(modelProvider, storageManagerProvider, changePasswordApiProvider);
  }

  /**
   * The two shared fields come first, then changePasswordApi. The activity must already be
   * constructed, so its constructor sees none of these values.
   */
  @Override
  public void injectMembers(ChangePasswordSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectChangePasswordApi(instance, changePasswordApiProvider.get());
  }

  /**
   * Writes the field directly, which requires changePasswordApi to be visible within this package;
   * a second call simply replaces the reference.
   */
  public static void injectChangePasswordApi(ChangePasswordSettingActivity instance, ChangePasswordApi changePasswordApi) {
    instance.changePasswordApi = changePasswordApi;
  }
}
