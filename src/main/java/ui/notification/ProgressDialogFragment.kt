/*
 * Shows a non-cancelable progress dialog with a transparent background. Its cancel button stays
 * hidden until a ten-second timer finishes. The timer starts in onCreateView and is cancelled in
 * onDestroyView.
 */
package ui.notification

import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.panasonic.oraldoltz.R
import app.listeners.MultiActionClickListener

class ProgressDialogFragment: DialogFragment() {

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)


    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // With isCancelable false, back presses and outside touches do not dismiss the dialog.
        isCancelable = false
        this.dialog?.setCancelable(false)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return dialog
    }

    // Shows the cancel button once ten seconds have passed
    private class CancelButtonTimer(private val button: Button)
        : CountDownTimer(10000, 1000) {

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            button.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_progress_dialog, container, false)
        val button = rootView.findViewById<Button>(R.id.btnCancel)
        button.setOnClickListener(MultiActionClickListener(this, 7))
        // The button starts hidden; CancelButtonTimer makes it visible after 10000 ms, and its
        // onTick ignores the 1000 ms ticks.
        button.visibility = View.INVISIBLE

        val timer = CancelButtonTimer(button)
        timer.start()
        cancelTimer = timer

        return rootView
    }

    private var cancelTimer: CountDownTimer? = null

    override fun onDestroyView() {
        // Cancelling here stops a pending onFinish from changing the old view's button; a
        // recreated view starts a fresh ten-second wait.
        cancelTimer?.cancel()
        cancelTimer = null
        super.onDestroyView()
    }

    companion object{
        const val DEFAULT_RESULT = 0
    }
}
