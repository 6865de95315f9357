/*
 * Supplies an AboutActivity with its model, storage manager and RegisterApi from Dagger providers.
 * The constructor and create only keep the providers. injectMembers then calls get() on each,
 * passes the model and storage manager to DisposableActivity_MembersInjector's static setters, and
 * writes registerApi straight into the activity's field.
 */
package com.philips.src.nightbalance.information;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.RegisterApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutActivity_MembersInjector implements MembersInjector<AboutActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<RegisterApi> registerApiProvider;

  public AboutActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<RegisterApi> registerApiProvider) {  
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.registerApiProvider = registerApiProvider;
  }

  public static MembersInjector<AboutActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<RegisterApi> registerApiProvider) {  
      return new AboutActivity_MembersInjector(modelProvider, storageManagerProvider, registerApiProvider);
  }

  @Override
  public void injectMembers(AboutActivity instance) {  
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    // The field is assigned directly, so it must be reachable from this package; injectRegisterApi
    // below performs the same write for a value obtained without a provider.
    instance.registerApi = registerApiProvider.get();
  }

  /**
   * Sets only registerApi from a ready value, the way this class's injectMembers itself relies on
   * DisposableActivity_MembersInjector's static setters.
   */
  public static void injectRegisterApi(AboutActivity instance, RegisterApi registerApi) {  
      instance.registerApi = registerApi;
  }
}
