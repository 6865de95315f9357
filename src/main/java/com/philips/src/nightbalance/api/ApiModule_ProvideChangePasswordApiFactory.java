// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a ChangePasswordApi by pulling a RestManager from its provider and handing it to
 * ApiModule.provideChangePasswordApi. The factory holds no ChangePasswordApi of its own, so any
 * reuse of one instance has to come from the module or from a scoping wrapper around this factory.
 */
public final class ApiModule_ProvideChangePasswordApiFactory implements Factory<ChangePasswordApi> {
  private final ApiModule module;

  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideChangePasswordApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  /**
   * Every call goes through the static path below and asks the provider afresh for a RestManager.
   */
  @Override
  public ChangePasswordApi get() {
    return provideInstance(module, restManagerProvider);
  }

  public static ChangePasswordApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideChangePasswordApi(module, restManagerProvider.get());
  }

  public static ApiModule_ProvideChangePasswordApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideChangePasswordApiFactory(module, restManagerProvider);
  }

  /**
   * Fails with a NullPointerException carrying this message if the module returns null.
   */
  public static ChangePasswordApi proxyProvideChangePasswordApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideChangePasswordApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
