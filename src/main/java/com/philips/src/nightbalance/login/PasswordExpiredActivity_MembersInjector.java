/*
 * Supplies a PasswordExpiredActivity with its model, storage manager, ChangePasswordApi and
 * ProfileApi. The providers are held unread until injectMembers runs. The model and storage
 * manager are then handed to DisposableActivity_MembersInjector's setters, and the two API fields
 * are assigned directly on the activity. The two static setters below repeat those direct writes
 * for values obtained outside a provider.
 */
package com.philips.src.nightbalance.login;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.ChangePasswordApi;
import com.philips.src.nightbalance.api.ProfileApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PasswordExpiredActivity_MembersInjector implements MembersInjector<PasswordExpiredActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<ChangePasswordApi> changePasswordApiProvider;

  private final Provider<ProfileApi> profileApiProvider;

  public PasswordExpiredActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<ChangePasswordApi> changePasswordApiProvider, Provider<ProfileApi> profileApiProvider) {  
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.changePasswordApiProvider = changePasswordApiProvider;
    this.profileApiProvider = profileApiProvider;
  }

  public static MembersInjector<PasswordExpiredActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<ChangePasswordApi> changePasswordApiProvider, Provider<ProfileApi> profileApiProvider) {  
      return new PasswordExpiredActivity_MembersInjector(modelProvider, storageManagerProvider, changePasswordApiProvider, profileApiProvider);
  }

  /**
   * Calls get() on all four providers in field order on every invocation; a null provider surfaces
   * here as a NullPointerException, not in the constructor.
   */
  @Override
  public void injectMembers(PasswordExpiredActivity instance) {  
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    instance.changePasswordApi = changePasswordApiProvider.get();
    instance.profileApi = profileApiProvider.get();
  }

  /**
   * Writes only changePasswordApi and leaves the other three fields as they are.
   */
  public static void injectChangePasswordApi(PasswordExpiredActivity instance, ChangePasswordApi changePasswordApi) {  
      instance.changePasswordApi = changePasswordApi;
  }

  /**
   * Same direct assignment injectMembers makes for profileApi, taking the value as given rather
   * than from profileApiProvider.
   */
  public static void injectProfileApi(PasswordExpiredActivity instance, ProfileApi profileApi) {  
      instance.profileApi = profileApi;
  }
}
