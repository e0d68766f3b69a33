package prilatia.net.optixapp.activities.more

import prilatia.net.optixapp.dataModels.NotificationSettingItem
import prilatia.net.optixapp.utilities.Lifecycle

/**
 * Groups the settings screen's View and ViewModel contracts; each extends the matching Lifecycle
 * interface.
 */
interface SettingsLifecycle {

	interface View: Lifecycle.View {

		/**
		 * Shows an error message
		 * @param code The error code
		 * @param message The error message
		 * @param detail The error detail
		 */
		fun showError(code: Int, message: String, detail: String)

		/**
		 * Shows the refresh state of persistence data
		 * @param refreshing True if the app is updating persistence data
		 * @param instant True if the [refreshing] state is instantly applied in the UI
		 */
		fun showRefreshing(refreshing: Boolean, instant: Boolean)

		/**
		 * Triggers the toggle state of the checkboxes and switches
		 * @param settingsInfo The user-specific settings info
		 */
		fun triggerSettingSwitches(settingsInfo: SettingsViewModel.SettingsInfo)

	}

	/**
	 * These methods return nothing, so results or failures can only reach the View through its
	 * callbacks.
	 */
	interface ViewModel: Lifecycle.ViewModel {

		/**
		 * Gets the user-specific and venue specific Settings info
		 */
		fun getSettingsInfo()

		/**
		 * Updates anonymous tracking as disabled/enabled and show in directory
		 */
		fun updateMember(anonymousTracking: Int, listOnDirectory: Int)

		/**
		 * Updates a notification status
		 */
		fun updateNotificationSettings(
			notificationId: Int,
			status: NotificationSettingItem.NotificationStatus
		)

		/**
		 * Updates the phone number
		 * @param phone The new phone number
		 */
		fun updateUserInfo(phone: String)

	}

}
