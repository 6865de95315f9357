// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Hands out ProfileApi objects that ApiModule.provideProfileApi makes from a RestManager pulled
 * from the provider on each request.
 */
public final class ApiModule_ProvideProfileApiFactory implements Factory<ProfileApi> {
  private final ApiModule module;

  /**
   * Resolved lazily at get time, not at construction.
   */
  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideProfileApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  /**
   * Changes no state; the factory only holds the module and the provider.
   */
  @Override
  public ProfileApi get() {
    return provideInstance(module, restManagerProvider);
  }

  public static ProfileApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideProfileApi(module, restManagerProvider.get());
  }

  /**
   * Static creator that wraps the module and provider without calling either.
   */
  public static ApiModule_ProvideProfileApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideProfileApiFactory(module, restManagerProvider);
  }

  /**
   * Throws a NullPointerException if provideProfileApi yields null.
   */
  public static ProfileApi proxyProvideProfileApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideProfileApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
