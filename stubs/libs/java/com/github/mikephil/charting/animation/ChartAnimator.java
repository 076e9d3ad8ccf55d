// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): the animator a
// renderer is given; charts are not animated here.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
