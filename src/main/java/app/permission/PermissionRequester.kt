/*
 * Returns true at once when the permission is already held. Otherwise it adds a headless child
 * fragment that asks for the permission and emits the user's answer.
 */
package app.permission

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** Asks for a permission through the fragment and tells whether it was granted. */
class PermissionRequester(private val fragment: Fragment) {

    fun request(permission: String): Observable<Boolean> {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true)
        }
        val asker = AskFragment()
        // commitNow attaches the fragment before requestPermissions, which an unattached fragment
        // refuses.
        fragment.childFragmentManager.beginTransaction().add(asker, null).commitNow()
        asker.requestPermissions(arrayOf(permission), REQUEST_CODE)
        return asker.result
    }

    class AskFragment : Fragment() {
        /**
         * A BehaviorSubject keeps the answer for a subscriber that arrives after the callback.
         */
        val result = BehaviorSubject.create<Boolean>().toSerialized()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // An empty grantResults, as from a cancelled request, counts as denied.
            result.onNext(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        const val REQUEST_CODE = 42
    }
}
