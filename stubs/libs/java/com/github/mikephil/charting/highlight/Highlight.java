// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): a highlighted
// value; this stand-in highlights nothing on its own.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
