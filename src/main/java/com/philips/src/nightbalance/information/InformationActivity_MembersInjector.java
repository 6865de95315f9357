/*
 * Supplies an InformationActivity with the model and storage manager it shares with other
 * activities. Both providers are held until injectMembers runs, and the values are passed to
 * DisposableActivity_MembersInjector's static setters.
 */
package com.philips.src.nightbalance.information;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InformationActivity_MembersInjector implements MembersInjector<InformationActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  public InformationActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {  
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  public static MembersInjector<InformationActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {  
      return new InformationActivity_MembersInjector(modelProvider, storageManagerProvider);
  }

  /**
   * A null provider only shows up here, as a NullPointerException from get(), because the
   * constructor stores whatever it is given.
   */
  @Override
  public void injectMembers(InformationActivity instance) {  
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
  }
}
