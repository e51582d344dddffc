/*
 * Keeps a process-wide list of activities that callers add and remove, and can call finish on
 * every listed activity at once.
 */
package app.common

import android.app.Activity

/**
 * Activity 栈管理工具类
 */
object ActivityStack {

    private val activities = ArrayList<Activity>()

    fun getActivities(): ArrayList<Activity> = activities

    fun addActivity(act: Activity?) {
        if (act != null) activities.add(act)
    }

    fun removeActivity(act: Activity?) {
        if (act != null) activities.remove(act)
    }

    fun finishAll() {
        for (act in activities) {
            act.finish()
        }
    }
}
