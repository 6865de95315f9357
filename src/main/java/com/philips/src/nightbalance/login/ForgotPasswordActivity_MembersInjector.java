/*
 * Supplies a ForgotPasswordActivity with its model, storage manager and LoginApi. Providers are
 * stored unread at construction. injectMembers fetches each one, routes the two shared fields
 * through DisposableActivity_MembersInjector, and then assigns loginApi directly on the activity.
 */
package com.philips.src.nightbalance.login;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.LoginApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForgotPasswordActivity_MembersInjector implements MembersInjector<ForgotPasswordActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<LoginApi> loginApiProvider;

  public ForgotPasswordActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<LoginApi> loginApiProvider) {  
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.loginApiProvider = loginApiProvider;
  }

  public static MembersInjector<ForgotPasswordActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<LoginApi> loginApiProvider) {  
      return new ForgotPasswordActivity_MembersInjector(modelProvider, storageManagerProvider, loginApiProvider);
  }

  @Override
  public void injectMembers(ForgotPasswordActivity instance) {  
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    // Written last, so if an earlier get() throws, loginApi stays unassigned while the fields set
    // before the failure remain.
    instance.loginApi = loginApiProvider.get();
  }

  /**
   * Performs the same single-field write as injectMembers for a caller that already holds a
   * LoginApi, without consulting any provider.
   */
  public static void injectLoginApi(ForgotPasswordActivity instance, LoginApi loginApi) {  
      instance.loginApi = loginApi;
  }
}
