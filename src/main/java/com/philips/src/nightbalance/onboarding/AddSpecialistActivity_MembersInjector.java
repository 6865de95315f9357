// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.onboarding;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.OnboardingApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets an AddSpecialistActivity's dependencies. Model and storage manager are assigned through the
 * static helpers of DisposableActivity_MembersInjector, followed by the activity's onboardingApi.
 * One value is drawn from each provider per call.
 */
public final class AddSpecialistActivity_MembersInjector implements MembersInjector<AddSpecialistActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<OnboardingApi> onboardingApiProvider;

  public AddSpecialistActivity_MembersInjector(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<OnboardingApi> onboardingApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.onboardingApiProvider = onboardingApiProvider;
  }

  /**
   * Only wraps the three providers in a new injector, typed as the MembersInjector interface.
   */
  public static MembersInjector<AddSpecialistActivity> create(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<OnboardingApi> onboardingApiProvider) {
    return new AddSpecialistActivity_MembersInjector(modelProvider, storageManagerProvider, onboardingApiProvider);
  }

  @Override
  public void injectMembers(AddSpecialistActivity instance) {
    // Order matters only on failure: a provider that throws leaves the fields after it unset, with
    // onboardingApi last.
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectOnboardingApi(instance, onboardingApiProvider.get());
  }

  /**
   * Direct field assignment, so the field cannot be private. Because the method is static, the
   * OnboardingApi can be set alone, without the other two fields.
   */
  public static void injectOnboardingApi(AddSpecialistActivity instance, OnboardingApi onboardingApi) {
    instance.onboardingApi = onboardingApi;
  }
}
