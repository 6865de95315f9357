// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds UpdateAccountApi through ApiModule.provideUpdateAccountApi, using a RestManager requested
 * from its provider on every get.
 */
public final class ApiModule_ProvideUpdateAccountApiFactory implements Factory<UpdateAccountApi> {
  private final ApiModule module;

  /**
   * A provider and not an instance, so the RestManager is resolved on each call.
   */
  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideUpdateAccountApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  @Override
  public UpdateAccountApi get() {
    return provideInstance(module, restManagerProvider);
  }

  public static UpdateAccountApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideUpdateAccountApi(module, restManagerProvider.get());
  }

  /**
   * Creates the factory; the arguments are stored and not used until get.
   */
  public static ApiModule_ProvideUpdateAccountApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideUpdateAccountApiFactory(module, restManagerProvider);
  }

  /**
   * A null from the module is not allowed and leads to a NullPointerException with this message.
   */
  public static UpdateAccountApi proxyProvideUpdateAccountApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideUpdateAccountApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
