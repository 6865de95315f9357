// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies TherapyDataApi objects: on each get a RestManager is pulled from the provider and
 * passed to ApiModule.provideTherapyDataApi.
 */
public final class ApiModule_ProvideTherapyDataApiFactory implements Factory<TherapyDataApi> {
  /**
   * The module whose provideTherapyDataApi method does the actual construction.
   */
  private final ApiModule module;

  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideTherapyDataApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  @Override
  public TherapyDataApi get() {
    return provideInstance(module, restManagerProvider);
  }

  /**
   * Provider first, module second: the RestManager must exist before the module can build the API.
   */
  public static TherapyDataApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideTherapyDataApi(module, restManagerProvider.get());
  }

  public static ApiModule_ProvideTherapyDataApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideTherapyDataApiFactory(module, restManagerProvider);
  }

  /**
   * Stops with a NullPointerException when the module returns null, so fields injected from here
   * never hold null.
   */
  public static TherapyDataApi proxyProvideTherapyDataApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideTherapyDataApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
