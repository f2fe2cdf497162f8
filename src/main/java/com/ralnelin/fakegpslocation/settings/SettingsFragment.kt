/*
 * Builds the preferences screen from an XML resource and wires entries to actions: a version
 * summary, a how-to screen, a developer page, a support email and an editable accuracy value.
 * onCreate looks up every preference by its string key and attaches all listeners, so the handlers
 * only run after it. Accuracy is written through PreferencesHelper and read back from it for the
 * summary.
 */
package com.ralnelin.fakegpslocation.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.preference.Preference
import android.preference.PreferenceFragment
import android.widget.Toast
import com.ralnelin.fakegpslocation.R
import util.VersionInfo
import java.util.Stack
import prefs.PreferencesHelper

class SettingsFragment : PreferenceFragment()  {


    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.fragment_preferences)

        findPreference(getString(R.string.PREFS_KEY_version)).summary =
                "v" + VersionInfo.getVersionName(activity)

        // Each click listener returns true, which marks the click as handled.
        findPreference(getString(R.string.PREFS_KEY_contact_developer)).onPreferenceClickListener = Preference.OnPreferenceClickListener { preference -> sendSupportEmail(preference) }

        findPreference(getString(R.string.PREFS_KEY_how_to_use)).onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
            openHowTo(
                preference
            )
        }

        findPreference(getString(R.string.PREFS_KEY_other_apps)).onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
            openOtherApps(
                preference
            )
        }
        // The change listener captures this same object, so the summary can be refreshed after a
        // save.
        val preference = findPreference(getString(R.string.PREFS_KEY_accuracy))
        preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { changedPreference, value -> onAccuracyChanged(preference, changedPreference, value) }

        updateAccuracySummary(preference)
    }

    private fun openHowTo(preference: Preference): Boolean {
        val intent = Intent(activity, HowtoActivity::class.java)
        startActivity(intent)
        return true
    }

    private fun openOtherApps(preference: Preference): Boolean {
        openDeveloperPage()
        return true

    }

    /**
     * Tries the market scheme first; if no app handles it, ActivityNotFoundException switches to
     * the https page instead.
     */
    private fun openDeveloperPage() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")))
        }

    }

    /**
     * Parses the value as a float: "12.5" becomes 12.5f, is stored and shown. "abc" throws, shows
     * a toast and returns false, so the edit is rejected.
     */
    private fun onAccuracyChanged(preference: Preference, changedPreference: Preference, value: Any): Boolean {
        try {
            val newValue = value.toString().toFloat()
            PreferencesHelper.putFloat(getString(R.string.PREFS_KEY_accuracy), newValue)
            updateAccuracySummary(preference)
            return true
        } catch (ex: Exception) {
            Toast.makeText(activity, "Not a valid number", Toast.LENGTH_SHORT).show()
            return false
        }

    }

    private fun updateAccuracySummary(preference: Preference) {
        // Passes 10f to PreferencesHelper.get as the default for an unset value.
        preference.summary = getString(R.string.PREFERENCES_accurac_summary) + ": " + PreferencesHelper.get(getString(R.string.PREFS_KEY_accuracy), 10f).toString()
    }

    private fun sendSupportEmail(preference: Preference) : Boolean{

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "*/*"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_title))

        // The blank lines leave room for the user's message above a separator, then the version
        // and device info.
        val bodyText = "\n\n\n\n\n" +

                "\n" + "------------------------------------------" +
                "\n" + "App Version: v" + VersionInfo.getVersionName(activity) + VersionInfo.getDeviceInfo()

        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.i_wanted_to_say) + bodyText)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.support_email_address)))

        startActivity(createEmailChooser(emailIntent, "Send via email"))

        return true
    }

    /**
     * Returns a chooser over copies of emailBaseIntent, one pinned to each app that resolves a
     * mailto SENDTO intent. That address is used only for the lookup, and recipients come from the
     * base intent's extras.
     */
    fun createEmailChooser(emailBaseIntent: Intent, chooserTitle: CharSequence): Intent {
        // Only apps that handle mailto links are offered in the chooser
        val emailIntentAddress = Uri.fromParts("mailto", "info@domain.com", null)
        val emailIntentBase = Intent(Intent.ACTION_SENDTO, emailIntentAddress)
        val activities = activity.packageManager.queryIntentActivities(emailIntentBase, 0)
        val intentListSet = Stack<Intent>()
        for (app in activities) {
            // Each copy gets its own package without changing the shared base intent.
            val targetedIntent = Intent(emailBaseIntent)
            targetedIntent.setPackage(app.activityInfo.packageName)
            intentListSet.add(targetedIntent)
        }
        // With three matching apps, the first copy becomes the chooser target and the other two go
        // into EXTRA_INITIAL_INTENTS.
        if (!intentListSet.isEmpty()) {
            val firstIntent = intentListSet.removeAt(0)
            val chooserIntent = Intent.createChooser(firstIntent, chooserTitle)
            val extras = intentListSet.toTypedArray<Parcelable>()
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extras)
            return chooserIntent
        }
        // When no app handles mailto, this falls back to a chooser over the unpinned ACTION_SEND
        // intent.
        return Intent.createChooser(emailBaseIntent, chooserTitle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
