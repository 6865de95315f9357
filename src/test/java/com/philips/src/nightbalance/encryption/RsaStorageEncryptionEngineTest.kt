/*
 * Checks that RsaStorageEncryptionEngine can still decrypt a value encrypted while the platform
 * reported API 22, after SDK_INT is raised again and the engine has encrypted on the newer path.
 */
package com.philips.src.nightbalance.encryption

import android.content.Context
import android.os.Build
import com.philips.src.nightbalance.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** Data at rest: the keystore RSA engine reads values stored before the phone moved to API 23. */
@RunWith(RobolectricTestRunner::class)
class RsaStorageEncryptionEngineTest : AppTest() {
    @Test
    fun valueStoredBeforeApi23StaysReadableAfterTheUpgrade() {
        val engine = RsaStorageEncryptionEngine(app, app.getSharedPreferences("rsa.engine", Context.MODE_PRIVATE))
        // The keys must exist before encrypt is called.
        engine.generateKeysIfNeeded()
        // Robolectric lets SDK_INT be overwritten, so encrypt here takes the pre-23 code path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        val stored = try { engine.encrypt("stored before") } finally {
            // The finally block restores the level even if encrypt throws, so the rest of the test
            // runs at API 35.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // An encryption on the newer path in between must not make the older stored value
        // unreadable.
        engine.encrypt("stored after")
        assertEquals("stored before", engine.decrypt(stored))
    }
}
