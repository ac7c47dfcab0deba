/*
 * Checks two ColorUtil helpers. Pure red maps to HSL (0, 1, 0.5) and back to 255, 0, 0, and
 * adjustAlpha scales only the alpha channel.
 */
package co.fenlafen.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs under the plain Application class, so the app's own application class is not started for
 * these colour checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorUtilTest {

    @Test
    public void hslRoundTripKeepsPureRed() {
        float[] hsl = ColorUtil.rgbToHsl(Color.RED);
        assertEquals(0f, hsl[0], 1e-6);
        assertEquals(1f, hsl[1], 1e-6);
        assertEquals(0.5f, hsl[2], 1e-6);
        assertArrayEquals(new int[]{255, 0, 0}, ColorUtil.hslToRgb(hsl[0], hsl[1], hsl[2]));
    }

    @Test
    public void adjustAlphaScalesOnlyAlpha() {
        // Alpha 200 × 0.5 gives 100, while 10, 20 and 30 stay unchanged.
        int c = ColorUtil.adjustAlpha(Color.argb(200, 10, 20, 30), 0.5f);
        assertEquals(Color.argb(100, 10, 20, 30), c);
    }
}
