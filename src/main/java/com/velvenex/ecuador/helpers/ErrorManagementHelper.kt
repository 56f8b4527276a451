package com.velvenex.ecuador.helpers

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.modules.main.FragmentType

class ErrorManagementHelper {
    companion object {
        private var mInstance = ErrorManagementHelper()
        @get:JvmName("sharedInstance")
        val instance get() = getInstance()
        @Synchronized
        fun getInstance(): ErrorManagementHelper {
            return mInstance
        }
    }

    /** The error with a retry and a way back, such as the competition selector's. */
    fun manageError(activity: Activity, exception: AppException?, error: Any, retry: () -> Unit, back: () -> Unit) =
            manageError(activity, exception, auxText = error, retry = retry, cancel = back)

    /** The positional form: a null title and 0 for the icon or retry text take the defaults; a null cancel text leaves one button. */
    @JvmName("manageErrorPositional")
    fun manageError(activity: Activity, exception: AppException?, title: Any?, auxText: Any, icon: Int, retryText: Int,
                    retry: () -> Unit, cancelText: Int?, cancel: () -> Unit) =
            manageError(activity, exception, title ?: R.string.ups, auxText, if (icon == 0) R.drawable.ic_warning_circle else icon,
                    if (retryText == 0) R.string.retry else retryText, retry, cancelText, cancel)

    /** The error with a retry and an action in place of cancel, such as the Twitter screen's. */
    fun manageError(activity: Activity, exception: AppException?, message: String, retry: () -> Unit, action: () -> Unit) =
            manageError(activity, exception, auxText = message, retry = retry, cancel = action)

    /**
     * The same, in the names the competition screen's observers use. Kotlin tells overloads apart by
     * their types only, so their callbacks differ in return type (any value is dropped).
     */
    @JvmName("manageErrorDismiss")
    fun manageError(activity: Activity, exception: AppException?, error: Any, onRetryClick: () -> Unit, onDismissCallback: () -> Any?) =
            manageError(activity, exception, auxText = error, retry = onRetryClick, cancel = { onDismissCallback() })

    @JvmName("manageErrorBackToRoot")
    fun manageError(activity: Activity, exception: AppException?, onRetry: () -> Unit, errorDisplay: Any, onBackToRoot: () -> Unit) =
            manageError(activity, exception, auxText = errorDisplay, retry = onRetry, cancel = onBackToRoot)

    @JvmName("manageErrorUpdateCancel")
    fun manageError(activity: Activity, exception: AppException?, retry: () -> Unit, financialErrorText: Any, onUpdateVersionCancel: () -> Any?) =
            manageError(activity, exception, auxText = financialErrorText, retry = retry, cancel = { onUpdateVersionCancel() })

    @JvmName("manageErrorGoalkeepers")
    fun manageError(activity: Activity, exception: AppException?, goalkeepersErrorText: Any, goalkeepersRetryAction: () -> Any?, goalkeepersIgnoreAction: () -> Unit) =
            manageError(activity, exception, auxText = goalkeepersErrorText, retry = { goalkeepersRetryAction() }, cancel = goalkeepersIgnoreAction)

    @JvmName("manageErrorPreview")
    fun manageError(activity: Activity, exception: AppException?, previewErrorTitle: Any, retryClick: () -> Any?, cancelClick: () -> Any?) =
            manageError(activity, exception, auxText = previewErrorTitle, retry = { retryClick() }, cancel = { cancelClick() })

    /** The stadium screen's names: the error with a retry and an action for leaving. */
    @JvmName("manageErrorStadium")
    fun manageError(activity: Activity, exception: AppException?, retryAction: () -> Unit, errorAction: () -> Unit, errorType: Any) =
            manageError(activity, exception, auxText = errorType, retry = retryAction, cancel = errorAction)

    /** The team screen's names (its unsubscribe and weather errors). */
    @JvmName("manageErrorMessage")
    fun manageError(activity: Activity, exception: AppException?, retry: () -> Any?, cancel: () -> Unit, errorMessage: Any) =
            manageError(activity, exception, auxText = errorMessage, retry = { retry() }, cancel = cancel)

    /** The player subscription observers' form: a null title takes the default. */
    fun manageError(activity: Activity, exception: AppException?, title: Any?, error: Any, initialRetry: () -> Unit, logoutErrorDismissedCallback: () -> Unit) =
            manageError(activity, exception, title ?: R.string.ups, auxText = error, retry = initialRetry, cancel = logoutErrorDismissedCallback)

    fun manageError(activity: Activity,
                    exception: AppException?,
                    title: Any = R.string.ups,
                    auxText: Any,
                    icon: Int = R.drawable.ic_warning_circle,
                    retryText: Int = R.string.retry,
                    retry: () -> Unit,
                    cancelText: Int? = R.string.cancel,
                    cancel: () -> Unit) {
        // Special exceptions take priority over every other case and ignore retry and cancel,
        // offering only a jump to settings.
        if (exception?.special == true) {
            DialogHelper.getInstance().showTwoButtonsAlert(
                activity, title, exception.message(), icon,
                R.string.to_app_settings, activity.toAppSettingsAction(), R.string.cancel)

        } else if (exception?.isNotifyingEnabled() == true) {
            DialogHelper.getInstance().showThreeButtonsAlert(
                activity, title, exception.message(), icon,
                retryText, { retry.invoke() },
                R.string.notify_error, { cancel.invoke()
                        // Reporting runs the cancel callback first, then broadcasts the trimmed
                        // message.
                        val intent = Intent("notifyError")
                        // Only the part of the message before the cut marker is reported
                        val message = exception.message()!!.substring(0, exception.message()!!.indexOf(activity.getString(R.string.error_cut_index)))
                        intent.putExtra("message", message)
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                },
                cancelText ?: R.string.cancel, { cancel.invoke() })
        } else if (cancelText != null) {
            // auxText is shown only when there is no exception or its message is null.
            DialogHelper.getInstance().showTwoButtonsAlert(
                activity, title, exception?.message() ?: auxText, icon,
                retryText, { retry.invoke()
                }, cancelText, { cancel.invoke() })
        } else {
            // The single button uses retryText and runs retry.
            DialogHelper.getInstance().showOKAlert(
                activity, title, exception?.message() ?: auxText, icon,
                retryText, { retry.invoke() })

        }
    }
}

/** Opens the settings screen: the "jumpToSection" broadcast for FragmentType.Settings. */
fun Activity.toAppSettingsAction(): () -> Unit = {
    val intent = Intent("jumpToSection")
    // Local broadcast, so only receivers registered in this process for "jumpToSection" respond.
    intent.putExtra("type", FragmentType.Settings)
    intent.putExtra("closeRightDrawer", true)
    intent.putExtra("showBack", true)
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}
