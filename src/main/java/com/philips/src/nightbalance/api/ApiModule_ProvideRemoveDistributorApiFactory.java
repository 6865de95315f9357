// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Creates RemoveDistributorApi instances by passing a RestManager, obtained from its provider at
 * call time, to ApiModule.provideRemoveDistributorApi.
 */
public final class ApiModule_ProvideRemoveDistributorApiFactory implements Factory<RemoveDistributorApi> {
  private final ApiModule module;

  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideRemoveDistributorApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  /**
   * Returns whatever the module builds; nothing is memoized, so repeated calls repeat the module
   * call.
   */
  @Override
  public RemoveDistributorApi get() {
    return provideInstance(module, restManagerProvider);
  }

  public static RemoveDistributorApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideRemoveDistributorApi(module, restManagerProvider.get());
  }

  /**
   * Only records its arguments; neither the module nor the provider is touched until get runs.
   */
  public static ApiModule_ProvideRemoveDistributorApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideRemoveDistributorApiFactory(module, restManagerProvider);
  }

  /**
   * Guards against null: if the module returns null, a NullPointerException is raised instead of
   * null being injected.
   */
  public static RemoveDistributorApi proxyProvideRemoveDistributorApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideRemoveDistributorApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
