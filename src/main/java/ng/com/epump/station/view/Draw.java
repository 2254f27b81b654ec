/*
 * Fills a line chart with one dataset per product from a ChartData and styles it: each product's
 * values become points at x = 0, 1, 2, ..., and an axis formatter turns those x positions back
 * into entries of chart.Months. Datasets take colors from a seven-entry palette by product
 * position. Axis, legend, animation and touch settings are applied whether or not there is data,
 * so a null chart still yields a styled, empty chart with the caption left as it was.
 */
package ng.com.epump.station.view;

import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.model.ChartData;
import ng.com.epump.station.model.Util;

public class Draw {

    public static void drawChart(final ChartData chart, LineChart jvChart, TextView chartCaption) {
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.BLUE);
        colors.add(Color.RED);
        colors.add(Color.GREEN);
        colors.add(Color.CYAN);
        colors.add(Color.GRAY);
        colors.add(Color.YELLOW);
        colors.add(Color.MAGENTA);
        // A null chart or product map skips dataset building entirely, leaving dataSets empty for
        // the LineData below.
        if (chart == null || chart.Products == null)
            ;
        else {
            chartCaption.setText("Sales Transaction Chart between " + Util.jvDateToJString(chart.Start) + " & " + Util.jvDateToJString(chart.End));
            jvChart.setBackgroundColor(Color.TRANSPARENT);
            for (int i = 0; i < chart.ProdName.size(); i++) {
                String sProduct = chart.ProdName.get(i);
                // Each name in ProdName is looked up in Products, so the order of ProdName sets
                // both the palette color and the legend order.
                List<Double> vecProduct = (List<Double>) chart.Products.get(sProduct);
                int iSize = vecProduct.size();
                ArrayList<Entry> entries = new ArrayList<Entry>();
                // Products with no values get no dataset and so no legend entry.
                if (iSize > 0) {
                    for (int index = 0; index < iSize; index++) {
                        // The x value is the list index, which the Months formatter below uses as
                        // a label index.
                        entries.add(new Entry(index, vecProduct.get(index).floatValue()));
                    }
                    LineDataSet lineDataSet = new LineDataSet(entries, sProduct);
                    lineDataSet.setLineWidth(1.75f);
                    lineDataSet.setCircleRadius(5f);
                    lineDataSet.setCircleHoleRadius(2.5f);
                    lineDataSet.setDrawValues(true);
                    lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                    // The palette index wraps once past seven: the product at i = 9 gets 9 - 7 =
                    // 2, which is GREEN.
                    int currColor = i;

                    for (int j = 0; j < colors.size(); j++) {
                        if (i >= colors.size()) {
                            currColor = i - colors.size();
                        }
                        if (currColor == j) {
                            lineDataSet.setColor(colors.get(j));
                            lineDataSet.setCircleColor(colors.get(j));
                            lineDataSet.setHighLightColor(colors.get(j));
                            lineDataSet.setCircleColorHole(colors.get(j));
                            lineDataSet.setValueTextSize(12f);
                            lineDataSet.setValueTextColor(Color.WHITE);
                            lineDataSet.setFillColor(colors.get(j));
                            lineDataSet.setDrawFilled(true);
                            lineDataSet.setFillAlpha(30);
                        }
                    }
                    dataSets.add(lineDataSet);
                }

            }
        }

		/*Creating a Legend*/
        Legend legend = jvChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);

        // LineData is built even from an empty list, which replaces any previous data on the
        // chart.
        LineData lineData = new LineData(dataSets);

        jvChart.setData(lineData);
        jvChart.invalidate();

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (chart == null)
                    return "";
                // The float position is truncated, so 2.0 shows Months.get(2); positions outside
                // the list such as -1 show an empty label.
                int val = (int) value;
                if (val < chart.Months.size() && val > -1)
                    return chart.Months.get(val);
                else
                    return "";
            }
        };

        XAxis xAxis = jvChart.getXAxis();
        // A granularity of 1 keeps axis labels on whole positions, matching the integer indices
        // the formatter expects.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = jvChart.getAxisLeft();
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setTextColor(Color.WHITE);

        YAxis rightAxis = jvChart.getAxisRight();
        // Only the left axis is shown because every dataset is bound to it.
        rightAxis.setEnabled(false);


        // This is the same legend as above; its form and position are set again alongside size,
        // color and spacing.
        Legend l = jvChart.getLegend();
        l.setFormSize(10f);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        l.setTextSize(12f);
        l.setTextColor(Color.WHITE);
        l.setXEntrySpace(10f);
        l.setYEntrySpace(10f);

        // Both axes animate over 1500 ms with a bounce-in easing.
        jvChart.animateXY(1500,1500, Easing.EasingOption.EaseInBounce,Easing.EasingOption.EaseInBounce);

		/*Zoom and Panning*/
        jvChart.setDrawGridBackground(false);
        jvChart.setTouchEnabled(true);
        jvChart.setDragEnabled(true);
        jvChart.setScaleEnabled(true);
        jvChart.invalidate();
    }
}
