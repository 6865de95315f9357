/*
 * Injects a ConsentActivity with a Model, a ConsentStorageController and a SecureStorageManager
 * that lands in two fields. One field is storageManager, set by
 * DisposableActivity_MembersInjector; the other is the activity's own storage field. A single
 * provider feeds both, and injectMembers calls its get() twice.
 */
package com.philips.src.nightbalance.registration;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.consent.ConsentStorageController;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class ConsentActivity_MembersInjector implements MembersInjector<ConsentActivity> {
  private final Provider<Model> modelProvider;

  /**
   * This one provider supplies both the storageManager field and the storage field.
   */
  private final Provider<SecureStorageManager> storageAndStorageManagerProvider;

  private final Provider<ConsentStorageController> consentControllerProvider;

  public ConsentActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageAndStorageManagerProvider,
      Provider<ConsentStorageController> consentControllerProvider) {
    this.modelProvider = modelProvider;
    this.storageAndStorageManagerProvider = storageAndStorageManagerProvider;
    this.consentControllerProvider = consentControllerProvider;
  }

  public static MembersInjector<ConsentActivity> create(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageAndStorageManagerProvider,
      Provider<ConsentStorageController> consentControllerProvider) {
    return new ConsentActivity_MembersInjector(modelProvider, storageAndStorageManagerProvider, consentControllerProvider);
  }

  @Override
  public void injectMembers(ConsentActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageAndStorageManagerProvider.get());
    injectConsentController(instance, consentControllerProvider.get());
    // This get() is a separate call from the one two lines above, so storage and storageManager
    // refer to the same object only if the provider hands back one shared instance.
    injectStorage(instance, storageAndStorageManagerProvider.get());
  }

  public static void injectConsentController(ConsentActivity instance,
      ConsentStorageController consentController) {
    instance.consentController = consentController;
  }

  /**
   * This writes the storage field directly. It is independent of the storageManager field, even
   * though both take a SecureStorageManager.
   */
  public static void injectStorage(ConsentActivity instance, SecureStorageManager storage) {
    instance.storage = storage;
  }
}
