/*
 * Injects four dependencies into a PairingActivity. The Model and SecureStorageManager go through
 * the shared setters of DisposableActivity_MembersInjector, and the SensorDeviceApi and
 * UploadQueue go through this class's own static setters. injectMembers pulls one value from each
 * provider in turn and writes it straight into the activity's field. The two static setters are
 * public, and the injector for PairingToLunoaSettingActivity calls them instead of assigning those
 * fields itself.
 */
package com.philips.src.nightbalance.pairing;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.SensorDeviceApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;
import com.philips.src.nightbalance.storage.UploadQueue;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class PairingActivity_MembersInjector implements MembersInjector<PairingActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<SensorDeviceApi> sensorDeviceApiProvider;

  private final Provider<UploadQueue> uploadQueueProvider;

  public PairingActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<SensorDeviceApi> sensorDeviceApiProvider, Provider<UploadQueue> uploadQueueProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.sensorDeviceApiProvider = sensorDeviceApiProvider;
    this.uploadQueueProvider = uploadQueueProvider;
  }

  public static MembersInjector<PairingActivity> create(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<SensorDeviceApi> sensorDeviceApiProvider, Provider<UploadQueue> uploadQueueProvider) {
    return new PairingActivity_MembersInjector(modelProvider, storageManagerProvider, sensorDeviceApiProvider, uploadQueueProvider);
  }

  @Override
  public void injectMembers(PairingActivity instance) {
    // The shared fields are filled first, then the pairing fields. Each provider is asked once per
    // call, so injecting the same activity twice replaces all four values.
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectSensorDeviceApi(instance, sensorDeviceApiProvider.get());
    injectUploadQueue(instance, uploadQueueProvider.get());
  }

  /**
   * This writes the field directly, so sensorDeviceApi must stay non-private and visible to this
   * package. PairingToLunoaSettingActivity_MembersInjector also calls it.
   */
  public static void injectSensorDeviceApi(PairingActivity instance,
      SensorDeviceApi sensorDeviceApi) {
    instance.sensorDeviceApi = sensorDeviceApi;
  }

  /**
   * This is the same direct write as above, for uploadQueue, and it does no null check.
   */
  public static void injectUploadQueue(PairingActivity instance, UploadQueue uploadQueue) {
    instance.uploadQueue = uploadQueue;
  }
}
