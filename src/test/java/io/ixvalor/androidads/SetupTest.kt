/*
 * Robolectric tests of the library entry point and of the test activity. The first test checks
 * three things: creating a banner slot before setup throws NotInitialisedException, two setup
 * calls notify a listener only once, and a slot can be created afterwards. The second test checks
 * the activity's content view and toolbar menu.
 */
package io.ixvalor.androidads

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import io.ixvalor.androidads.adslots.AdSlotConfig
import io.ixvalor.androidads.adslots.AdSlotManagerConfig
import io.ixvalor.androidads.consent.Purpose
import io.ixvalor.androidads.exceptions.NotInitialisedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SetupTest {

    @Test
    fun createBeforeSetupThrowsAndSetupTellsListeners() {
        val context = RuntimeEnvironment.getApplication()
        val ads = AdaAds.adsInterface
        try {
            // The test relies on this running before any setup call, while the library is still
            // uninitialised.
            ads.createBannerAdSlot(context, AdSlotConfig(1, false))
            // This line is reached only if nothing was thrown. The NotInitialisedException handler
            // does not catch AssertionError, so the test fails here.
            throw AssertionError("no NotInitialisedException")
        } catch (expected: NotInitialisedException) {
        }
        var initialised = 0
        // The listener is registered before setup, so the onInitialised call from the first setup
        // is counted.
        ads.addListener(object : AdaAdsListener {
            override fun onInitialised() { initialised++ }
            override fun onConsentReceived(purposeMap: Map<Purpose, Boolean>) {}
        })
        ads.setup(AdSlotManagerConfig(context, "/6499/example/banner"))
        // This second setup uses the same config. The count of 1 checked below shows that it does
        // not notify the listener again.
        ads.setup(AdSlotManagerConfig(context, "/6499/example/banner"))
        assertEquals(1, initialised)
        assertNotNull(ads.createBannerAdSlot(context, AdSlotConfig(1, false)))
    }

    @Test
    fun testActivityShowsItsLayoutAndMenu() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        assertTrue(content.getChildAt(0) is FrameLayout)
        val item = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar)!!.menu.findItem(R.id.action_settings)
        assertEquals("Settings", item.title)
        // The activity must report the settings item as handled by returning true.
        assertTrue(activity.onOptionsItemSelected(item))
    }
}
