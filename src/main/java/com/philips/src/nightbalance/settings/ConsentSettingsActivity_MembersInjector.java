/*
 * Fills the dependency fields of a ConsentSettingsActivity from three providers kept since
 * construction. injectMembers first passes the model and secure storage manager to the
 * DisposableActivity injector helpers, then sets the activity's own update-account API field.
 */
package com.philips.src.nightbalance.settings;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.UpdateAccountApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConsentSettingsActivity_MembersInjector implements MembersInjector<ConsentSettingsActivity> {
  private final Provider<UpdateAccountApi> updateAccountApiProvider;

  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  /**
   * Takes the providers in the order model, storage manager, API, which is not the order the
   * fields are declared in; create forwards them in that same order.
   */
  public ConsentSettingsActivity_MembersInjector(
      Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider) {
    this.updateAccountApiProvider = updateAccountApiProvider;
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  @Override
  public void injectMembers(ConsentSettingsActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectUpdateAccountApi(instance, updateAccountApiProvider.get());
  }

  public static MembersInjector<ConsentSettingsActivity> create(
      Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider) {
    return new ConsentSettingsActivity_MembersInjector(
        modelProvider, storageManagerProvider, updateAccountApiProvider);
  }

  public static void injectUpdateAccountApi(ConsentSettingsActivity instance, UpdateAccountApi updateAccountApi) {
    // Assigns the field directly, so that field must stay visible to this package; a null argument
    // is stored as null.
    instance.updateAccountApi = updateAccountApi;
  }
}
