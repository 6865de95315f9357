/*
 * A compound view that wraps a Button and a ProgressBar inflated from a layout, and swaps between
 * the two while work is running. Each method finds its child by id on every call, so the view
 * holds no references of its own. showProgress and stopProgress toggle which child is visible.
 * Text, enabled state and the click listener are passed on to the inner button, not applied to the
 * container.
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

class ProgressButtonBorderless : RelativeLayout {

    constructor(context: Context) : super(context) {
        // Passing true attaches the inflated children to this RelativeLayout, which is what lets
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_progress_button_borderless, this, true)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_progress_button_borderless, this, true)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE

        // Only this constructor reads android:text. Index 0 in the read below maps to
        // android.R.attr.text because it is the only entry in the array.
        val ta = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        // getString returns null when the attribute is absent, so the button then keeps whatever
        // text the layout gives it.
        ta.getString(0)?.let {  setText(it) }
        ta.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_progress_button_borderless, this, true)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE
    }

    /**
     * super is not called, so only the inner button's enabled state changes and the container
     * keeps its own.
     */
    override fun setEnabled(enabled: Boolean) {
        val button = findViewById<Button>(R.id.button)
        button.isEnabled = enabled
    }

    fun showProgress() {
        val button = findViewById<Button>(R.id.button)
        // GONE rather than INVISIBLE releases the button's space for the progress bar.
        // stopProgress undoes this swap.
        button.visibility = View.GONE

        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
    }

    fun setProgressTint(color: Int) {
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        // color is treated as a color resource id and resolved here. SRC_IN keeps the spinner's
        // shape and replaces its colour.
        progressBar.indeterminateDrawable.setColorFilter(resources.getColor(color), PorterDuff.Mode.SRC_IN)
    }

    fun stopProgress() {
        val button = findViewById<Button>(R.id.button)
        button.visibility = View.VISIBLE

        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE
    }

    fun setText(text: String) {
        val button = findViewById<Button>(R.id.button)
        button.text = text
    }

    /**
     * This overload takes a string resource id, not literal text.
     */
    fun setText(text: Int) {
        val button = findViewById<Button>(R.id.button)
        button.setText(text)
    }

    /**
     * The listener goes on the inner button, so taps on the container outside the button do not
     * trigger it. Passing null clears it.
     */
    override fun setOnClickListener(onClickListener : OnClickListener?) {
        val button = findViewById<Button>(R.id.button)
        button.setOnClickListener(onClickListener)
    }
}
