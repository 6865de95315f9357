// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.dashboard.distributor;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.ProfileApi;
import com.philips.src.nightbalance.api.RemoveDistributorApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the four injected fields of a DistributorListActivity. model and storageManager go through
 * DisposableActivity_MembersInjector, and removeDistributorApi and profileApi go through the
 * setters below.
 */
public final class DistributorListActivity_MembersInjector implements MembersInjector<DistributorListActivity> {
  /**
   * Each field is a provider, so a new get() happens for every activity injected.
   */
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<RemoveDistributorApi> removeDistributorApiProvider;

  private final Provider<ProfileApi> profileApiProvider;

  /**
   * Stores the providers only. The distinct Provider types make any mix-up with the order create
   * passes them in a compile error.
   */
  public DistributorListActivity_MembersInjector(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<RemoveDistributorApi> removeDistributorApiProvider,
      Provider<ProfileApi> profileApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.removeDistributorApiProvider = removeDistributorApiProvider;
    this.profileApiProvider = profileApiProvider;
  }

  public static MembersInjector<DistributorListActivity> create(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<RemoveDistributorApi> removeDistributorApiProvider,
      Provider<ProfileApi> profileApiProvider) {
    return new DistributorListActivity_MembersInjector(modelProvider, storageManagerProvider, removeDistributorApiProvider, profileApiProvider);
  }

  /**
   * The order is base fields, then removeDistributorApi, then profileApi; a failing get() stops
   * injection at that field.
   */
  @Override
  public void injectMembers(DistributorListActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectRemoveDistributorApi(instance, removeDistributorApiProvider.get());
    injectProfileApi(instance, profileApiProvider.get());
  }

  /**
   * Direct write to the activity's field, so that field must be accessible from this package. It
   * can be called with a ready client to bypass the provider.
   */
  public static void injectRemoveDistributorApi(DistributorListActivity instance, RemoveDistributorApi removeDistributorApi) {
    instance.removeDistributorApi = removeDistributorApi;
  }

  /**
   * Same pattern for profileApi, which EditNameActivity_MembersInjector and
   * MainActivity_MembersInjector also inject into their activities.
   */
  public static void injectProfileApi(DistributorListActivity instance, ProfileApi profileApi) {
    instance.profileApi = profileApi;
  }
}
