// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.ble;

import com.philips.src.nightbalance.storage.FirmwareUpgradeQueue;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets three fields on an existing BluetoothService: the secure storage manager, the therapy data
 * manager and the firmware upgrade queue, each taken from its own provider. Because this is field
 * injection, the service is constructed first and these fields get their values only when
 * injectMembers runs, so its constructor cannot rely on them.
 */
public final class BluetoothService_MembersInjector implements MembersInjector<BluetoothService> {
  private final Provider<SecureStorageManager> secureStorageManagerProvider;

  private final Provider<TherapyDataManager> therapyDataManagerProvider;

  private final Provider<FirmwareUpgradeQueue> firmwareUpgradeQueueProvider;

  public BluetoothService_MembersInjector(
      Provider<SecureStorageManager> secureStorageManagerProvider,
      Provider<TherapyDataManager> therapyDataManagerProvider,
      Provider<FirmwareUpgradeQueue> firmwareUpgradeQueueProvider) {
    this.secureStorageManagerProvider = secureStorageManagerProvider;
    this.therapyDataManagerProvider = therapyDataManagerProvider;
    this.firmwareUpgradeQueueProvider = firmwareUpgradeQueueProvider;
  }

  public static MembersInjector<BluetoothService> create(
      Provider<SecureStorageManager> secureStorageManagerProvider,
      Provider<TherapyDataManager> therapyDataManagerProvider,
      Provider<FirmwareUpgradeQueue> firmwareUpgradeQueueProvider) {
    return new BluetoothService_MembersInjector(secureStorageManagerProvider, therapyDataManagerProvider, firmwareUpgradeQueueProvider);
  }

  /**
   * Fills the fields in a fixed order (storage, therapy data, firmware queue) and asks each
   * provider once per call. Running injectMembers twice replaces all three references.
   */
  @Override
  public void injectMembers(BluetoothService instance) {
    injectSecureStorageManager(instance, secureStorageManagerProvider.get());
    injectTherapyDataManager(instance, therapyDataManagerProvider.get());
    injectFirmwareUpgradeQueue(instance, firmwareUpgradeQueueProvider.get());
  }

  /**
   * These static setters assign the fields directly, so the fields cannot be private in
   * BluetoothService. Each setter can also be used alone to set one field.
   */
  public static void injectSecureStorageManager(BluetoothService instance, SecureStorageManager secureStorageManager) {
    instance.secureStorageManager = secureStorageManager;
  }

  public static void injectTherapyDataManager(BluetoothService instance, TherapyDataManager therapyDataManager) {
    instance.therapyDataManager = therapyDataManager;
  }

  public static void injectFirmwareUpgradeQueue(BluetoothService instance, FirmwareUpgradeQueue firmwareUpgradeQueue) {
    instance.firmwareUpgradeQueue = firmwareUpgradeQueue;
  }
}
