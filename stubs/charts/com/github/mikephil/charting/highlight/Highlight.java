// Stand-in for MPAndroidChart's Highlight, written for this project.
package com.github.mikephil.charting.highlight;

/** Describes a selected value. The stand-in carries no details. */
public class Highlight {
}
