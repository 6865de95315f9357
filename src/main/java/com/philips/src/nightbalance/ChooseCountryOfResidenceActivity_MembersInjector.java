/*
 * Fills a ChooseCountryOfResidenceActivity's injectable fields from three providers. The model and
 * storage manager it shares with DisposableActivity are set through that class's static helpers,
 * and then the activity's own versionApi is set. Each call to injectMembers calls get once on
 * every provider.
 */
package com.philips.src.nightbalance;

import com.philips.src.nightbalance.api.VersionApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseCountryOfResidenceActivity_MembersInjector implements MembersInjector<ChooseCountryOfResidenceActivity> {
   private final Provider<Model> modelProvider;
   private final Provider<SecureStorageManager> storageManagerProvider;
   private final Provider<VersionApi> versionApiProvider;

   public ChooseCountryOfResidenceActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<VersionApi> versionApiProvider) {
      this.modelProvider = modelProvider;
      this.storageManagerProvider = storageManagerProvider;
      this.versionApiProvider = versionApiProvider;
   }

   /**
    * A static factory that does the same as the constructor, keeping the providers for later
    * injectMembers calls.
    */
   public static MembersInjector<ChooseCountryOfResidenceActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<VersionApi> versionApiProvider) {
      return new ChooseCountryOfResidenceActivity_MembersInjector(modelProvider, storageManagerProvider, versionApiProvider);
   }

   @Override
   public void injectMembers(ChooseCountryOfResidenceActivity instance) {
      // Passing this activity to the DisposableActivity helpers compiles only because it is a
      // DisposableActivity subtype, so the base fields are set in one place.
      DisposableActivity_MembersInjector.injectModel(instance, this.modelProvider.get());
      DisposableActivity_MembersInjector.injectStorageManager(instance, this.storageManagerProvider.get());
      injectVersionApi(instance, this.versionApiProvider.get());
   }

   /**
    * Because it is static, versionApi can be set alone without building an injector. The direct
    * assignment requires the field to be visible from this package.
    */
   public static void injectVersionApi(ChooseCountryOfResidenceActivity instance, VersionApi versionApi) {
      instance.versionApi = versionApi;
   }
}
