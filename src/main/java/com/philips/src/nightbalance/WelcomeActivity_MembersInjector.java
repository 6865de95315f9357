/*
 * Fills a WelcomeActivity's injectable fields from three providers. The model and storage manager
 * shared with DisposableActivity go through that class's static helpers, and the activity's own
 * versionController is set last. Every injectMembers call calls get once on each provider.
 */
package com.philips.src.nightbalance;

import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;
import com.philips.src.nightbalance.version.VersionController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
   private final Provider<Model> modelProvider;
   private final Provider<SecureStorageManager> storageManagerProvider;
   private final Provider<VersionController> versionControllerProvider;

   public WelcomeActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<VersionController> versionControllerProvider) {
      this.modelProvider = modelProvider;
      this.storageManagerProvider = storageManagerProvider;
      this.versionControllerProvider = versionControllerProvider;
   }

   /**
    * A static factory with the same effect as the constructor. It keeps the three providers for
    * later injections.
    */
   public static MembersInjector<WelcomeActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<VersionController> versionControllerProvider) {
      return new WelcomeActivity_MembersInjector(modelProvider, storageManagerProvider, versionControllerProvider);
   }

   @Override
   public void injectMembers(WelcomeActivity instance) {
      // Reusing the DisposableActivity helpers only compiles because WelcomeActivity is a
      // DisposableActivity subtype. It keeps the base field assignment shared.
      DisposableActivity_MembersInjector.injectModel(instance, this.modelProvider.get());
      DisposableActivity_MembersInjector.injectStorageManager(instance, this.storageManagerProvider.get());
      // versionController is set after the base fields, so it is the last field to receive a
      // value.
      injectVersionController(instance, this.versionControllerProvider.get());
   }

   /**
    * Because it is static, only versionController can be set without an injector. The direct
    * assignment needs a field visible from this package.
    */
   public static void injectVersionController(WelcomeActivity instance, VersionController versionController) {
      instance.versionController = versionController;
   }
}
