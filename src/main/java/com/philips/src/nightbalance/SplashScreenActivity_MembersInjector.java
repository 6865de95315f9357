/*
 * Fills a SplashScreenActivity's model and storageManager from two providers. It sets nothing
 * beyond those base fields, which it hands to DisposableActivity_MembersInjector's static helpers
 * rather than assigning them here.
 */
package com.philips.src.nightbalance;

import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashScreenActivity_MembersInjector implements MembersInjector<SplashScreenActivity> {
   private final Provider<Model> modelProvider;
   private final Provider<SecureStorageManager> storageManagerProvider;

   public SplashScreenActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {
      this.modelProvider = modelProvider;
      this.storageManagerProvider = storageManagerProvider;
   }

   /**
    * The static factory returns a new injector that holds the given providers; injection itself
    * waits until injectMembers.
    */
   public static MembersInjector<SplashScreenActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider) {
      return new SplashScreenActivity_MembersInjector(modelProvider, storageManagerProvider);
   }

   @Override
   public void injectMembers(SplashScreenActivity instance) {
      // The same model-then-storageManager order as the other activity injectors, with each
      // provider queried once.
      DisposableActivity_MembersInjector.injectModel(instance, this.modelProvider.get());
      DisposableActivity_MembersInjector.injectStorageManager(instance, this.storageManagerProvider.get());
   }
}
