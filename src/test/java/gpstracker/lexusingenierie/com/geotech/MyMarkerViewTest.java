/*
 * Builds MyMarkerView on an xhdpi configuration, where 1dp is 2px, and checks the label text and
 * its box size after refreshContent. Values are shown with a thousands separator; a label longer
 * than five characters keeps an 80px (40dp) height and a wrapped width, while a shorter one gets
 * an 80px square. A CandleEntry shows its high.
 */
package gpstracker.lexusingenierie.com.geotech;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

import gpstracker.lexusingenierie.com.geotech.utils.MyMarkerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MyMarkerViewTest {

    /** A chart label over five characters widens at 40dp height, a shorter one sits in a 40dp square; candles show their high. */
    @Test
    public void labelBoxFollowsTheLabelLength() {
        MyMarkerView marker = new MyMarkerView(RuntimeEnvironment.getApplication(), R.layout.custom_marker_view);
        TextView text = marker.findViewById(R.id.tvContent);
        ViewGroup.LayoutParams box;

        // "10,000" has six characters, so the box width wraps its content.
        marker.refreshContent(new Entry(1f, 10000f), null);
        box = marker.findViewById(R.id.tvLayout).getLayoutParams();
        assertEquals("10,000", text.getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, box.width);
        assertEquals(80, box.height);

        // "9,999" has five characters, so the box becomes 80px square.
        marker.refreshContent(new Entry(1f, 9999f), null);
        box = marker.findViewById(R.id.tvLayout).getLayoutParams();
        assertEquals("9,999", text.getText().toString());
        assertEquals(80, box.width);
        assertEquals(80, box.height);

        // The CandleEntry arguments are x, high 80, low 20, open 30 and close 70; the label shows
        // the high.
        marker.refreshContent(new CandleEntry(1f, 80f, 20f, 30f, 70f), null);
        assertEquals("80", text.getText().toString());
    }
}
