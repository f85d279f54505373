/*
 * Checks that Robolectric's application is the manifest's `ApplicationController`, that
 * `getInstance` returns it, and that `getTracker` gives the same non-null object on repeated
 * calls.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationControllerTest {
    @Test
    public void hostCreatesTheManifestsApplication() {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        assertSame(app, ApplicationController.getInstance());
        assertSame(app.getTracker(), app.getTracker());
        assertNotNull(app.getTracker());
    }
}
