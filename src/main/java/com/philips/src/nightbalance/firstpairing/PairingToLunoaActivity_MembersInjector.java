/*
 * Fills the four dependency fields of a PairingToLunoaActivity from Dagger providers. The
 * constructor and the static create factory only store the providers, so nothing is fetched until
 * injectMembers runs, and each call asks every provider again through get(). No field is written
 * here directly: the model and storage manager go through DisposableActivity_MembersInjector's
 * static setters, then the sensor API and upload queue go through
 * PairingActivity_MembersInjector's setters, in that order.
 */
package com.philips.src.nightbalance.firstpairing;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.SensorDeviceApi;
import com.philips.src.nightbalance.pairing.PairingActivity_MembersInjector;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;
import com.philips.src.nightbalance.storage.UploadQueue;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PairingToLunoaActivity_MembersInjector implements MembersInjector<PairingToLunoaActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<SensorDeviceApi> sensorDeviceApiProvider;

  private final Provider<UploadQueue> uploadQueueProvider;

  /**
   * A null provider is not rejected here; it only fails with a NullPointerException once
   * injectMembers calls get() on it.
   */
  public PairingToLunoaActivity_MembersInjector(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<SensorDeviceApi> sensorDeviceApiProvider, Provider<UploadQueue> uploadQueueProvider) {  
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.sensorDeviceApiProvider = sensorDeviceApiProvider;
    this.uploadQueueProvider = uploadQueueProvider;
  }

  public static MembersInjector<PairingToLunoaActivity> create(Provider<Model> modelProvider, Provider<SecureStorageManager> storageManagerProvider, Provider<SensorDeviceApi> sensorDeviceApiProvider, Provider<UploadQueue> uploadQueueProvider) {  
      return new PairingToLunoaActivity_MembersInjector(modelProvider, storageManagerProvider, sensorDeviceApiProvider, uploadQueueProvider);
  }

  /**
   * Whether get() yields a new object or a shared one is decided by the binding's scope, not by
   * this class.
   */
  @Override
  public void injectMembers(PairingToLunoaActivity instance) {  
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    PairingActivity_MembersInjector.injectSensorDeviceApi(instance, sensorDeviceApiProvider.get());
    PairingActivity_MembersInjector.injectUploadQueue(instance, uploadQueueProvider.get());
  }
}
