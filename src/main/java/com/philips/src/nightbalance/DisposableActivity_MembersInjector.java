/*
 * Sets a DisposableActivity's model and storageManager fields from two providers. Its static
 * injectModel and injectStorageManager are also called by the other activity injectors here, so
 * all of those activities fill these two fields the same way.
 */
package com.philips.src.nightbalance;

import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DisposableActivity_MembersInjector implements MembersInjector<DisposableActivity> {
   private final Provider<Model> modelProvider;
   private final Provider<SecureStorageManager> storageManagerProvider;

   public DisposableActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {
      this.modelProvider = modelProvider;
      this.storageManagerProvider = storageManagerProvider;
   }

   public static MembersInjector<DisposableActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {
      return new DisposableActivity_MembersInjector(modelProvider, storageManagerProvider);
   }

   @Override
   public void injectMembers(DisposableActivity instance) {
      // model is assigned before storageManager, and each provider's get runs once per call.
      injectModel(instance, this.modelProvider.get());
      injectStorageManager(instance, this.storageManagerProvider.get());
   }

   /**
    * This writes the field directly with no check, so whatever the provider returned, including
    * null, is stored as it is.
    */
   public static void injectModel(DisposableActivity instance, Model model) {
      instance.model = model;
   }

   public static void injectStorageManager(DisposableActivity instance, SecureStorageManager storageManager) {
      instance.storageManager = storageManager;
   }
}
