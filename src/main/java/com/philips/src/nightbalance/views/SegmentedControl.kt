/*
 * A two-button toggle where sideSelected records LEFT or RIGHT. A click on either button calls the
 * matching select function, which restyles both buttons and then notifies the single registered
 * listener. Every constructor inflates the layout and wires the clicks the same way. The
 * constructors do not apply any selection styling, so the first look comes from the layout itself.
 */
package com.philips.src.nightbalance.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.philips.src.nightbalance.R

class SegmentedControl : LinearLayout {

    /**
     * Starts at LEFT without calling selectLeftSide, so the listener is not notified and no
     * styling is applied at creation.
     */
    var sideSelected : Int = LEFT
        private set

    companion object {
        const val LEFT = 0
        const val RIGHT = 1
    }

    /**
     * The default is a no-op so the select functions can call it without a null check. Only one
     * listener is held, and setting a new one replaces the old.
     */
    private var onStateChangedListener : (side: Int) -> Unit = {  }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.segmented_control, this, true)

        findViewById<Button>(R.id.buttonLeft).setOnClickListener{ selectLeftSide() }
        findViewById<Button>(R.id.buttonRight).setOnClickListener{ selectRightSide() }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.segmented_control, this, true)

        findViewById<Button>(R.id.buttonLeft).setOnClickListener{ selectLeftSide() }
        findViewById<Button>(R.id.buttonRight).setOnClickListener{ selectRightSide() }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.segmented_control, this, true)

        findViewById<Button>(R.id.buttonLeft).setOnClickListener{ selectLeftSide() }
        findViewById<Button>(R.id.buttonRight).setOnClickListener{ selectRightSide() }
    }

    /**
     * The listener receives LEFT (0) or RIGHT (1).
     */
    fun setOnStateChangedListener(listener: (side: Int) -> Unit) {
        onStateChangedListener = listener
    }

    /**
     * Being internal, it can be called from code in the same module, and those calls notify the
     * listener just as clicks do.
     */
    internal fun selectLeftSide() {
        sideSelected = LEFT
        // Both buttons are restyled on every call, so the pair ends up consistent whatever state
        // it was in before.
        findViewById<Button>(R.id.buttonLeft).setBackgroundResource(R.drawable.segmented_control_selected_left)
        findViewById<Button>(R.id.buttonLeft).setTextColor(ContextCompat.getColor(context, R.color.white))

        findViewById<Button>(R.id.buttonRight).setBackgroundResource(R.drawable.segmented_control_unselected_right)
        findViewById<Button>(R.id.buttonRight).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        // The listener fires after styling. It fires even when LEFT was already selected, so a
        // repeated tap sends LEFT again.
        onStateChangedListener(sideSelected)
    }
    /**
     * This mirrors selectLeftSide with the selected and unselected drawables and colours swapped,
     * and it notifies the listener with RIGHT (1).
     */
    internal fun selectRightSide() {
        sideSelected = RIGHT
        findViewById<Button>(R.id.buttonLeft).setBackgroundResource(R.drawable.segmented_control_unselected_left)
        findViewById<Button>(R.id.buttonLeft).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))

        findViewById<Button>(R.id.buttonRight).setBackgroundResource(R.drawable.segmented_control_selected_right)
        findViewById<Button>(R.id.buttonRight).setTextColor(ContextCompat.getColor(context, R.color.white))
        onStateChangedListener(sideSelected)
    }


}
