/*
 * A compound button view that inflates its own layout containing a root container, a text label,
 * an icon and a Lottie loading animation, and forwards its setters to those children. The init
 * block looks up the children and then applies XML attributes, because applying attributes calls
 * the same setters that touch the child views. setLoading swaps the label and icon for the
 * animation and turns touch handling off, and reverses both when loading ends.
 */
package net.lordenix.payments.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import net.lordenix.payments.R

class LordeNixButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    
    /**
     * These children are assigned in init before applyAttributes runs, so every setter can use
     * them.
     */
    private val buttonRoot: ConstraintLayout
    private val textView: TextView
    private val lottieView: LottieAnimationView
    private val iconImage: ImageView
    
    var text: String
        get() = textView.text.toString()
        set(value) {
            textView.text = value
        }
    
    /**
     * A resource id of 0 means no icon and is ignored, leaving any earlier icon and its visibility
     * unchanged.
     */
    fun setIconImage(@DrawableRes iconRes: Int) {
        if (iconRes != 0) {
            iconImage.setImageResource(iconRes)
            iconImage.visibility = VISIBLE
        }
    }
    
    /**
     * Overrides the View method so backgrounds go to the inner buttonRoot instead of this outer
     * layout.
     */
    override fun setBackgroundResource(@DrawableRes backgroundRes: Int) {
        buttonRoot.background = AppCompatResources.getDrawable(context, backgroundRes)
    }
    
    fun setBackgroundTint(@ColorInt color: Int) {
        buttonRoot.backgroundTintList = ColorStateList.valueOf(color)
    }
    
    fun setTextColor(@ColorInt color: Int) {
        textView.setTextColor(color)
    }
    
    fun setIconTint(@ColorInt color: Int) {
        iconImage.setColorFilter(color)
    }
    
    /**
     * Disabling through isEnabled also disables the label via the setEnabled override below.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            // Disable touch events
            this.isEnabled = false
            this.isClickable = false
            // rootView is the topmost view of the hierarchy containing buttonRoot, so its
            // clickability is changed along with this view's.
            buttonRoot.rootView.isClickable = false
            
            // Hide button content and show loading animation
            iconImage.visibility = GONE
            textView.visibility = GONE
            lottieView.visibility = VISIBLE
        } else {
            // Enable touch events back
            this.isEnabled = true
            this.isClickable = true
            buttonRoot.rootView.isClickable = true
            
            // Show the button content back and hide loading animation
            iconImage.visibility = if (iconImage.drawable != null) VISIBLE else GONE
            textView.visibility = VISIBLE
            lottieView.visibility = GONE
        }
    }
    
    /**
     * Passes the state to the label so its enabled-dependent text colors follow; the icon and
     * background are not changed here.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        textView.isEnabled = enabled
    }
    
    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_auro_pay_button, this, true)
        buttonRoot = view.findViewById(R.id.buttonRoot)
        textView = view.findViewById(R.id.tvButtonText)
        lottieView = view.findViewById(R.id.lottieView)
        iconImage = view.findViewById(R.id.imgIcon)
        applyAttributes(attrs, defStyleAttr)
    }
    
    private fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.LordeNixButton, defStyleAttr, 0)
        
        // Set default text
        val defaultText = typedArray.getString(R.styleable.LordeNixButton_android_text)
            ?: "Button"
        // Falls back to the literal "Button" when the attribute is absent.
        text = defaultText
        
        // Set loading state
        val isLoading = typedArray.getBoolean(R.styleable.LordeNixButton_loading, false)
        // Runs before setEnabled, so the enabled attribute wins: with loading true and enabled
        // true, setLoading disables the view, then setEnabled(true) re-enables it while the
        // animation stays visible.
        setLoading(isLoading)
        
        // Set enabled state
        val isEnabled = typedArray.getBoolean(R.styleable.LordeNixButton_enabled, true)
        setEnabled(isEnabled)
        
        // Set default background drawable
        val backgroundResId = typedArray.getResourceId(
            R.styleable.LordeNixButton_android_background,
            R.drawable.bg_lib_auro_pay_button
        )
        setBackgroundResource(backgroundResId)
        
        // Set default background tint
        val defaultTintColor = typedArray.getColor(
            R.styleable.LordeNixButton_android_backgroundTint, context.getColor(R.color.clr_lib_primary)
        )
        // With no tint attribute, the primary library color is used.
        setBackgroundTint(defaultTintColor)
        
        // Set default Lottie animation
        val defaultLottieRes =
            typedArray.getResourceId(R.styleable.LordeNixButton_lottie_rawRes, R.raw.four_dots)
        lottieView.setAnimation(defaultLottieRes)
        
        // Set icon image
        val iconResId = typedArray.getResourceId(R.styleable.LordeNixButton_icon_src, 0)
        // An absent icon attribute yields 0, which setIconImage ignores.
        setIconImage(iconResId)
        
        // Recycling is last because the TypedArray cannot be read after it is returned.
        typedArray.recycle()
    }
}
