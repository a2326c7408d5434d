/*
 * Returns Build.VERSION.RELEASE; the context argument is never read.
 */
package device

import android.content.Context
import android.os.Build

object DeviceInfo {
    /** The device's Android release, such as "15". */
    @JvmStatic
    fun getAndroidVersion(context: Context): String = Build.VERSION.RELEASE
}
