/*
 * Carries an event as an integer code from the constants below, plus an optional integer value.
 * Both are fixed at construction and can only be read afterwards. The codes run from 1000 to 1016
 * and reuse numbers that MusicMessage also defines, so a code only has meaning together with the
 * class it arrived in.
 */
package com.ralsalix.jbsmartcar.utils;

public class BusMessage {

    public static final int BluetoothConnected = 1000;
    public static final int BluetoothDisconnected = 1001;
    public static final int BluetoothOpen = 1002;
    public static final int BluetoothClose = 1003;
    public static final int OnUhostChanged = 1004;
    public static final int OnCardChanged = 1005;
    public static final int OnVolumeChanged = 1006;
    public static final int OnModeChanged = 1007;
    public static final int MusicPlayStateChange = 1008;
    public static final int MusicUsbPlayStateChange = 1009;
    /**
     * usb播放
     */
    public static final int KEYCODE_MEDIA_USB_PLAY = 1010;
    /**
     * usb暂停
     */
    public static final int KEYCODE_MEDIA_USB_PAUSE = 1011;
    /**
     * usb下一首
     */
    public static final int KEYCODE_MEDIA_USB_NEXT = 1012;
    /**
     * usb上一首
     */
    public static final int KEYCODE_MEDIA_USB_PREVIOUS = 1013;
    /**
     * usb 删除
     */
    public static final int KEYCODE_MEDIA_USB_DEL = 1014;
    /**
     * usb 添加
     */
    public static final int KEYCODE_MEDIA_USB_ADD = 1015;
    /**
     * Bluetooth  音乐数据变化
     */
    public static final int BluetoothOnMusicEntryChanged = 1016;
    private int messageValue;
    private int messageCode;

    public int getMessageCode() {
        return messageCode;
    }

    public int getMessageValue() {
        return messageValue;
    }

    public BusMessage(int messageCode, int messageValue) {
        this.messageValue = messageValue;
        this.messageCode = messageCode;
    }

    /**
     * The value stays 0 here, so a receiver cannot tell it apart from a message sent with value 0.
     */
    public BusMessage(int messageCode) {
        this.messageCode = messageCode;
    }
}
