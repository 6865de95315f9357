/*
 * Injects into a PairingToLunoaSettingActivity the same four dependencies that the pairing screen
 * gets, without writing any field itself. The Model and storage manager go through
 * DisposableActivity_MembersInjector. The SensorDeviceApi and UploadQueue go through the static
 * setters of PairingActivity_MembersInjector, which accept this instance because it is a
 * PairingActivity.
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
public final class PairingToLunoaSettingActivity_MembersInjector implements MembersInjector<PairingToLunoaSettingActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<SensorDeviceApi> sensorDeviceApiProvider;

  private final Provider<UploadQueue> uploadQueueProvider;

  /**
   * The constructor only stores the providers and calls none of them, so no dependency is obtained
   * until injectMembers runs.
   */
  public PairingToLunoaSettingActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<SensorDeviceApi> sensorDeviceApiProvider, Provider<UploadQueue> uploadQueueProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.sensorDeviceApiProvider = sensorDeviceApiProvider;
    this.uploadQueueProvider = uploadQueueProvider;
  }

  public static MembersInjector<PairingToLunoaSettingActivity> create(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<SensorDeviceApi> sensorDeviceApiProvider, Provider<UploadQueue> uploadQueueProvider) {
    return new PairingToLunoaSettingActivity_MembersInjector(modelProvider, storageManagerProvider, sensorDeviceApiProvider, uploadQueueProvider);
  }

  @Override
  public void injectMembers(PairingToLunoaSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    // Because this reuses the setters of PairingActivity_MembersInjector, any change to
    // sensorDeviceApi or uploadQueue on PairingActivity is handled there. This line compiles only
    // while PairingToLunoaSettingActivity stays assignable to PairingActivity.
    PairingActivity_MembersInjector.injectSensorDeviceApi(instance, sensorDeviceApiProvider.get());
    PairingActivity_MembersInjector.injectUploadQueue(instance, uploadQueueProvider.get());
  }
}
