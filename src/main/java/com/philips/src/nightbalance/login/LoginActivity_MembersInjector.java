/*
 * Populates a LoginActivity with five dependencies: model, storage manager, LoginApi, ProfileApi
 * and a PgpTransportEncryptionEngine. Providers are stored at construction and read only when
 * injectMembers runs, with one get() per field on each call. The two shared fields go through
 * DisposableActivity_MembersInjector's setters first, and the three login fields are then written
 * straight into the activity. The static injectLoginApi, injectProfileApi and injectPgpEngine
 * setters perform those same single-field writes for callers that already hold a value.
 */
package com.philips.src.nightbalance.login;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.LoginApi;
import com.philips.src.nightbalance.api.ProfileApi;
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<LoginApi> loginApiProvider;

  private final Provider<ProfileApi> profileApiProvider;

  private final Provider<PgpTransportEncryptionEngine> pgpEngineProvider;

  /**
   * Arguments are stored as given, with no null checks, so a bad provider only surfaces later in
   * injectMembers.
   */
  public LoginActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<LoginApi> loginApiProvider, Provider<ProfileApi> profileApiProvider, Provider<PgpTransportEncryptionEngine> pgpEngineProvider) {  
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.loginApiProvider = loginApiProvider;
    this.profileApiProvider = profileApiProvider;
    this.pgpEngineProvider = pgpEngineProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<LoginApi> loginApiProvider, Provider<ProfileApi> profileApiProvider, Provider<PgpTransportEncryptionEngine> pgpEngineProvider) {  
      return new LoginActivity_MembersInjector(modelProvider, storageManagerProvider, loginApiProvider, profileApiProvider, pgpEngineProvider);
  }

  /**
   * Nothing is rolled back: if, say, profileApiProvider.get() throws, model, storage manager and
   * loginApi stay set while profileApi and pgpEngine stay unassigned.
   */
  @Override
  public void injectMembers(LoginActivity instance) {  
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    instance.loginApi = loginApiProvider.get();
    instance.profileApi = profileApiProvider.get();
    instance.pgpEngine = pgpEngineProvider.get();
  }

  public static void injectLoginApi(LoginActivity instance, LoginApi loginApi) {  
      instance.loginApi = loginApi;
  }

  public static void injectProfileApi(LoginActivity instance, ProfileApi profileApi) {  
      instance.profileApi = profileApi;
  }

  /**
   * Unlike injectMembers, this writes only pgpEngine and stores the argument as given, null
   * included.
   */
  public static void injectPgpEngine(LoginActivity instance, PgpTransportEncryptionEngine pgpEngine) {  
      instance.pgpEngine = pgpEngine;
  }
}
