// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting), which no served
// registry holds: a text a LineChart draws in its lower right corner.
package com.github.mikephil.charting.components;

public class Description {

    private String text = "";

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
