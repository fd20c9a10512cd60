/*
 * Shows a guide screen where the user picks a sex and an age group, then records both and asks the
 * host to move on. Tapping a sex button updates the selection state, logs an analytics event and
 * stores the matching gender in a field. The next button stays disabled until a known sex is
 * chosen. When tapped, it sends the stored gender and the picker's age bucket to the dmp recorder,
 * saves the sex in settings and calls the host's goToGoal. Navigation only happens if the attached
 * context implements CallBack.
 */
package daltedex.sevenmins.sport.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daltedex.business.bbase
import com.daltedex.business.func.dmp.DmpData

import daltedex.sevenmins.sport.R
import daltedex.sevenmins.sport.SMSettings
import daltedex.sevenmins.sport.refactoring.common.Analytics
import kotlinx.android.synthetic.main.fragment_course_guide_sex.*

class CourseGuideSexFragment : BaseFragment() {
    // Set only when the host context implements CallBack, and cleared in onDetach so a detached
    // host is not kept.
    private var callback: CallBack? = null
    // Stays UNKNOWN until a sex button is tapped, and the next button is enabled only after that.
    private var gender: DmpData.Gender = DmpData.Gender.UNKNOWN

    interface CallBack {
        fun goToGoal():Boolean
        fun finishItself()
    }

    companion object {
        fun newInstance(): CourseGuideSexFragment {
            val args = Bundle()

            val fragment = CourseGuideSexFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_guide_sex, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button enables the next button through onSexSelected and also sets the gender that
        // the next button will record.
        femaleBtn.setOnClickListener {
            onSexSelected(SMSettings.Sex.FEMALE)
            gender = DmpData.Gender.FEMALE
        }
        maleBtn.setOnClickListener {
            onSexSelected(SMSettings.Sex.MALE)
            gender = DmpData.Gender.MALE
        }
        nextBtn
                .setOnClickListener {
                    bbase.dmp().recordGender(gender)
                    bbase.dmp().recordAge(indexToAgeGroup(agePicker.value))
                    // Any gender other than MALE is saved as FEMALE, but the button is clickable
                    // only after a tap has set MALE or FEMALE.
                    SMSettings.getInstance().setSex(if (gender == DmpData.Gender.MALE) SMSettings.Sex.MALE else SMSettings.Sex.FEMALE)
                    callback?.goToGoal()
                }

        // Stays disabled until updateUi receives a sex other than UNKNOWN.
        nextBtn.isEnabled = false

        // The range 0..5 matches the six cases in indexToAgeGroup, and the default value 1 maps to
        // AGE_18_24.
        agePicker.setMinValue(0)
        agePicker.setMaxValue(5)
        agePicker.setValue(1)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is CallBack) {
            callback = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    private fun updateUi(sex: SMSettings.Sex) {
        femaleBtn.setSelected(sex == SMSettings.Sex.FEMALE)
        maleBtn.setSelected(sex == SMSettings.Sex.MALE)
        nextBtn.isEnabled = sex != SMSettings.Sex.UNKNOWN
    }

    private fun onSexSelected(sex: SMSettings.Sex) {
        updateUi(sex)
        Analytics.record("COURSE_GUIDE_SEX_CLICK", sex.name)
    }

    // Turns a picker index into an age bucket, for example 3 gives AGE_35_44; any index outside
    // 0..5 gives UNKNOWN.
    private fun indexToAgeGroup(index:Int):DmpData.AgeGroup{
        return when(index){
            0-> DmpData.AgeGroup.AGE_LESS_18
            1 -> DmpData.AgeGroup.AGE_18_24
            2 -> DmpData.AgeGroup.AGE_25_34
            3 -> DmpData.AgeGroup.AGE_35_44
            4 -> DmpData.AgeGroup.AGE_45_54
            5 -> DmpData.AgeGroup.AGE_PLUS_55
            else -> DmpData.AgeGroup.UNKNOWN
        }
    }
}
