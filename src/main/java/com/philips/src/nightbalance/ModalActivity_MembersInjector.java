/*
 * Fills a ModalActivity's model and storageManager from two providers. This injector sets no other
 * field, so injecting a ModalActivity means only the DisposableActivity part, done through that
 * class's static helpers.
 */
package com.philips.src.nightbalance;

import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ModalActivity_MembersInjector implements MembersInjector<ModalActivity> {
   private final Provider<Model> modelProvider;
   private final Provider<SecureStorageManager> storageManagerProvider;

   public ModalActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {
      this.modelProvider = modelProvider;
      this.storageManagerProvider = storageManagerProvider;
   }

   /**
    * A static factory that gives the same result as calling the constructor with these two
    * providers.
    */
   public static MembersInjector<ModalActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {
      return new ModalActivity_MembersInjector(modelProvider, storageManagerProvider);
   }

   @Override
   public void injectMembers(ModalActivity instance) {
      // The order matches DisposableActivity's own injector: model first, then storageManager,
      // with one get per provider.
      DisposableActivity_MembersInjector.injectModel(instance, this.modelProvider.get());
      DisposableActivity_MembersInjector.injectStorageManager(instance, this.storageManagerProvider.get());
   }
}
