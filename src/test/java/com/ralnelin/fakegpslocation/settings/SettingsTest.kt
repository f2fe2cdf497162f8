/*
 * Opens SettingsActivity and works its framework PreferenceFragment by calling preference
 * listeners directly, not through taps. Each click idles the main looper and returns the activity
 * it started, if any. Mail and browser apps are faked by registering intent filters for made-up
 * components. The tests cover the version summary, validation of the accuracy value in Hawk, the
 * how-to screen, the contact chooser with and without mail apps, and the store link with its web
 * fallback.
 */
package com.ralnelin.fakegpslocation.settings

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.preference.PreferenceFragment
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.orhanobut.hawk.Hawk
import com.ralnelin.fakegpslocation.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import util.VersionInfo

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Built once per test, because JUnit makes a new instance for every test method.
     */
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val fragment = activity.fragmentManager.findFragmentById(R.id.settings) as PreferenceFragment

    /**
     * Preference keys are string resources, so the key is looked up through activity.getString.
     */
    private fun preference(key: Int) = fragment.findPreference(activity.getString(key))
    /**
     * Calls the listener directly and idles the main looper. It returns the next started activity,
     * or null if nothing was started.
     */
    private fun click(key: Int): Intent? {
        preference(key).let { it.onPreferenceClickListener.onPreferenceClick(it) }
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }
    // addResolveInfoForIntent would need Guava 33 (the pom resolves 31.1-android): install apps by intent filter.
    private fun install(name: String, action: String, scheme: String) = shadowOf(activity.packageManager).run {
        // Each fake app gets one activity, named "<name>.Main".
        val component = ComponentName(name, "$name.Main")
        addActivityIfNotPresent(component)
        // CATEGORY_DEFAULT is needed because implicit intents only resolve to activities whose
        // filter carries it.
        addIntentFilterForActivity(component, IntentFilter(action).apply { addDataScheme(scheme); addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun opensWithToolbarAndPreferences() {
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).isShown)
        assertNotNull(activity.supportActionBar)
        listOf(R.string.PREFS_KEY_version, R.string.PREFS_KEY_contact_developer, R.string.PREFS_KEY_how_to_use,
            R.string.PREFS_KEY_other_apps, R.string.PREFS_KEY_accuracy).forEach { assertNotNull(preference(it)) }
    }

    @Test
    fun versionShowsVersionName() = assertEquals("v1.0", preference(R.string.PREFS_KEY_version).summary)

    @Test
    fun accuracyIsStoredOnlyWhenANumber() {
        val accuracy = preference(R.string.PREFS_KEY_accuracy)
        val key = activity.getString(R.string.PREFS_KEY_accuracy)
        // Calls the change listener directly. Its Boolean says whether the new value is accepted.
        fun change(text: String) = accuracy.onPreferenceChangeListener.onPreferenceChange(accuracy, text)
        // Nothing is stored yet, so the summary shows the 10.0 fallback, the same default used in
        // Hawk.get(key, 10f).
        assertTrue(accuracy.summary.endsWith(": 10.0"))
        assertTrue(change("2.5"))
        assertEquals(2.5f, Hawk.get(key, 10f), 0f)
        assertTrue(accuracy.summary.endsWith(": 2.5"))
        // Text that does not parse is rejected with a toast. Both the stored 2.5 and the summary
        // stay as they were.
        assertFalse(change("abc"))
        assertEquals("Not a valid number", ShadowToast.getTextOfLatestToast())
        assertEquals(2.5f, Hawk.get(key, 10f), 0f)
        assertTrue(accuracy.summary.endsWith(": 2.5"))
    }

    @Test
    fun howToUseOpensHowto() {
        assertEquals(HowtoActivity::class.java.name, click(R.string.PREFS_KEY_how_to_use)!!.component!!.className)
        val howto = Robolectric.buildActivity(HowtoActivity::class.java).setup().get()
        assertNotNull(howto.supportActionBar)
        val views = ArrayList<View>()
        howto.window.decorView.findViewsWithText(views, howto.getString(R.string.howto_text), View.FIND_VIEWS_WITH_TEXT)
        assertTrue(views.single().isShown)
    }

    @Test
    fun contactDeveloperOffersMailAppsOrPlainChooser() {
        // With no mail app installed, a plain chooser wraps an ACTION_SEND that names no package.
        val plain = click(R.string.PREFS_KEY_contact_developer)!!
        assertEquals(Intent.ACTION_CHOOSER, plain.action)
        val email = plain.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertNull(email.`package`)
        assertArrayEquals(arrayOf(activity.getString(R.string.support_email_address)), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(activity.getString(R.string.support_email_title), email.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body ends with the version line, followed directly by the device info.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("App Version: v1.0" + VersionInfo.getDeviceInfo()))

        // Two apps that handle mailto are installed. The chooser then targets first.mail, and
        // second.mail is offered as an initial intent.
        install("first.mail", Intent.ACTION_SENDTO, "mailto"); install("second.mail", Intent.ACTION_SENDTO, "mailto")
        val targeted = click(R.string.PREFS_KEY_contact_developer)!!
        assertEquals("first.mail", targeted.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.`package`)
        val rest = targeted.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { it as Intent }
        assertEquals(listOf("second.mail"), rest.map { it.`package` })
        assertEquals(Intent.ACTION_SEND, rest[0].action)
        // The extra intents carry the same body as the plain one.
        assertEquals(email.getStringExtra(Intent.EXTRA_TEXT), rest[0].getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun otherAppsOpensStoreOrWebPage() {
        // With no activity check, the store link is started as it is, with the market scheme.
        assertEquals("market", click(R.string.PREFS_KEY_other_apps)!!.data!!.scheme)
        install("browser", Intent.ACTION_VIEW, "https")
        // From here on, starting an intent that no activity resolves throws. The market link
        // therefore fails, and the https page opened in the installed browser is expected instead.
        shadowOf(activity.application).checkActivities(true)
        val opened = click(R.string.PREFS_KEY_other_apps)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https", opened.data!!.scheme)
    }
}
