/*
 * Supplies a SuccessfullyPairedActivity with its model and storage manager. The providers are kept
 * until injectMembers runs, and both values are then handed to
 * DisposableActivity_MembersInjector's static setters rather than written here.
 */
package com.philips.src.nightbalance.firstpairing;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SuccessfullyPairedActivity_MembersInjector implements MembersInjector<SuccessfullyPairedActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  public SuccessfullyPairedActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {  
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  public static MembersInjector<SuccessfullyPairedActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {  
      return new SuccessfullyPairedActivity_MembersInjector(modelProvider, storageManagerProvider);
  }

  /**
   * Each call reads both providers again, model first, so the activity's fields reflect whatever
   * the bindings return at that moment.
   */
  @Override
  public void injectMembers(SuccessfullyPairedActivity instance) {  
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
  }
}
