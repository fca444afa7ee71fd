/*
 * Names the playback situations as enum constants; nothing here maps them to the integer codes of
 * MusicMessage or BusMessage.
 */
package com.ralsalix.jbsmartcar.utils;

public enum MusicPlayState {
    /**
     * 正在播放
     */
    MusicPlayStatePlaying,

    /**
     * 已暂停播放
     */
    MusicPlayStatePause,
    /**
     * 正在播放下一首歌曲
     */
    MusicPlayStateNext,
    /**
     * 正在播放上一首歌曲
     */
    MusicPlayStatePrevious,
    /**
     * 新歌曲开始播放
     */
    MusicPlayStatePlayNew;
}
