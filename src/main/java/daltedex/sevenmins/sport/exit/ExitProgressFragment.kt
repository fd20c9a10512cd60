/*
 * Shows the static exiting-page layout and nothing else. The layout is inflated without attaching
 * to the container, and newInstance returns a new fragment with no arguments.
 */
package daltedex.sevenmins.sport.exit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daltedex.business.base.BBaseFragment
import daltedex.sevenmins.sport.R

class ExitProgressFragment : BBaseFragment() {

    companion object {
        fun newInstance(): ExitProgressFragment {
            return ExitProgressFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_exiting_page, container, false)
    }
}
