/*
 * A white variant of ProgressButton that supplies its own layout through the initializeView
 * override. Inflating that layout starts with the progress bar hidden, so the button shows first.
 */
package com.philips.src.nightbalance.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import com.philips.src.nightbalance.R

class ProgressButtonWhite : ProgressButton {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun initializeView() {
        LayoutInflater.from(context).inflate(R.layout.view_progress_button_white, this, true)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.GONE
    }


}
