// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.dashboard.specialist;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.OnboardingApi;
import com.philips.src.nightbalance.api.UpdateAccountApi;
import com.philips.src.nightbalance.onboarding.AddSpecialistActivity_MembersInjector;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets four injected fields of a SelectSpecialistSettingActivity: model and storageManager through
 * DisposableActivity_MembersInjector, onboardingApi through AddSpecialistActivity_MembersInjector,
 * and updateAccountApi through this class.
 */
public final class SelectSpecialistSettingActivity_MembersInjector implements MembersInjector<SelectSpecialistSettingActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  /**
   * Its value is written by AddSpecialistActivity_MembersInjector, not by a setter in this class.
   */
  private final Provider<OnboardingApi> onboardingApiProvider;

  private final Provider<UpdateAccountApi> updateAccountApiProvider;

  /**
   * Stores the providers only; nothing is resolved until injectMembers runs.
   */
  public SelectSpecialistSettingActivity_MembersInjector(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<OnboardingApi> onboardingApiProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.onboardingApiProvider = onboardingApiProvider;
    this.updateAccountApiProvider = updateAccountApiProvider;
  }

  /**
   * Static factory with the same parameters, in the same order, as the constructor.
   */
  public static MembersInjector<SelectSpecialistSettingActivity> create(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<OnboardingApi> onboardingApiProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider) {
    return new SelectSpecialistSettingActivity_MembersInjector(modelProvider, storageManagerProvider, onboardingApiProvider, updateAccountApiProvider);
  }

  /**
   * One get() per provider per activity, in the order below; a provider that throws leaves the
   * later fields unset.
   */
  @Override
  public void injectMembers(SelectSpecialistSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    // Compiles only because the parameter type of
    // AddSpecialistActivity_MembersInjector.injectOnboardingApi accepts this activity. Changing
    // either class's type hierarchy breaks this line.
    AddSpecialistActivity_MembersInjector.injectOnboardingApi(instance, onboardingApiProvider.get());
    injectUpdateAccountApi(instance, updateAccountApiProvider.get());
  }

  /**
   * Direct field write, so updateAccountApi must be accessible from this package.
   */
  public static void injectUpdateAccountApi(SelectSpecialistSettingActivity instance, UpdateAccountApi updateAccountApi) {
    instance.updateAccountApi = updateAccountApi;
  }
}
