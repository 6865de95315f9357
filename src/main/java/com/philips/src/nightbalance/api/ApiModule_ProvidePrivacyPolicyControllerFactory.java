// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import com.philips.src.nightbalance.consent.ConsentStorageController;
import com.philips.src.nightbalance.storage.Model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a ConsentStorageController from two dependencies, a Model and a RegisterApi, by passing
 * both to ApiModule.providePrivacyPolicyController. The module method's name differs from the type
 * it returns, so search for providePrivacyPolicyController when tracing this binding.
 */
public final class ApiModule_ProvidePrivacyPolicyControllerFactory implements Factory<ConsentStorageController> {
  private final ApiModule module;

  private final Provider<Model> modelProvider;

  /**
   * Like the Model provider, it is queried once per controller built, so each get may see a
   * different RegisterApi if the provider does not reuse one.
   */
  private final Provider<RegisterApi> registerApiProvider;

  public ApiModule_ProvidePrivacyPolicyControllerFactory(ApiModule module, Provider<Model> modelProvider, Provider<RegisterApi> registerApiProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.registerApiProvider = registerApiProvider;
  }

  @Override
  public ConsentStorageController get() {
    return provideInstance(module, modelProvider, registerApiProvider);
  }

  public static ConsentStorageController provideInstance(ApiModule module, Provider<Model> modelProvider, Provider<RegisterApi> registerApiProvider) {
    // Java evaluates the arguments left to right, so the Model is obtained before the RegisterApi.
    return proxyProvidePrivacyPolicyController(module, modelProvider.get(), registerApiProvider.get());
  }

  public static ApiModule_ProvidePrivacyPolicyControllerFactory create(ApiModule module, Provider<Model> modelProvider, Provider<RegisterApi> registerApiProvider) {
    return new ApiModule_ProvidePrivacyPolicyControllerFactory(module, modelProvider, registerApiProvider);
  }

  /**
   * Throws a NullPointerException with the message below when the module returns null.
   */
  public static ConsentStorageController proxyProvidePrivacyPolicyController(ApiModule instance, Model model, RegisterApi registerApi) {
    return Preconditions.checkNotNull(
        instance.providePrivacyPolicyController(model, registerApi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
