// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.onboarding.confirmation;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.OnboardingApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects a ChangeSpecialistActivity. The Model and storage manager go in through the public
 * static helpers of DisposableActivity_MembersInjector in the parent package, then the activity's
 * own onboardingApi field is set. Providers are read once per call.
 */
public final class ChangeSpecialistActivity_MembersInjector implements MembersInjector<ChangeSpecialistActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<OnboardingApi> onboardingApiProvider;

  public ChangeSpecialistActivity_MembersInjector(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<OnboardingApi> onboardingApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.onboardingApiProvider = onboardingApiProvider;
  }

  /**
   * A factory method equal to the constructor, whose return type hides the concrete class behind
   * MembersInjector.
   */
  public static MembersInjector<ChangeSpecialistActivity> create(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<OnboardingApi> onboardingApiProvider) {
    return new ChangeSpecialistActivity_MembersInjector(modelProvider, storageManagerProvider, onboardingApiProvider);
  }

  @Override
  public void injectMembers(ChangeSpecialistActivity instance) {
    // Fields are assigned in sequence, so if a provider throws, every later field, ending with
    // onboardingApi, stays null.
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectOnboardingApi(instance, onboardingApiProvider.get());
  }

  /**
   * The field is written directly, so it must be reachable from this package and cannot be
   * private. Being static, the method can set it alone.
   */
  public static void injectOnboardingApi(ChangeSpecialistActivity instance, OnboardingApi onboardingApi) {
    instance.onboardingApi = onboardingApi;
  }
}
