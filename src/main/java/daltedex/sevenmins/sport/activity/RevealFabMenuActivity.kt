/*
 * Shows a full-screen quick-record menu that grows out of the close button with a circular reveal
 * and shrinks back into it before leaving. onCreate wires the buttons, logs a page-view event and
 * posts revealMenu so the reveal runs once the menu container is laid out. Every exit (close
 * button, background tap, back key, record buttons) goes through hideMenu, whose animation-end
 * listener calls openRecordPage; that opens the body-info screen for a weight or waistline click
 * and then finishes. Below API 21 no animation runs and hideMenu goes straight to openRecordPage.
 */
package daltedex.sevenmins.sport.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.util.Log
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.view.animation.LinearInterpolator

import com.daltedex.business.bbase

import daltedex.sevenmins.sport.R
import daltedex.sevenmins.sport.bbase.UsageParams
import kotlinx.android.synthetic.main.activity_reveal_fab_menu.*

class RevealFabMenuActivity : SMBaseActivity() {
    override fun getLayoutId() = R.layout.activity_reveal_fab_menu

    override fun getStatusBarMode() = StatusBarMode.TRANSPARENT_STATUS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.run {
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            attributes = attributes.apply {
                // A zero windowAnimations turns off the window's own enter and exit animation so
                // only the reveal is seen; finish also passes 0, 0 for the same effect.
                windowAnimations = 0
            }
        }
        fabClose.setOnClickListener {
            bbase.usage().record("QUICK_RECORD_FAB_CLOSE_CLICK")
            hideMenu()
        }
        root.setOnClickListener {
            hideMenu()
        }
        fabWeight.setOnClickListener {
            Log.d(TAG, "fabWeight.click")
            bbase.usage().record("QUICK_RECORD_FAB_WEIGHT_CLICK")
            // Record buttons collapse in 50 ms instead of the default 100 ms before the next
            // screen opens.
            hideMenu(CLICK_TYPE_WEIGHT, ANIMATE_TIME_REVERSE_SHORT)
        }
        fabWaistLine.setOnClickListener {
            Log.d(TAG, "fabWaistLine.click")
            bbase.usage().record("QUICK_RECORD_FAB_WAISTLINE_CLICK")
            hideMenu(CLICK_TYPE_WAISTLINE, ANIMATE_TIME_REVERSE_SHORT)
        }
        // Posting waits for layout; before that width and height are 0, which would make the
        // reveal radius 0.
        menuContainer.post {
            revealMenu()
        }
        bbase.usage().record("QUICK_RECORD_FAB_MENU_ACTIVITY_PV",
            UsageParams.defaultParams())
    }

    private fun revealMenu() {
        // createCircularReveal needs API 21; on older devices the menu just appears with no
        // animation.
        if (Build.VERSION.SDK_INT >= 21) {
            val animatorSet = AnimatorSet()
            val fabClickPoint = IntArray(2) { 0 }
            // The centre is the close button's top-left corner in window coordinates, which
            // createCircularReveal reads as coordinates inside menuContainer.
            fabClose.getLocationInWindow(fabClickPoint)
            // The end radius is the container's diagonal, e.g. 1080 x 1920 gives about 2203 px, so
            // the circle covers the whole container from any centre inside it.
            val animator = ViewAnimationUtils.createCircularReveal(menuContainer,
                fabClickPoint[0], fabClickPoint[1], 0f, Math.hypot(menuContainer.width.toDouble(),
                    menuContainer.height.toDouble()).toFloat()).apply {
                interpolator = LinearInterpolator()
                duration = ANIMATE_TIME
            }
            animatorSet.playTogether(ObjectAnimator.ofFloat(menuContainer, "alpha", 0f, 1f), animator)
            // The set's duration overrides both children, so the alpha fade and the clip end
            // together.
            animatorSet.duration = ANIMATE_TIME
            animatorSet.start()
        }
    }

    // Collapses the menu towards the close button, then opens the page for the clicked type
    private fun hideMenu(clickType: Int = -1, animateTime: Long = ANIMATE_TIME_REVERSE) {
        if (Build.VERSION.SDK_INT >= 21) {
            val animatorSet = AnimatorSet()
            val fabClickPoint = IntArray(2) { 0 }
            fabClose.getLocationInWindow(fabClickPoint)
            val animator = ViewAnimationUtils.createCircularReveal(menuContainer,
                fabClickPoint[0], fabClickPoint[1], Math.hypot(menuContainer.width.toDouble(),
                    menuContainer.height.toDouble()).toFloat(), 0f).apply {
                interpolator = LinearInterpolator()
                duration = animateTime
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        menuContainer?.visibility = View.GONE
                        fabClose?.visibility = View.GONE
                        // Navigation waits until the collapse has finished; with the default -1
                        // the activity only finishes.
                        openRecordPage(clickType)
                    }
                })
            }
            animatorSet.playTogether(ObjectAnimator.ofFloat(menuContainer, "alpha", 1f, 0f), animator)
            animatorSet.duration = animateTime
            animatorSet.start()
        } else {
            openRecordPage(clickType)
        }
    }

    private fun openRecordPage(clickType: Int = -1) {
        // -1 matches neither branch, so close, background and back only finish the activity.
        when (clickType) {
            CLICK_TYPE_WEIGHT -> RecordBodyInfoActivity.start(
                this, RecordBodyInfoActivity.RecordType.WEIGHT)
            CLICK_TYPE_WAISTLINE -> RecordBodyInfoActivity.start(
                this, RecordBodyInfoActivity.RecordType.WAISTLINE)
        }
        finishAfterTransitionIfNeeded()
    }

    override fun onBackPressed() {
        // super is not called, so back always plays the collapse before finishing.
        hideMenu()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val CLICK_TYPE_WEIGHT = 0
        private const val CLICK_TYPE_WAISTLINE = 1
        /**
         * Durations are in milliseconds.
         */
        private const val ANIMATE_TIME = 150L
        private const val ANIMATE_TIME_REVERSE = 100L
        private const val ANIMATE_TIME_REVERSE_SHORT = 50L

        fun start(context: Context) {
            ActivityCompat.startActivity(context, Intent(context, RevealFabMenuActivity::class.java),
                ActivityOptionsCompat.makeBasic().toBundle())
        }

        private val TAG = RevealFabMenuActivity::class.java.simpleName
    }

}
