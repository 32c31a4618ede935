/*
 * Checks the static pulsar and constellation catalogues and the conversion of sexagesimal star
 * coordinates into Constellation's flat vertex buffer, running under Robolectric.
 */
package org.belvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void singletonsRangeKeepsTheMillisecondPulsarsAndTheTwelveConstellations() {
        // Both bounds are inclusive, as the check below accepts 150 and 1000 themselves; the two
        // named pulsars must fall outside this range.
        ArrayList<Pulsar> shown = PulsarDatabase.pulsarsWithFrequencyRange(150, 1000);
        assertTrue(shown.size() >= 20);
        for (Pulsar p : shown) {
            assertTrue(p.name, p.frequency >= 150 && p.frequency <= 1000);
            assertFalse(p.name.equals("J0534+2200") || p.name.equals("J1730-2304"));
        }
        // A lower upper bound must return strictly fewer pulsars, which shows the upper bound
        // really filters.
        assertTrue(PulsarDatabase.pulsarsWithFrequencyRange(150, 300).size() < shown.size());
        assertEquals(12, ConstellationDatabase.getAll().size());
    }

    @Test
    public void starPositionsComeFromSexagesimalRightAscensionAndDeclination() {
        Constellation c = new Constellation("Test");
        c.addStar("06:00:00", "+30:00:00");
        // Each star takes three floats in the buffer, so the second star starts at index 3.
        c.addStar("00:00:00", "-00:30:00");
        // Right ascension runs the inverted way: 6 h lies along -z.
        assertEquals(0, c.vertexBuffer.get(0), 1e-6);
        // Declination 30 and right ascension 6 h, or 90 degrees, give y = sin 30 = 0.5, x = cos 30
        // · cos 90 = 0 and z = -cos 30 · sin 90 = -√0.75.
        assertEquals(0.5, c.vertexBuffer.get(1), 1e-6);
        assertEquals(-Math.sqrt(0.75), c.vertexBuffer.get(2), 1e-6);
        // "-00:30:00" keeps its sign though its first field is zero.
        assertEquals(Math.sin(-0.5 * Math.PI / 180), c.vertexBuffer.get(4), 1e-6);
        assertEquals(Math.cos(-0.5 * Math.PI / 180), c.vertexBuffer.get(3), 1e-6);
    }
}
