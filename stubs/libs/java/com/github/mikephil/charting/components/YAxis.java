// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): a y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
