// Plain stand-in for MPAndroidChart 3.1 (com.github.PhilJay, served by no registry here): turns a
// value into the text shown for it. This stand-in draws no value texts, so the formatters only
// hold their settings.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
}
