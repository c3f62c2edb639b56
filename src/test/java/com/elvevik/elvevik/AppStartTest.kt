/*
 * Starts the launcher activity under Robolectric and checks that it runs inside MainApplication,
 * with the build's application id as its package name, and that it reaches RESUMED.
 */
package com.elvevik.elvevik

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.elvevik.languages.BuildConfig
import com.elvevik.languages.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherActivityResumesUnderMainApplication() {
        // setup() drives create, start and resume before get returns, so the activity is already
        // resumed when checked.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.application is MainApplication)
        assertEquals(BuildConfig.APPLICATION_ID, activity.packageName)
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity))
        println("Started ${activity.javaClass.name} under ${activity.application.javaClass.name}, resumed")
    }
}
