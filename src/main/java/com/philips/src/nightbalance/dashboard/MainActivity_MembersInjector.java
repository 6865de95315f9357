// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.dashboard;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.ProfileApi;
import com.philips.src.nightbalance.api.UpdateAccountApi;
import com.philips.src.nightbalance.ble.TherapyDataManager;
import com.philips.src.nightbalance.consent.ConsentStorageController;
import com.philips.src.nightbalance.storage.FirmwareUpgradeQueue;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;
import com.philips.src.nightbalance.version.VersionController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the eight injected fields of a MainActivity. model and storageManager go through
 * DisposableActivity_MembersInjector, and the other six go through the static setters below.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * One provider per injected field. Holding providers lets each injection receive a fresh or
   * shared instance, as the providers decide.
   */
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<ProfileApi> profileApiProvider;

  private final Provider<UpdateAccountApi> updateAccountApiProvider;

  private final Provider<VersionController> versionControllerProvider;

  private final Provider<TherapyDataManager> therapyDataManagerProvider;

  private final Provider<ConsentStorageController> consentStorageControllerProvider;

  private final Provider<FirmwareUpgradeQueue> firmwareUpgradeQueueProvider;

  /**
   * Every parameter has a different Provider type, so passing two of them in swapped order fails
   * to compile rather than wiring the wrong object.
   */
  public MainActivity_MembersInjector(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<ProfileApi> profileApiProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider,
      Provider<VersionController> versionControllerProvider,
      Provider<TherapyDataManager> therapyDataManagerProvider,
      Provider<ConsentStorageController> consentStorageControllerProvider,
      Provider<FirmwareUpgradeQueue> firmwareUpgradeQueueProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.profileApiProvider = profileApiProvider;
    this.updateAccountApiProvider = updateAccountApiProvider;
    this.versionControllerProvider = versionControllerProvider;
    this.therapyDataManagerProvider = therapyDataManagerProvider;
    this.consentStorageControllerProvider = consentStorageControllerProvider;
    this.firmwareUpgradeQueueProvider = firmwareUpgradeQueueProvider;
  }

  /**
   * Static counterpart of the constructor, taking the providers in the same order.
   */
  public static MembersInjector<MainActivity> create(
      Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<ProfileApi> profileApiProvider,
      Provider<UpdateAccountApi> updateAccountApiProvider,
      Provider<VersionController> versionControllerProvider,
      Provider<TherapyDataManager> therapyDataManagerProvider,
      Provider<ConsentStorageController> consentStorageControllerProvider,
      Provider<FirmwareUpgradeQueue> firmwareUpgradeQueueProvider) {
    return new MainActivity_MembersInjector(modelProvider, storageManagerProvider, profileApiProvider, updateAccountApiProvider, versionControllerProvider, therapyDataManagerProvider, consentStorageControllerProvider, firmwareUpgradeQueueProvider);
  }

  /**
   * Calls each of the eight providers exactly once per activity: base fields first, then the API
   * clients, the version controller, the therapy data manager, consent storage and the firmware
   * upgrade queue. A provider that throws leaves the later fields unset.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectProfileApi(instance, profileApiProvider.get());
    injectUpdateAccountApi(instance, updateAccountApiProvider.get());
    injectVersionController(instance, versionControllerProvider.get());
    injectTherapyDataManager(instance, therapyDataManagerProvider.get());
    injectConsentStorageController(instance, consentStorageControllerProvider.get());
    injectFirmwareUpgradeQueue(instance, firmwareUpgradeQueueProvider.get());
  }

  /**
   * Each setter below writes one field directly, so that field must be accessible from this
   * package. Tests or other code can call these setters with ready values and skip the providers.
   */
  public static void injectProfileApi(MainActivity instance, ProfileApi profileApi) {
    instance.profileApi = profileApi;
  }

  public static void injectUpdateAccountApi(MainActivity instance, UpdateAccountApi updateAccountApi) {
    instance.updateAccountApi = updateAccountApi;
  }

  public static void injectVersionController(MainActivity instance, VersionController versionController) {
    instance.versionController = versionController;
  }

  /**
   * The TherapyDataManager type is also injected into WeekFragment by its own injector. Whether
   * both receive one object depends on the providers passed in.
   */
  public static void injectTherapyDataManager(MainActivity instance, TherapyDataManager therapyDataManager) {
    instance.therapyDataManager = therapyDataManager;
  }

  public static void injectConsentStorageController(MainActivity instance, ConsentStorageController consentStorageController) {
    instance.consentStorageController = consentStorageController;
  }

  /**
   * Last in injectMembers, so it runs only after every other field was filled without error.
   */
  public static void injectFirmwareUpgradeQueue(MainActivity instance, FirmwareUpgradeQueue firmwareUpgradeQueue) {
    instance.firmwareUpgradeQueue = firmwareUpgradeQueue;
  }
}
