/*
 * Chart popup that shows the value of the highlighted point above it. For candle entries it shows
 * the high, and for other entries the Y value, with the label box resized to fit the text. The
 * chart library calls refreshContent on each highlight and uses getOffset to place the view.
 */
package gpstracker.lexusingenierie.com.geotech.utils;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import gpstracker.lexusingenierie.com.geotech.R;

/**
 * Custom implementation of the MarkerView.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    private RelativeLayout tvLayout ;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = findViewById(R.id.tvContent);
        tvLayout = findViewById(R.id.tvLayout);
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // For candles only the high is shown, and the layout size is left as it was.
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));

        } else {

            String text = "" + Utils.formatNumber(e.getY(), 0, true) ;

            // Converts 40 dp to pixels, with the +0.5 rounding the cast to the nearest pixel. At
            // density 2.0 this gives 80 px.
            int size = (int) (40f * getContext().getResources().getDisplayMetrics().density + 0.5f);

            // Text longer than five characters gets a width that wraps its content, while shorter
            // values keep a square box.
            if(text.length()>5){

                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, size);
                tvLayout.setLayoutParams(params);

            }else {
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(size, size);
                tvLayout.setLayoutParams(params);
            }
            tvContent.setText(text);

        }

        // The superclass call re-measures and lays out the view, so the new text and layout size
        // are used when it is drawn.
        super.refreshContent(e, highlight);
    }

    /**
     * Moves the view left by half its width and up by its full height, so it sits centred above
     * the point.
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
