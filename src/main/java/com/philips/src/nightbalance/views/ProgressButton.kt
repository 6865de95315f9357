/*
 * Shows a button that can be swapped for a spinner while work runs, both inflated from a layout
 * into this RelativeLayout. showProgress hides the button and shows the spinner, and stopProgress
 * reverses that. Text, enabled state and the click listener go to the inner button. Every method
 * looks that button up by id, so the layout must be inflated first, as each constructor does.
 */
package com.philips.src.nightbalance.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.philips.src.nightbalance.R

open class ProgressButton : RelativeLayout {
    constructor(context: Context) : super(context) {
        initializeView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initializeView()
        // Only this constructor reads android:text from XML; the other two keep the text the
        // layout sets.
        setTextAttribute(attributeSet)
    }

    private fun setTextAttribute(attributeSet: AttributeSet) {
        val textAttr = intArrayOf(
            android.R.attr.text
        )
        val textAttribute = context.obtainStyledAttributes(
            attributeSet,
            textAttr
        )
        // If the attribute is absent, getString gives null and the text is left as it is. The
        // typed array is recycled after reading.
        textAttribute.getString(0)?.let { setText(it) }
        textAttribute.recycle()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initializeView()
    }

    /**
     * Called from the constructors, so an override runs before the subclass's own properties are
     * initialized.
     */
    protected open fun initializeView() {
        LayoutInflater.from(context).inflate(R.layout.view_progress_button, this, true)
        val progressBar: ProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE
    }

    /**
     * Only the inner button changes. super is not called, so this container's own enabled flag
     * stays as it was.
     */
    override fun setEnabled(enabled: Boolean) {
        val button = findViewById<Button>(R.id.button)
        button.isEnabled = enabled
    }

    fun setProgressTint(color: Int) {
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        // color is a color resource id, resolved here. SRC_IN tints the spinner drawable to that
        // color.
        progressBar.indeterminateDrawable.setColorFilter(
            resources.getColor(color),
            PorterDuff.Mode.SRC_IN
        )
    }

    fun showProgress() {
        val button = findViewById<Button>(R.id.button)
        button.visibility = View.GONE

        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
    }

    fun stopProgress() {
        val button: Button = findViewById(R.id.button)
        button.visibility = View.VISIBLE

        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE
    }

    fun setText(res: Int) {
        findViewById<Button>(R.id.button).setText(res)
    }

    fun setText(text: String) {
        findViewById<Button>(R.id.button).apply {
            this.text = text
        }
    }

    /**
     * The listener goes to the inner button, so it fires only for clicks on that button and not
     * while showProgress hides it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        findViewById<Button>(R.id.button).setOnClickListener(l)
    }
}
