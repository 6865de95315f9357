// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Yields a LogOutApi on each get by calling ApiModule.provideLogOutApi with a freshly requested
 * RestManager.
 */
public final class ApiModule_ProvideLogOutApiFactory implements Factory<LogOutApi> {
  private final ApiModule module;

  /**
   * The only dependency; its get is invoked once per LogOutApi built.
   */
  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideLogOutApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  @Override
  public LogOutApi get() {
    return provideInstance(module, restManagerProvider);
  }

  /**
   * The RestManager is fetched before the module method runs, so a failure in the provider
   * surfaces before provideLogOutApi is entered.
   */
  public static LogOutApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideLogOutApi(module, restManagerProvider.get());
  }

  public static ApiModule_ProvideLogOutApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideLogOutApiFactory(module, restManagerProvider);
  }

  /**
   * A null from the module is turned into a NullPointerException with the message below.
   */
  public static LogOutApi proxyProvideLogOutApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideLogOutApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
