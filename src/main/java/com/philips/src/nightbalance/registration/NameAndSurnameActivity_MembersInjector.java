/*
 * Injects a NameAndSurnameActivity with four values. The Model and SecureStorageManager go through
 * the shared setters of DisposableActivity_MembersInjector, then a RegisterApi and a
 * ConsentStorageController go through the two static setters below. injectMembers asks each
 * provider for a value once and stores it without checks, so a null from a provider ends up in the
 * field.
 */
package com.philips.src.nightbalance.registration;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.RegisterApi;
import com.philips.src.nightbalance.consent.ConsentStorageController;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class NameAndSurnameActivity_MembersInjector implements MembersInjector<NameAndSurnameActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<RegisterApi> registerApiProvider;

  /**
   * This provider feeds the consentStorageController field, which has a different name from the
   * consentController field that the consent injectors set.
   */
  private final Provider<ConsentStorageController> consentStorageControllerProvider;

  public NameAndSurnameActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<RegisterApi> registerApiProvider,
      Provider<ConsentStorageController> consentStorageControllerProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.registerApiProvider = registerApiProvider;
    this.consentStorageControllerProvider = consentStorageControllerProvider;
  }

  public static MembersInjector<NameAndSurnameActivity> create(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<RegisterApi> registerApiProvider,
      Provider<ConsentStorageController> consentStorageControllerProvider) {
    return new NameAndSurnameActivity_MembersInjector(modelProvider, storageManagerProvider, registerApiProvider, consentStorageControllerProvider);
  }

  @Override
  public void injectMembers(NameAndSurnameActivity instance) {
    // The assignments run top to bottom. If one provider throws, the fields after it keep their
    // prior values.
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectRegisterApi(instance, registerApiProvider.get());
    injectConsentStorageController(instance, consentStorageControllerProvider.get());
  }

  public static void injectRegisterApi(NameAndSurnameActivity instance, RegisterApi registerApi) {
    instance.registerApi = registerApi;
  }

  /**
   * This is a direct field write, so the field must stay visible to this package for this class to
   * compile.
   */
  public static void injectConsentStorageController(NameAndSurnameActivity instance,
      ConsentStorageController consentStorageController) {
    instance.consentStorageController = consentStorageController;
  }
}
