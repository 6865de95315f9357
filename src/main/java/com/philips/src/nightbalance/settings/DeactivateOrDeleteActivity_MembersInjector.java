/*
 * Sets up a DeactivateOrDeleteActivity from three providers kept since construction. injectMembers
 * sets the base-class model and secure storage manager through the DisposableActivity injector
 * helpers, then sets the deactivate/delete API field. The static injectDeactivateDeleteApi can
 * also be called on its own, without an injector instance.
 */
package com.philips.src.nightbalance.settings;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.DeactivateDeleteApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeactivateOrDeleteActivity_MembersInjector implements MembersInjector<DeactivateOrDeleteActivity> {
  private final Provider<DeactivateDeleteApi> deactivateDeleteApiProvider;

  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  /**
   * Takes the providers in the order model, storage manager, API, which is not the order the
   * fields are declared in; create keeps that order.
   */
  public DeactivateOrDeleteActivity_MembersInjector(
      Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider,
      Provider<DeactivateDeleteApi> deactivateDeleteApiProvider) {
    this.deactivateDeleteApiProvider = deactivateDeleteApiProvider;
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  @Override
  public void injectMembers(DeactivateOrDeleteActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectDeactivateDeleteApi(instance, deactivateDeleteApiProvider.get());
  }

  public static MembersInjector<DeactivateOrDeleteActivity> create(
      Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider,
      Provider<DeactivateDeleteApi> deactivateDeleteApiProvider) {
    return new DeactivateOrDeleteActivity_MembersInjector(
        modelProvider, storageManagerProvider, deactivateDeleteApiProvider);
  }

  public static void injectDeactivateDeleteApi(DeactivateOrDeleteActivity instance,
      DeactivateDeleteApi deactivateDeleteApi) {
    // Assigns the field directly, so the field must not be private; a null instance throws
    // NullPointerException.
    instance.deactivateDeleteApi = deactivateDeleteApi;
  }
}
