// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for RegisterApi: each get asks the provider for a RestManager and lets
 * ApiModule.provideRegisterApi build the API from it.
 */
public final class ApiModule_ProvideRegisterApiFactory implements Factory<RegisterApi> {
  private final ApiModule module;

  /**
   * Stored as a provider, so the RestManager is not resolved until a RegisterApi is requested.
   */
  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideRegisterApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  @Override
  public RegisterApi get() {
    return provideInstance(module, restManagerProvider);
  }

  /**
   * Usable without a factory instance; get simply forwards here.
   */
  public static RegisterApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideRegisterApi(module, restManagerProvider.get());
  }

  public static ApiModule_ProvideRegisterApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideRegisterApiFactory(module, restManagerProvider);
  }

  /**
   * A null result from the module becomes a NullPointerException with this message.
   */
  public static RegisterApi proxyProvideRegisterApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideRegisterApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
