/*
 * Mutable holder that pairs a playback code with the song it concerns. Its codes 1008 to 1011 are
 * the same numbers BusMessage uses for other events.
 */
package com.ralsalix.jbsmartcar.utils;

import com.ralsalix.jbsmartcar.bean.MusicBean;

public class MusicMessage {
    /**
     * 播放
     */
    public static final int MusicPlayStatePlay = 1008;
    /**
     * 暂停
     */
    public static final int MusicPlayStatePause = 1009;
    /**
     * 下一首
     */
    public static final int MusicPlayStateNext = 1010;
    /**
     * 上一首
     */
    public static final int MusicPlayStatePrevious = 1011;

    /**
     * 消息的message值
     */
    private int messageCode;

    /**
     * 目前的播放的bean
     */
    private MusicBean playMusicBean;

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public MusicBean getPlayMusicBean() {
        return playMusicBean;
    }

    /**
     * Stores the reference as given; until this is called, getPlayMusicBean returns null.
     */
    public void setPlayMusicBean(MusicBean playMusicBean) {
        this.playMusicBean = playMusicBean;
    }
}
