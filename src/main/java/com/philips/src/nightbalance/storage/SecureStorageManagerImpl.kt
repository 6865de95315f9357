/*
 * Stores app settings, the account model and per-user and per-device records in SharedPreferences
 * as Gson JSON. Region, country and token values are kept as plain JSON or text, while the model
 * and every per-user or per-device record go through StorageEncryptionEngine. Per-user keys end in
 * a Base64 SHA-256 hash of the cached model's username, and per-device keys hash "username.serial"
 * using the cached bleData serial number. Those key builders read the in-memory model and bleData
 * fields. So loadModel or saveModel must run before any per-user call, and loadBluetoothData or
 * saveBluetoothData before any per-device call; otherwise saves are silently dropped and loads
 * fall back to defaults.
 */
package com.philips.src.nightbalance.storage

import android.content.SharedPreferences
import android.util.Base64
import androidx.core.content.edit
import com.google.gson.Gson
import com.philips.src.nightbalance.ble.AnalysisPhaseData
import com.philips.src.nightbalance.ble.SleepDataPacket
import com.philips.src.nightbalance.ble.TherapyDataInfo
import com.philips.src.nightbalance.common.CountryOfResidence
import com.philips.src.nightbalance.common.Region
import com.philips.src.nightbalance.dto.FirmwareUpgradeInfoDto
import com.philips.src.nightbalance.dto.UploadTherapyDataDto
import com.philips.src.nightbalance.encryption.StorageEncryptionEngine
import com.philips.src.nightbalance.logger.Logger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.LinkedList
import java.util.Queue
import unsigned.toUint

private const val TAG = "SecureStorageManager"
private const val analysisPhaseId = "analysis.phase.data"
private const val bleDataId = "ble.data"
private const val consentDateId = "consent.date"
private const val countryId = "country"
private const val displayDataId = "display.data"
private const val firmwareUpgradeInfoId = "firmware.upgrade.info"
private const val modelId = "model.id"
private const val queueId = "therapydata.queue"
private const val regionId = "region"
private const val therapyDataId = "therapy.data.info"
private const val tokenId = "login.token"

class SecureStorageManagerImpl(private val sharedPreferences: SharedPreferences,
                               private val storageEncryptionEngine: StorageEncryptionEngine) : SecureStorageManager {

    /**
     * Cached account, set by loadModel and saveModel; its username picks the per-user key suffix,
     * and while it is null every per-user save is skipped.
     */
    private var model: Model? = null

    /**
     * Cached pairing data, set by saveBluetoothData and by a successful loadBluetoothData; its
     * pairedDeviceSerialNumber completes per-device keys.
     */
    private var bleData: BluetoothData? = null

    override fun loadRegion(): Region? {
        val jsonRegion = sharedPreferences.getString(regionId, null)
        // A missing key yields null without invoking Gson.
        return jsonRegion?.let { Gson().fromJson(it, Region::class.java) }
    }

    override fun saveCountryOfResidence(countryOfResidence: CountryOfResidence) {
        sharedPreferences.edit {
            putString(countryId, Gson().toJson(countryOfResidence))
        }
    }

    override fun loadCountryOfResidence(): CountryOfResidence? {
        val jsonCountry = sharedPreferences.getString(countryId, null)
        return jsonCountry?.let { Gson().fromJson(it, CountryOfResidence::class.java) }
    }

    override fun clearCountryOfResidence() {
        sharedPreferences.edit {
            remove(countryId)
        }
    }

    override fun saveToken(tokenValue: String?) {
        sharedPreferences.edit {
            putString(tokenId, tokenValue)
        }
    }

    override fun loadToken() : String? = sharedPreferences.getString(tokenId, null)

    /**
     * The edit is applied to the in-memory preferences at once, so the read-back reports whether
     * the token is now absent.
     */
    override fun deleteToken(): Boolean {
        saveToken(null)

        return loadToken() == null
    }

    override fun loadModel(): Model? {
        // A missing key or a decryption failure returns null and leaves the cached model as it
        // was.
        val json = loadAndDecryptString(modelId) ?: return null
        val model: Model? = Gson().fromJson(json, Model::class.java)
        this.model = model
        return model
    }

    /**
     * Caches the model first so later per-user keys use the new username. If oldEmail is set and
     * differs from accountData.username (e.g. "a@x" to "b@x"), stored records are moved from the
     * old hash keys to the new ones. oldEmail is cleared before serializing, so the migration is
     * not repeated on the next save.
     */
    override fun saveModel(model: Model) {
        this.model = model
        model.oldEmail?.let { oldEmail ->
            model.accountData?.let { accountData ->
                val newEmail = accountData.username
                if (newEmail != null && oldEmail != newEmail) {
                    Logger.d(TAG, "Recopying data from $oldEmail to $newEmail")
                    storeDataForNewEmail(oldEmail, newEmail)
                    model.oldEmail = null
                }
            }
        }
        encryptAndSaveString(modelId, Gson().toJson(model))
    }

    /**
     * Deletes the token and stores a fresh Model(), which also replaces the cached model used for
     * per-user keys.
     */
    override fun clearLogoutData() {
        deleteToken()
        saveModel(Model())
    }

    /**
     * The cache is updated before the save, so per-device keys follow the new serial even when no
     * username exists and the save itself is skipped.
     */
    override fun saveBluetoothData(bleData: BluetoothData) {
        this.bleData = bleData
        val bleDataJson = Gson().toJson(bleData)
        Logger.d(TAG, "Saving bluetooth data: $bleDataJson")
        saveStringPerUser(bleDataId, bleDataJson)
    }

    /**
     * Without a username, stored data or successful decryption, an empty BluetoothData is returned
     * and the cached bleData is left unchanged.
     */
    override fun loadBluetoothData(): BluetoothData =
        loadStringPerUser(bleDataId)?.let {
            Logger.d(TAG, "Loading bluetooth data: $it")

            // Gson returns null for the JSON literal null, hence the fallback.
            val bleData = Gson().fromJson(it, BluetoothData::class.java) ?: BluetoothData()

            this.bleData = bleData

            bleData
        } ?: BluetoothData()

    override fun saveDisplayData(sleepData: List<SleepDataPacket>) {
        val displayDataJson = Gson().toJson(sleepData)
        Logger.d(TAG, "Saving display data: $displayDataJson")
        saveStringPerUser(displayDataId, displayDataJson)
    }

    override fun getDisplayData(): Array<SleepDataPacket> {
        val json = loadStringPerUser(displayDataId)

        json?.let {
            Logger.d(TAG, "Loading display data: $it")
        }

        return json?.let { Gson().fromJson(it, Array<SleepDataPacket>::class.java) }
            ?: emptyArray()
    }

    /**
     * Stores an empty display list and an empty BluetoothData, which also replaces the cached
     * bleData.
     */
    override fun clearUnpairingData() {
        saveDisplayData(emptyList())
        saveBluetoothData(BluetoothData())
    }

    override fun saveQueue(queue: Queue<UploadTherapyDataDto>) {
        saveStringPerUser(queueId, Gson().toJson(queue))
    }

    /**
     * Gson writes the queue as a JSON array in iteration order, so it reads back as an array in
     * the same order.
     */
    override fun loadQueue(): Array<UploadTherapyDataDto> =
        loadStringPerUser(queueId)
            ?.let { Gson().fromJson(it, Array<UploadTherapyDataDto>::class.java) }
            ?: emptyArray()

    override fun saveTherapyDataInfo(therapyDataInfo: TherapyDataInfo) {
        val therapyDataInfoJson = Gson().toJson(therapyDataInfo)
        Logger.d(TAG, "Saving therapy data info: $therapyDataInfoJson")
        saveStringPerUserAndDevice(therapyDataId, therapyDataInfoJson)
    }

    /**
     * Falls back to a zero counter when there is no user or device, or nothing is stored.
     */
    override fun getTherapyDataInfo(): TherapyDataInfo =
        loadStringPerUserAndDevice(therapyDataId)
            ?.let { Gson().fromJson(it, TherapyDataInfo::class.java) }
            ?: TherapyDataInfo(0.toUint())

    override fun saveAnalysisPhaseData(analysisPhaseData: AnalysisPhaseData) {
        val analysisPhaseDataJson = Gson().toJson(analysisPhaseData)
        Logger.d(TAG, "Saving analysis phase data: $analysisPhaseDataJson")
        saveStringPerUserAndDevice(analysisPhaseId, analysisPhaseDataJson)
    }

    /**
     * Unlike the other getters, this returns null rather than a default.
     */
    override fun getAnalysisPhaseData(): AnalysisPhaseData? =
        loadStringPerUserAndDevice(analysisPhaseId)
            ?.let { Gson().fromJson(it, AnalysisPhaseData::class.java) }

    /**
     * Device-scoped resets run before clearUnpairingData replaces the cached bleData, while it still
     * holds the paired serial number.
     */
    override fun clearAccountDeletionData() {
        saveQueue(LinkedList())
        saveFirmwareUpgradeData(emptyArray())
        saveTherapyDataInfo(TherapyDataInfo(0.toUint()))
        saveAnalysisPhaseData(AnalysisPhaseData(0, 0, 0, 0))
        clearUnpairingData()
    }

    override fun getFirmwareUpgradeData():  Array<FirmwareUpgradeInfoDto> {
        return loadStringPerUser(firmwareUpgradeInfoId)?.let { Gson().fromJson(it, Array<FirmwareUpgradeInfoDto>::class.java) }
            ?: emptyArray()
    }

    /**
     * Read-modify-write that appends at the end. If nothing can be read, the list starts empty;
     * with no username, the save is skipped as well.
     */
    override fun addFirmwareUpgradeData(dataInfo: FirmwareUpgradeInfoDto) {
        val previousFirmwareUpgrade = getFirmwareUpgradeData()
        val gson = Gson()
        val firmwareUpgrades = previousFirmwareUpgrade.toMutableList()
        firmwareUpgrades.add(dataInfo)
        val jsonFirmwareUpgradeInfo = gson.toJson(firmwareUpgrades.toTypedArray())
        saveStringPerUser(firmwareUpgradeInfoId, jsonFirmwareUpgradeInfo)
    }

    override fun saveFirmwareUpgradeData(data: Array<FirmwareUpgradeInfoDto>) {
        val gson = Gson()
        val jsonFirmwareUpgradeInfo = gson.toJson(data)
        saveStringPerUser(firmwareUpgradeInfoId, jsonFirmwareUpgradeInfo)
    }

    // Moves the per-user and per-device entries from the old account's keys to the new account's keys.
    private fun storeDataForNewEmail(oldEmail: String, newEmail: String) {
        // Entries are found by recomputing the same hash, e.g. "display.data.<hash of old>" moves
        // to "display.data.<hash of new>".
        val oldEmailHash = calculateBase64EncodedShaHash(oldEmail)
        val newEmailHash = calculateBase64EncodedShaHash(newEmail)

        // Values are moved as stored ciphertext without decrypting. Each old key is cleared before
        // the new key is written.
        val consentData = loadData("$consentDateId.$oldEmailHash")
        if (null != consentData) {
            clearData("$consentDateId.$oldEmailHash")
            saveData("$consentDateId.$newEmailHash", consentData)
        }

        val bleData = loadData("$bleDataId.$oldEmailHash")
        if (null != bleData) {
            clearData("$bleDataId.$oldEmailHash")
            saveData("$bleDataId.$newEmailHash", bleData)
        }

        val displayData = loadData("$displayDataId.$oldEmailHash")
        if (null != displayData) {
            clearData("$displayDataId.$oldEmailHash")
            saveData("$displayDataId.$newEmailHash", displayData)
        }

        val queueData = loadData("$queueId.$oldEmailHash")
        if (null != queueData) {
            clearData("$queueId.$oldEmailHash")
            saveData("$queueId.$newEmailHash", queueData)
        }

        val firmwareUpgradeInfoData = loadData("$firmwareUpgradeInfoId.$oldEmailHash")
        if (null != firmwareUpgradeInfoData) {
            clearData("$firmwareUpgradeInfoId.$oldEmailHash")
            saveData("$firmwareUpgradeInfoId.$newEmailHash", firmwareUpgradeInfoData)
        }

        // saveModel has already cached the new model, so this reads bleData under the new-email
        // key just moved above. It also refreshes the cached bleData.
        val deviceId = loadBluetoothData().pairedDeviceSerialNumber
        deviceId?.let {
            val oldEmailDeviceIdHash = calculateBase64EncodedShaHash("$oldEmail.$it")
            val newEmailDeviceIdHash = calculateBase64EncodedShaHash("$newEmail.$it")

            val therapyDataInfo = loadData("$therapyDataId.$oldEmailDeviceIdHash")
            if (null != therapyDataInfo) {
                clearData("$therapyDataId.$oldEmailDeviceIdHash")
                saveData("$therapyDataId.$newEmailDeviceIdHash", therapyDataInfo)
            }

            val analysisPhaseData = loadData("$analysisPhaseId.$oldEmailDeviceIdHash")
            if (null != analysisPhaseData) {
                clearData("$analysisPhaseId.$oldEmailDeviceIdHash")
                saveData("$analysisPhaseId.$newEmailDeviceIdHash", analysisPhaseData)
            }
        }
    }

    private fun saveData(id: String, value: String) {
        sharedPreferences.edit {
            putString(id, value)
        }
    }

    private fun loadData(id: String): String? = sharedPreferences.getString(id, null)

    /**
     * Putting null removes the key, the same as remove.
     */
    private fun clearData(id: String) = sharedPreferences.edit {
        putString(id, null)
    }

    /**
     * Public access to the engine-backed encryption used for the model and per-user records.
     */
    override fun saveStringEncrypted(key: String, value: String) {
        encryptAndSaveString(key, value)
    }

    override fun getStringDecrypted(keyOfEncryptedString: String): String? {
        return loadAndDecryptString(keyOfEncryptedString)
    }

    override fun delete(key: String) {
        sharedPreferences.edit {
            remove(key)
        }
    }

    /**
     * The key is logged before the null check; null content leaves any existing value untouched.
     */
    private fun encryptAndSaveString(id: String, content: String?) {
        Logger.d(TAG, "Saving content to be encrypted, with key '$id'")

        if (content == null) return

        val encrypted = storageEncryptionEngine.encrypt(content)
        sharedPreferences.edit {
            putString(id, encrypted)
        }
        Logger.d(TAG, "Encrypted and saved at '$id'")
    }

    private fun loadAndDecryptString(id: String): String? {
        Logger.d(TAG, "Loading encrypted content, with key '$id'")

        sharedPreferences.getString(id, null)?.let {
            try {
                return storageEncryptionEngine.decrypt(it)
            } catch (e: Exception) {
                Logger.e(TAG, "Failed to decrypt", e)
                return null
            }
        }

        return null
    }

    /**
     * With no cached username, the content is dropped without notice.
     */
    private fun saveStringPerUser(key: String, content: String) {
        model?.accountData?.username?.let {
            saveStringEncrypted("$key.${calculateBase64EncodedShaHash(it)}", content)
        }
    }

    private fun loadStringPerUser(key: String): String? {
        model?.accountData?.username?.let {
            return loadAndDecryptString("$key.${calculateBase64EncodedShaHash(it)}")
        }

        return null
    }

    /**
     * Requires both a cached username and a paired serial number; if either is null, nothing is
     * written.
     */
    private fun saveStringPerUserAndDevice(key: String, content: String) {
        model?.accountData?.username?.let { username ->
            bleData?.pairedDeviceSerialNumber?.let { deviceId ->
                saveStringEncrypted(
                    "$key.${
                        calculateBase64EncodedShaHash(
                            "$username.$deviceId"
                        )
                    }", content
                )
            }
        }
    }

    /**
     * Returns null when the username or serial is unknown, as well as when the key is missing.
     */
    private fun loadStringPerUserAndDevice(key: String): String? {
        model?.accountData?.username?.let { username ->
            bleData?.pairedDeviceSerialNumber?.let { deviceId ->
                return loadAndDecryptString(
                    "$key.${
                        calculateBase64EncodedShaHash(
                            "$username.$deviceId"
                        )
                    }"
                )
            }
        }

        return null
    }

    /**
     * Hashes any string, either the email or "email.serial". The 32-byte digest becomes 44 Base64
     * characters, and NO_WRAP keeps newlines out of preference keys.
     */
    private fun calculateBase64EncodedShaHash(username: String): String {
        return Base64.encodeToString(
            MessageDigest.getInstance("SHA-256")
                .digest(username.toByteArray(StandardCharsets.UTF_8)), Base64.NO_WRAP
        )
    }
}
