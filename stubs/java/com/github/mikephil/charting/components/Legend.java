// Stand-in for MPAndroidChart's Legend: only whether it is shown (it is never drawn here).
package com.github.mikephil.charting.components;

public class Legend {

    /** No effect here: the legend is never drawn. */
    public void setEnabled(boolean enabled) {
    }
}
