/*
 * Injects an EmailAddressActivity with a Model and a SecureStorageManager through
 * DisposableActivity_MembersInjector, and with a RegisterApi through its own setter. Each
 * provider's get() runs once per injectMembers call, in the order the fields are declared.
 */
package com.philips.src.nightbalance.registration;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.RegisterApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class EmailAddressActivity_MembersInjector implements MembersInjector<EmailAddressActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<RegisterApi> registerApiProvider;

  /**
   * The constructor only stores the providers; none of them is called until injectMembers.
   */
  public EmailAddressActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<RegisterApi> registerApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.registerApiProvider = registerApiProvider;
  }

  public static MembersInjector<EmailAddressActivity> create(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<RegisterApi> registerApiProvider) {
    return new EmailAddressActivity_MembersInjector(modelProvider, storageManagerProvider, registerApiProvider);
  }

  @Override
  public void injectMembers(EmailAddressActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectRegisterApi(instance, registerApiProvider.get());
  }

  /**
   * This writes registerApi directly, so the field must stay accessible here.
   * NameAndSurnameActivity_MembersInjector has its own setter for the field of the same name on
   * its activity.
   */
  public static void injectRegisterApi(EmailAddressActivity instance, RegisterApi registerApi) {
    instance.registerApi = registerApi;
  }
}
