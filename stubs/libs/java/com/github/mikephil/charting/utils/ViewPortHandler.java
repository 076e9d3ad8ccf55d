// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): the view port a
// renderer is given; charts draw in the whole view here.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
