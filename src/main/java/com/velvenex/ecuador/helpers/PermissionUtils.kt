/*
 * Requests Android runtime permissions and shows two dialog fragments that explain or report a
 * location permission decision. requestPermission either asks the system directly or first shows
 * RationaleDialog, whose OK button asks for fine location with the same request code.
 * isPermissionGranted then reads the matching entry from the result arrays the activity receives.
 * Both dialogs carry a finish flag in their arguments; if it is still set when the dialog is
 * dismissed, they show a toast and send a local "backToRoot" broadcast.
 */
package com.velvenex.ecuador.helpers

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.R

/**
 * Utility class for requesting runtime permissions.
 */
object PermissionUtils {
    /**
     * Requests the specified permission.
     * If a permission has been denied previously, a dialog will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    fun requestPermission(activity: AppCompatActivity, requestId: Int, permission: String, finishActivity: Boolean) {
        // True when the user has denied this permission before without blocking further prompts.
        // In that case the system prompt is not shown here; it is issued later from the rationale
        // dialog's OK button.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            RationaleDialog.newInstance(requestId, finishActivity).show(activity.supportFragmentManager, "dialog")
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestId)
        }
    }

    /**
     * Checks if the result contains a {@link PackageManager#PERMISSION_GRANTED} result for a
     * permission from a runtime permissions request.
     */
    fun isPermissionGranted(grantPermissions: Array<out String>, grantResults: IntArray, permission: String): Boolean {
        // The two arrays are parallel, and the first index whose name matches decides the result.
        // For example, with names [A, B] and results [GRANTED, DENIED], asking for B returns
        // false.
        for (i in grantPermissions.indices) {
            if (permission == grantPermissions[i]) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED
            }
        }
        // Reached when the permission is absent, including when both arrays are empty.
        return false
    }

    /**
     * This [fragment][DialogFragment] requests a permission.
     */
    class RationaleDialog : DialogFragment() {

        /**
         * Read from the arguments in onCreateDialog and checked in onDismiss; tapping OK clears it
         * so that the dismissal that follows does not send the user back.
         */
        private var mFinishActivity = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val arguments = arguments
            // Stays -1 when the fragment was created without an arguments bundle.
            var requestCode = -1
            if (arguments != null) {
                requestCode = arguments.getInt(ARGUMENT_PERMISSION_REQUEST_CODE)
            }
            if (arguments != null) {
                mFinishActivity = arguments.getBoolean(ARGUMENT_FINISH_ACTIVITY)
            }
            // The OK button always requests ACCESS_FINE_LOCATION with the stored code, so the
            // result is delivered to the hosting activity's permission callback.
            return AlertDialog.Builder(activity)
                    .setMessage(R.string.permission_rationale_location)
                    .setPositiveButton(android.R.string.ok, { dialog, which ->
                        activity?.let {
                            ActivityCompat.requestPermissions(it,
                                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                    requestCode)
                            // Cleared before the dialog closes, so onDismiss skips the toast and
                            // broadcast. Cancel, back, or an outside tap leave the flag as set.
                            mFinishActivity = false
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // Acts only while the flag is set and the fragment is still attached to an activity.
            if (mFinishActivity) {
                activity?.let {
                    Toast.makeText(it, R.string.permission_required_toast, Toast.LENGTH_LONG)
                            .show()
                    // Reaches only receivers registered with LocalBroadcastManager for this exact
                    // action string.
                    val intent = Intent("backToRoot")
                    LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
                }
            }
        }

        companion object {
            private val ARGUMENT_PERMISSION_REQUEST_CODE = "requestCode"
            private val ARGUMENT_FINISH_ACTIVITY = "finish"

            /**
             * Values travel in the arguments Bundle, which the framework restores when it
             * recreates the fragment; a plain field would be lost.
             */
            fun newInstance(requestCode: Int, finishActivity: Boolean): RationaleDialog {
                val dialog = RationaleDialog()
                val args = Bundle()
                args.putInt(ARGUMENT_PERMISSION_REQUEST_CODE, requestCode)
                args.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity)
                dialog.arguments = args
                return dialog
            }
        }

    }

    /**
     * Shows the denied message with a single OK button; nothing clears the flag, so every
     * dismissal with the flag set triggers the toast and broadcast.
     */
    class PermissionDeniedDialog : DialogFragment() {

        private var mFinishActivity = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val arguments = arguments
            if (arguments != null) {
                mFinishActivity = arguments.getBoolean(ARGUMENT_FINISH_ACTIVITY)
            }
            return AlertDialog.Builder(activity)
                    .setMessage(R.string.location_permission_denied)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            if (mFinishActivity) {
                activity?.let {
                    Toast.makeText(it, R.string.permission_required_toast, Toast.LENGTH_LONG)
                            .show()
                    val intent = Intent("backToRoot")
                    LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
                }
            }
        }

        companion object {
            /**
             * Same key text as RationaleDialog's constant but a separate declaration, so changing
             * one does not change the other.
             */
            private val ARGUMENT_FINISH_ACTIVITY = "finish"

            fun newInstance(finishActivity: Boolean): PermissionDeniedDialog {
                val dialog = PermissionDeniedDialog()
                val args = Bundle()
                args.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity)
                dialog.arguments = args
                return dialog
            }
        }
    }

}
