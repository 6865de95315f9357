/*
 * Injects six dependencies into a ConsentUpdateActivity. The Model and SecureStorageManager go
 * through DisposableActivity_MembersInjector, and a ConsentStorageController, LogOutApi,
 * PgpTransportEncryptionEngine and UpdateAccountApi go through this class's static setters. The
 * constructor only stores the six providers. Nothing is obtained from them until injectMembers,
 * which calls get() once on each and writes the results into the activity's fields in a fixed
 * order. Each static setter is public and assigns one field directly, so the target fields must
 * stay visible to this package.
 */
package com.philips.src.nightbalance.registration;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.LogOutApi;
import com.philips.src.nightbalance.api.UpdateAccountApi;
import com.philips.src.nightbalance.consent.ConsentStorageController;
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class ConsentUpdateActivity_MembersInjector implements MembersInjector<ConsentUpdateActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<ConsentStorageController> consentControllerProvider;

  private final Provider<LogOutApi> logOutApiProvider;

  private final Provider<PgpTransportEncryptionEngine> pgpEngineProvider;

  private final Provider<UpdateAccountApi> updateAccountApiProvider;

  /**
   * All six providers have distinct types, so passing them in the wrong order fails to compile
   * rather than injecting the wrong object.
   */
  public ConsentUpdateActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<ConsentStorageController> consentControllerProvider,
      Provider<LogOutApi> logOutApiProvider,
      Provider<PgpTransportEncryptionEngine> pgpEngineProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.consentControllerProvider = consentControllerProvider;
    this.logOutApiProvider = logOutApiProvider;
    this.pgpEngineProvider = pgpEngineProvider;
    this.updateAccountApiProvider = updateAccountApiProvider;
  }

  public static MembersInjector<ConsentUpdateActivity> create(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<ConsentStorageController> consentControllerProvider,
      Provider<LogOutApi> logOutApiProvider,
      Provider<PgpTransportEncryptionEngine> pgpEngineProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider) {
    return new ConsentUpdateActivity_MembersInjector(modelProvider, storageManagerProvider, consentControllerProvider, logOutApiProvider, pgpEngineProvider, updateAccountApiProvider);
  }

  @Override
  public void injectMembers(ConsentUpdateActivity instance) {
    // The assignments run one after another and nothing is caught, so a provider that throws
    // leaves the later fields, such as updateAccountApi, unset.
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectConsentController(instance, consentControllerProvider.get());
    injectLogOutApi(instance, logOutApiProvider.get());
    injectPgpEngine(instance, pgpEngineProvider.get());
    injectUpdateAccountApi(instance, updateAccountApiProvider.get());
  }

  /**
   * This sets the consent controller. It is separate from the method of the same name in
   * ConsentActivity_MembersInjector, since each one takes its own activity type.
   */
  public static void injectConsentController(ConsentUpdateActivity instance,
      ConsentStorageController consentController) {
    instance.consentController = consentController;
  }

  public static void injectLogOutApi(ConsentUpdateActivity instance, LogOutApi logOutApi) {
    instance.logOutApi = logOutApi;
  }

  /**
   * The PGP engine is assigned exactly as the provider returned it, with no setup or check done
   * here.
   */
  public static void injectPgpEngine(ConsentUpdateActivity instance,
      PgpTransportEncryptionEngine pgpEngine) {
    instance.pgpEngine = pgpEngine;
  }

  public static void injectUpdateAccountApi(ConsentUpdateActivity instance,
      UpdateAccountApi updateAccountApi) {
    instance.updateAccountApi = updateAccountApi;
  }
}
