/*
 * Shows two toasts in a row and checks that the message Robolectric's ShadowToast holds as the
 * latest one is the second, which the test name reads as replacing the first.
 */
package com.synolix.psacademy.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsToastTest {
    @Test
    public void aLaterMessageReplacesTheEarlierToast() {
        AppUtils.showToast("Error in Login. Check Internet Connection.", RuntimeEnvironment.getApplication());
        AppUtils.showToast("Welcome Ann", RuntimeEnvironment.getApplication());
        assertEquals("Welcome Ann", ShadowToast.getTextOfLatestToast());
    }
}
