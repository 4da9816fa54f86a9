/*
 * Unit-tests SpeedometerView's mapping from speed to needle angle and its clamping of the shown
 * speed, using a view built on the Robolectric application context.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gpstracker.lexusingenierie.com.geotech.utils.SpeedometerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerViewTest {

    /**
     * JUnit creates a new instance, and so a new view, for each test method, so a maximum set in
     * one test does not carry over.
     */
    private final SpeedometerView view = new SpeedometerView(RuntimeEnvironment.getApplication());

    /** The needle sweeps the half dial, 0 at 180 degrees, the maximum at 360, clamped beyond. */
    @Test
    public void needleAngleForSpeed() {
        view.setMaxSpeed(220);
        assertEquals(180, view.getAngleForSpeed(0), 1e-9);
        // The mapping is linear: angle = 180 + 180 × speed / max, so 110 of 220 gives 180 + 90 =
        // 270.
        assertEquals(270, view.getAngleForSpeed(110), 1e-9);
        assertEquals(360, view.getAngleForSpeed(220), 1e-9);
        // Out-of-range speeds land on the nearest end, and NaN is treated as 0.
        assertEquals(180, view.getAngleForSpeed(-10), 1e-9);
        assertEquals(360, view.getAngleForSpeed(300), 1e-9);
        assertEquals(180, view.getAngleForSpeed(Double.NaN), 1e-9);
    }

    /** The shown speed stays within 0..max, also when the maximum shrinks; a non-positive maximum is refused. */
    @Test
    public void speedIsClampedToTheDial() {
        view.setMaxSpeed(220);
        view.setSpeed(80);
        assertEquals(80, view.getSpeed(), 0);
        view.setSpeed(250);
        assertEquals(220, view.getSpeed(), 0);
        view.setSpeed(-5);
        assertEquals(0, view.getSpeed(), 0);
        view.setSpeed(80);
        // Lowering the maximum reclamps the speed already set: 80 becomes 50.
        view.setMaxSpeed(50);
        assertEquals(50, view.getSpeed(), 0);
        try {
            view.setMaxSpeed(0);
            fail("max 0 accepted");
        } catch (IllegalArgumentException expected) {
        }
        // The refused 0 leaves the maximum at 50, so 25 is half the dial: 180 + 180 × 25 / 50 =
        // 270.
        assertEquals(270, view.getAngleForSpeed(25), 1e-9);
    }
}
