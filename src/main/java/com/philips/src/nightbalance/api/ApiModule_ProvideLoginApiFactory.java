// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces LoginApi instances for Dagger along a fixed chain: get, then provideInstance, then the
 * null-checked module call, with a RestManager drawn from the provider in between.
 */
public final class ApiModule_ProvideLoginApiFactory implements Factory<LoginApi> {
  private final ApiModule module;

  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideLoginApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  /**
   * Delegates to the static path, so get and outside callers share one code path.
   */
  @Override
  public LoginApi get() {
    return provideInstance(module, restManagerProvider);
  }

  public static LoginApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideLoginApi(module, restManagerProvider.get());
  }

  /**
   * Constructs a new factory on every call; the ApiModule and the provider are kept by reference.
   */
  public static ApiModule_ProvideLoginApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideLoginApiFactory(module, restManagerProvider);
  }

  /**
   * Never returns null: a null from provideLoginApi raises a NullPointerException.
   */
  public static LoginApi proxyProvideLoginApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideLoginApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
