// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for OnboardingApi that passes a RestManager from its provider into
 * ApiModule.provideOnboardingApi every time get is called.
 */
public final class ApiModule_ProvideOnboardingApiFactory implements Factory<OnboardingApi> {
  /**
   * The module instance whose provide method is invoked; it stays fixed for the life of the
   * factory.
   */
  private final ApiModule module;

  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideOnboardingApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  @Override
  public OnboardingApi get() {
    return provideInstance(module, restManagerProvider);
  }

  /**
   * Order of work: resolve the RestManager, call the module, then check the result for null.
   */
  public static OnboardingApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideOnboardingApi(module, restManagerProvider.get());
  }

  public static ApiModule_ProvideOnboardingApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideOnboardingApiFactory(module, restManagerProvider);
  }

  /**
   * A null result from the module ends in a NullPointerException instead of being returned.
   */
  public static OnboardingApi proxyProvideOnboardingApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideOnboardingApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
