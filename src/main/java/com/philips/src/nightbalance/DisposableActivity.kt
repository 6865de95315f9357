/*
 * Base activity that re-injects model and storageManager on every resume and records itself as the
 * application's top activity while resumed. It disposes its one held disposable on pause.
 */
package com.philips.src.nightbalance

import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.philips.src.nightbalance.storage.Model
import com.philips.src.nightbalance.storage.SecureStorageManager

import io.reactivex.disposables.Disposable

import javax.inject.Inject

abstract class DisposableActivity: AppCompatActivity() {

    var disposable: Disposable? = null

    /**
     * The var property already generates setDisposable on the JVM, so this method needs another
     * JVM name to avoid a signature clash.
     */
    @JvmName("replaceDisposable")
    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    @Inject
    lateinit var model: Model

    @Inject
    lateinit var storageManager: SecureStorageManager

    override fun onResume() {
        super.onResume()

        // Keep the screen content out of screenshots and the recents preview
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        val lunoaApplication = application as LunoaApplication
        // Injecting on each resume picks up a component that was rebuilt while the activity was in
        // the background.
        lunoaApplication.component.inject(this)
        lunoaApplication.top = this

        val toolbarBack = findViewById<LinearLayout?>(R.id.toolbarBackButton)
        if(toolbarBack != null){
            toolbarBack.setOnClickListener{
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        (application as LunoaApplication).top = null
        disposable?.dispose()
    }
}
