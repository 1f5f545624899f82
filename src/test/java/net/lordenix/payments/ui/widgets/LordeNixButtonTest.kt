/*
 * Builds the custom button directly from attribute sets, with the app theme wrapped around the
 * application context, and checks how its loading flag and icon resource set the visibility of its
 * text, animation and icon views and whether it takes clicks.
 */
package net.lordenix.payments.ui.widgets

import android.view.View
import android.view.ContextThemeWrapper
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import net.lordenix.payments.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LordeNixButtonTest {
    private val context = ContextThemeWrapper(
        ApplicationProvider.getApplicationContext(), R.style.Theme_LordeNixPayments
    )

    private fun inflate(loading: Boolean, withIcon: Boolean): LordeNixButton {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.text, "Pay now")
            .addAttribute(R.attr.loading, loading.toString())
        // The icon attribute is added only when asked for, so the other case builds a button with
        // no icon resource.
        if (withIcon) attrs.addAttribute(R.attr.icon_src, "@drawable/bg_lib_auro_pay_button")
        return LordeNixButton(context, attrs.build())
    }

    @Test
    fun loadingFromAttributesShowsOnlyTheAnimationUntilTurnedOff() {
        val button = inflate(loading = true, withIcon = false)
        val text = button.findViewById<TextView>(R.id.tvButtonText)
        val animation = button.findViewById<View>(R.id.lottieView)
        val icon = button.findViewById<ImageView>(R.id.imgIcon)
        assertEquals("Pay now", button.text)
        assertEquals(View.VISIBLE, animation.visibility)
        assertEquals(View.GONE, text.visibility)
        assertEquals(View.GONE, icon.visibility)
        // Loading set from attributes must hide the text and icon and make the button unclickable;
        // turning loading off must bring back the text, clicks and the enabled state.
        assertFalse(button.isClickable)

        button.setLoading(false)
        assertEquals(View.GONE, animation.visibility)
        assertEquals(View.VISIBLE, text.visibility)
        assertTrue(button.isClickable)
        assertTrue(button.isEnabled)
    }

    @Test
    fun iconIsSetOnlyForANonZeroResource() {
        val withIcon = inflate(loading = false, withIcon = true).findViewById<ImageView>(R.id.imgIcon)
        assertTrue(withIcon.drawable != null)

        val button = inflate(loading = false, withIcon = false)
        val icon = button.findViewById<ImageView>(R.id.imgIcon)
        // The icon is hidden first so the test can see that setIconImage(0) leaves both its
        // visibility and its drawable as they were.
        icon.visibility = View.GONE
        button.setIconImage(0)
        assertEquals(View.GONE, icon.visibility)
        assertEquals(null, icon.drawable)
    }
}
