/*
 * Declares the persistence contract for the auth token, the therapy-data upload queue, country of
 * residence and the older region, firmware upgrade info, sleep display packets, analysis phase and
 * therapy info, the model, Bluetooth data, and arbitrary encrypted strings. The interface holds no
 * state; implementations choose the storage format. Removal is grouped by event: unpairing, logout
 * and account deletion each have their own clear method.
 */
package com.philips.src.nightbalance.storage

import com.philips.src.nightbalance.ble.AnalysisPhaseData
import com.philips.src.nightbalance.ble.SleepDataPacket
import com.philips.src.nightbalance.ble.TherapyDataInfo
import com.philips.src.nightbalance.common.CountryOfResidence
import com.philips.src.nightbalance.common.Region
import com.philips.src.nightbalance.dto.FirmwareUpgradeInfoDto
import com.philips.src.nightbalance.dto.UploadTherapyDataDto

import java.util.Queue

interface SecureStorageManager {
    /**
     * Takes a nullable value, so callers may pass null.
     */
    fun saveToken(tokenValue: String?)

    fun loadToken(): String?

    fun deleteToken(): Boolean

    fun addFirmwareUpgradeData(dataInfo: FirmwareUpgradeInfoDto)

    /**
     * Returns an array while saveQueue takes a Queue, so callers convert between the two.
     */
    fun loadQueue(): Array<UploadTherapyDataDto>

    fun saveCountryOfResidence(countryOfResidence: CountryOfResidence)

    fun clearCountryOfResidence()

    fun saveQueue(queue: Queue<UploadTherapyDataDto>)

    fun loadCountryOfResidence(): CountryOfResidence?

    @Deprecated(
        message = "Region is deprecated",
        replaceWith = ReplaceWith(expression = "loadCountryOfResidence()"),
        level = DeprecationLevel.WARNING,
    )
    fun loadRegion(): Region?

    fun saveFirmwareUpgradeData(data: Array<FirmwareUpgradeInfoDto>)

    fun getFirmwareUpgradeData(): Array<FirmwareUpgradeInfoDto>

    fun saveDisplayData(sleepData: List<SleepDataPacket>)

    fun getDisplayData(): Array<SleepDataPacket>

    fun saveAnalysisPhaseData(analysisPhaseData: AnalysisPhaseData)

    fun getAnalysisPhaseData(): AnalysisPhaseData?

    fun saveTherapyDataInfo(therapyDataInfo: TherapyDataInfo)

    /**
     * Unlike the nullable getAnalysisPhaseData, this return type is non-null.
     */
    fun getTherapyDataInfo(): TherapyDataInfo

    fun saveModel(model: Model)

    fun loadModel(): Model?

    fun loadBluetoothData(): BluetoothData

    fun saveBluetoothData(bleData: BluetoothData)

    fun clearUnpairingData()

    fun clearLogoutData()

    fun clearAccountDeletionData()

    fun saveStringEncrypted(
        key: String,
        value: String,
    )

    /**
     * Read counterpart of saveStringEncrypted, looked up by the same key; the nullable return lets
     * it report an absent value.
     */
    fun getStringDecrypted(keyOfEncryptedString: String): String?

    fun delete(key: String)
}
