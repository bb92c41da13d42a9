// Stand-in for MPAndroidChart's Description: the text a chart shows in its bottom-right corner.
package com.github.mikephil.charting.components;

public class Description {
    /**
     * This is empty by default here, while MPAndroidChart starts with placeholder text.
     */
    private String text = "";
    private boolean enabled = true;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
