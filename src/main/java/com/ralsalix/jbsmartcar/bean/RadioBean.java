/*
 * Holds one saved FM channel as an int frequency, so 1080 stands for 108.0 MHz.
 */
package com.ralsalix.jbsmartcar.bean;

/**
 * A saved FM channel.
 */
public class RadioBean {
    /**
     * In tenths of MHz: 876 is 87.6 MHz.
     */
    private int channel;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
