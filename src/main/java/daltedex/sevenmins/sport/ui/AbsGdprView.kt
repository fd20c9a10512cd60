/*
 * A consent screen that shows a summary text with two tappable links, fades in the accept
 * controls, then pulses the accept button until the user accepts or the screen is cancelled.
 * show() stores the listener, reports the dialog as shown to gdprLayoutAssist and starts the
 * fade-in. When the fade-in ends, the pulse starts only if isShowing is still true. Accepting,
 * cancelling and tapping a link are each reported to gdprLayoutAssist and passed on to the
 * listener. The isShowing flag links show, hide, cancel, the accept handler and the pulse check,
 * so cancel reports nothing unless the screen is showing.
 */
package daltedex.sevenmins.sport.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.daltedex.business.bbase
import com.daltedex.business.func.gdpr.CustomGDPRLayoutAssist
import com.daltedex.tark.privacy.PrivacyPolicyInterface

import daltedex.sevenmins.sport.R
import daltedex.sevenmins.sport.refactoring.common.Analytics
import daltedex.sevenmins.sport.utils.ScreenUtils

import kotlinx.android.synthetic.main.abs_gdpr_layout.view.*

class AbsGdprView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    // Set by show(), and cleared by accept, hide() and cancel(). It decides whether cancel() acts
    // and whether the pulse may start.
    private var isShowing = false
    private var listener: PrivacyPolicyInterface.OnPrivacyGuideListener? = null
    private val gdprLayoutAssist = bbase.gdprV2().createCustomGDPRLayoutAssist(DIALOG_BUILD_ID)
    private val introAnimatorSet = AnimatorSet()
    // Despite its name, this is a single ObjectAnimator. Its target and values are set once in
    // initBeatAnimatorSet.
    private val beatAnimatorSet = ObjectAnimator()
    private val fromY by lazy { ScreenUtils.dp2px(context, 146f) }
    // Each call to show() overwrites this before the fade-in is built.
    private var introAnimationDuration = 500L
    var iFbLogin: IFbLogin? = null

    init {
        LinearLayout.inflate(context, R.layout.abs_gdpr_layout, this)
        guideSummaryText.text = getDetailMessage()
        // The ClickableSpans from getDetailMessage only receive taps when a link movement method
        // is set on the text.
        guideSummaryText.movementMethod = LinkMovementMethod.getInstance()
        Analytics.recordEvent("welcome_start_show")
        tv_abs_gdpr_skip.visibility = View.GONE
        ll_welcome_login_fb.visibility = View.GONE
        line.visibility = View.VISIBLE
        agreeBtn.visibility = View.VISIBLE
        agreeText.visibility = View.VISIBLE
        // The text starts transparent, so the fade-in from 0 to 1 begins from invisible.
        guideSummaryText.alpha = 0f
        agreeBtn.setOnClickListener {
            Analytics.recordEvent("welcome_start_click")
            agreeText?.performClick()
            // isShowing is cleared before clearAnimation(), so the end callback that fires during
            // the cancel does not restart the pulse.
            isShowing = false
            gdprLayoutAssist.actionUserAccept()
            listener?.onAccept()
            clearAnimation()
            Log.d(TAG, "accept")
        }

        agreeBtn.alpha = 0f
        agreeText.alpha = 0f

        initBeatAnimatorSet()
    }

    private fun initBeatAnimatorSet() {
        val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f)
        val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f)
        beatAnimatorSet.apply {
            // With REVERSE, the button grows from 1.0 to 1.1 times its size over 1500 ms, then
            // shrinks back over 1500 ms, and repeats until cancelled.
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            target = agreeBtn
            setValues(scaleXHolder, scaleYHolder)
            interpolator = AccelerateDecelerateInterpolator()
            duration = HEART_BEAT_TOTAL_DURATION
        }
    }

    // Reports acceptance like the agree button does, but leaves isShowing and the running
    // animations unchanged.
    fun jumpToNext() {
        gdprLayoutAssist.actionUserAccept()
        listener?.onAccept()
    }

    fun show(animationDuration: Long, listener: PrivacyPolicyInterface.OnPrivacyGuideListener) {
        isShowing = true
        introAnimationDuration = animationDuration
        this.listener = listener
        gdprLayoutAssist.actionDialogShown()
        root_view?.visibility = View.VISIBLE

        startIntroAnimation()
        Log.d(TAG, "show")
    }

    fun hide() {
        isShowing = false
        root_view?.visibility = View.GONE
    }

    // The isShowing guard means a second cancel, or a cancel after accept or hide(), sends no
    // close event and no onCancel.
    fun cancel() {
        if (isShowing) {
            isShowing = false
            gdprLayoutAssist.actionDialogClose()
            listener?.onCancel()
            clearAnimation()
            Log.d(TAG, "cancel")
        }
    }

    private fun startIntroAnimation() {
        val agreeBtnAnimation = ObjectAnimator.ofPropertyValuesHolder(agreeBtn,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
        val agreeTextAnimation = ObjectAnimator.ofPropertyValuesHolder(agreeText,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
        val guideSummaryTextAnimation = ObjectAnimator.ofPropertyValuesHolder(guideSummaryText,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f))

        // introAnimatorSet is shared across calls to show(). Listeners added here stay on it until
        // clearAnimation() removes them.
        introAnimatorSet.apply {
            playTogether(agreeBtnAnimation, agreeTextAnimation, guideSummaryTextAnimation)
            duration = introAnimationDuration
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // This runs when the fade-in finishes, and also when the set is cancelled.
                    resetAndStartBeat()
                }
            })
            start()
        }
    }

    // Scale is reset to 1.0 so every pulse starts from the button's normal size.
    private fun resetAndStartBeat() {
        line?.visibility = View.VISIBLE
        agreeBtn?.scaleX = 1.0f
        agreeBtn?.scaleY = 1.0f
        if (canStartBeat()) {
            beatAnimatorSet.start()
        }
    }

    private fun canStartBeat(): Boolean {
        return agreeBtn != null && isShowing
    }

    override fun clearAnimation() {
        // Cancelling the set notifies its listeners, including onAnimationEnd, before they are
        // removed. resetAndStartBeat then finds isShowing false and skips the pulse.
        introAnimatorSet.cancel()
        introAnimatorSet.removeAllListeners()
        beatAnimatorSet.cancel()

        agreeText?.clearAnimation()
        agreeBtn?.clearAnimation()
        guideSummaryText?.clearAnimation()

        super.clearAnimation()
    }

    private fun getDetailMessage(): CharSequence {
        return context.resources.run {
            val privacyPolicyText = getString(R.string.abs_gdpr_privacy_policy)
            val userAgreementText = getString(R.string.abs_gdpr_user_agreement)
            // The two link labels are put into the tip template and then found again to place
            // spans. For example, "See %1$s" with "Privacy Policy" gives "See Privacy Policy", so
            // the span starts at 4 and ends at 18.
            String.format(getString(R.string.abs_gdpr_tip), privacyPolicyText, userAgreementText).run {
                // indexOf finds only the first occurrence. A label missing from the formatted text
                // gives -1, and that link gets no span.
                val userAgreementStart = indexOf(userAgreementText)
                val userAgreementEnd = userAgreementStart + userAgreementText.length
                val privacyPolicyStart = indexOf(privacyPolicyText)
                val privacyPolicyEnd = privacyPolicyStart + privacyPolicyText.length

                val textColor = ContextCompat.getColor(context, R.color.gdpr_full_screen_link_text)

                val detailText = SpannableStringBuilder(this)

                if (userAgreementStart >= 0) {
                    // Each link gets a click span that reports to gdprLayoutAssist and the
                    // listener, plus a colour span over the same range.
                    detailText.setSpan(object : ClickableSpan() {
                        override fun onClick(view: View) {
                            gdprLayoutAssist.actionClickUserAgreementLink()
                            listener?.onClickLink()
                            Log.d(TAG, "clickUserAgreementLink")
                        }
                    }, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    detailText.setSpan(ForegroundColorSpan(textColor), userAgreementStart, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                if (privacyPolicyStart >= 0) {
                    detailText.setSpan(object : ClickableSpan() {
                        override fun onClick(view: View) {
                            gdprLayoutAssist.actionClickPrivacyPolicyLink()
                            listener?.onClickLink()
                            Log.d(TAG, "clickPrivacyPolicyLink")
                        }
                    }, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    detailText.setSpan(ForegroundColorSpan(textColor), privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                detailText
            }
        }
    }

    interface IFbLogin {
        fun onClick()
    }

    companion object {

        private val TAG = AbsGdprView::class.java.simpleName

        /**
         * This is the time for one direction of the pulse. A full grow-and-shrink cycle takes
         * twice as long.
         */
        private const val HEART_BEAT_TOTAL_DURATION = 1500L

        /**
         * This id is passed to bbase.gdprV2() to create gdprLayoutAssist.
         */
        private const val DIALOG_BUILD_ID = "ABS_NEW_PRIVACY_VIEW"
    }
}
