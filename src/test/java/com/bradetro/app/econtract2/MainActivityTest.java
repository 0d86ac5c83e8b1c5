/*
 * Checks MainActivity with its PDF licence refused. After create, the PDFException is reported and
 * the viewer failure logged, no analytics scenario is set, and no view with id 100 exists. Resume
 * opens and pause closes an analytics session, and destroy logs no release failure.
 */
package com.bradetro.app.econtract2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void create() {
        // Each test starts from an activity that is created but not started, so the log lines that
        // create writes are already there to check.
        controller = Robolectric.buildActivity(MainActivity.class).create();
    }

    @Test
    public void refusedPdfLicenceIsReportedAndNoPageLoads() {
        assertTrue(AppTestBase.logged("MobclickAgent", "reportError: com.zaltero.sdk.common.PDFException"));
        assertTrue(AppTestBase.logged("MainActivity", "Failed to initiate the pdf viewer."));
        assertFalse(AppTestBase.logged("MobclickAgent", "setScenarioType"));
        assertNull(controller.get().findViewById(100));
    }

    @Test
    public void lifecycleOpensAndClosesAnalyticsAndReleasesTheLibrary() {
        controller.start().resume();
        assertTrue(AppTestBase.logged("MobclickAgent", "onResume: session opened"));
        controller.pause();
        assertTrue(AppTestBase.logged("MobclickAgent", "onPause: session closed"));
        controller.stop().destroy();
        assertFalse(AppTestBase.logged("MainActivity", "Failed to release"));
    }
}
