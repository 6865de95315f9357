/*
 * Fills five dependency fields of a SettingsActivity from providers held since construction.
 * injectMembers first sets the base-class model and secure storage manager through the
 * DisposableActivity injector helpers. It then sets the activity's own fields in a fixed order:
 * update-account API, log-out API, then the PGP transport encryption engine. Each per-field static
 * method can also be called on its own to set a single field.
 */
package com.philips.src.nightbalance.settings;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.LogOutApi;
import com.philips.src.nightbalance.api.UpdateAccountApi;
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<UpdateAccountApi> updateAccountApiProvider;

  private final Provider<LogOutApi> logOutApiProvider;

  private final Provider<PgpTransportEncryptionEngine> pgpEngineProvider;

  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  /**
   * Takes the providers as model, storage manager, update-account API, log-out API, then PGP
   * engine, which is not the order the fields are declared in. create forwards them in that same
   * order.
   */
  public SettingsActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider, Provider<LogOutApi> logOutApiProvider,
      Provider<PgpTransportEncryptionEngine> pgpEngineProvider) {
    this.updateAccountApiProvider = updateAccountApiProvider;
    this.logOutApiProvider = logOutApiProvider;
    this.pgpEngineProvider = pgpEngineProvider;
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectUpdateAccountApi(instance, updateAccountApiProvider.get());
    injectLogOutApi(instance, logOutApiProvider.get());
    injectPgpEngine(instance, pgpEngineProvider.get());
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider, Provider<LogOutApi> logOutApiProvider,
      Provider<PgpTransportEncryptionEngine> pgpEngineProvider) {
    return new SettingsActivity_MembersInjector(
        modelProvider, storageManagerProvider, updateAccountApiProvider, logOutApiProvider, pgpEngineProvider);
  }

  public static void injectUpdateAccountApi(SettingsActivity instance, UpdateAccountApi updateAccountApi) {
    // Each static injector writes its field directly, so that field must be reachable from this
    // package. A null value is stored as given.
    instance.updateAccountApi = updateAccountApi;
  }

  public static void injectLogOutApi(SettingsActivity instance, LogOutApi logOutApi) {
    instance.logOutApi = logOutApi;
  }

  public static void injectPgpEngine(SettingsActivity instance, PgpTransportEncryptionEngine pgpEngine) {
    // With a null instance, this line throws NullPointerException.
    instance.pgpEngine = pgpEngine;
  }
}
