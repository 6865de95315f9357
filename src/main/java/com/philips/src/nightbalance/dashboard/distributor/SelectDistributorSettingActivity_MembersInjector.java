// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.dashboard.distributor;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.OnboardingApi;
import com.philips.src.nightbalance.api.ProfileApi;
import com.philips.src.nightbalance.api.UpdateAccountApi;
import com.philips.src.nightbalance.onboarding.AddDistributorActivity_MembersInjector;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets five injected fields of a SelectDistributorSettingActivity using three injectors:
 * DisposableActivity_MembersInjector for model and storageManager,
 * AddDistributorActivity_MembersInjector for onboardingApi, and this class for updateAccountApi
 * and profileApi.
 */
public final class SelectDistributorSettingActivity_MembersInjector implements MembersInjector<SelectDistributorSettingActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  /**
   * Its value is written by AddDistributorActivity_MembersInjector, not by a setter in this class.
   */
  private final Provider<OnboardingApi> onboardingApiProvider;

  private final Provider<UpdateAccountApi> updateAccountApiProvider;

  private final Provider<ProfileApi> profileApiProvider;

  /**
   * Keeps all five providers unresolved until injectMembers runs.
   */
  public SelectDistributorSettingActivity_MembersInjector(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<OnboardingApi> onboardingApiProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider,
      Provider<ProfileApi> profileApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.onboardingApiProvider = onboardingApiProvider;
    this.updateAccountApiProvider = updateAccountApiProvider;
    this.profileApiProvider = profileApiProvider;
  }

  public static MembersInjector<SelectDistributorSettingActivity> create(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<OnboardingApi> onboardingApiProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider,
      Provider<ProfileApi> profileApiProvider) {
    return new SelectDistributorSettingActivity_MembersInjector(modelProvider, storageManagerProvider, onboardingApiProvider, updateAccountApiProvider, profileApiProvider);
  }

  /**
   * Calls each provider once per activity in a fixed order; if one throws, the fields after it
   * stay unset.
   */
  @Override
  public void injectMembers(SelectDistributorSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    // Passing this activity to AddDistributorActivity_MembersInjector.injectOnboardingApi compiles
    // only because that method's parameter type accepts a SelectDistributorSettingActivity.
    // Changing either class's type hierarchy breaks this line.
    AddDistributorActivity_MembersInjector.injectOnboardingApi(instance, onboardingApiProvider.get());
    injectUpdateAccountApi(instance, updateAccountApiProvider.get());
    injectProfileApi(instance, profileApiProvider.get());
  }

  /**
   * Writes the field directly; like the other setters, it can be called with a ready value to skip
   * the provider.
   */
  public static void injectUpdateAccountApi(SelectDistributorSettingActivity instance, UpdateAccountApi updateAccountApi) {
    instance.updateAccountApi = updateAccountApi;
  }

  /**
   * Sets profileApi last, after every other field has been filled.
   */
  public static void injectProfileApi(SelectDistributorSettingActivity instance, ProfileApi profileApi) {
    instance.profileApi = profileApi;
  }
}
