/*
 * Holds the metadata of one local track (title, artist, album, length, file path, album id and a
 * favourite flag), each read and set through plain accessors. Two static helpers turn an album id
 * into an album-art content Uri and a length in milliseconds into minutes-and-seconds text.
 */
package com.ralsalix.jbsmartcar.bean;

import android.content.ContentUris;
import android.net.Uri;

/**
 * 本地音乐实体类
 */

public class MusicBean {
    /**
     * 曲目名称
     */
    private String musicName;
    /**
     * 演唱者
     */
    private String musicArtist;
    /**
     * 专辑
     */
    private String musicAlbum;
    /**
     * 曲目长度
     */
    private long musicDuration;
    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 专辑图片id
     */
    private long musicAlbum_id;
    /**
     * Starts false, so a track counts as a favourite only after setIsFavorites(true).
     */
    private boolean isFavorites = false;

    public long getMusicAlbum_id() {
        return musicAlbum_id;
    }

    public void setMusicAlbum_id(long musicAlbum_id) {
        this.musicAlbum_id = musicAlbum_id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getMusicDuration() {
        return musicDuration;
    }

    public void setMusicDuration(long musicDuration) {
        this.musicDuration = musicDuration;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    public String getMusicAlbum() {
        return musicAlbum;
    }

    public void setMusicAlbum(String musicAlbum) {
        this.musicAlbum = musicAlbum;
    }


    public boolean getIsFavorites() {
        return isFavorites;
    }

    public void setIsFavorites(boolean favorites) {
        this.isFavorites = favorites;
    }

    /**
     * Appends the album id as the last path segment of the external album-art content Uri, which
     * gives one Uri per album.
     */
    public static Uri getAlbumArtUri(long albumId) {
        Uri uri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(uri, albumId);
    }
    /**
     * Whole seconds are cut from the milliseconds before splitting, and minutes are not folded
     * into hours: 125000 gives 02:05 and 3725000 gives 62:05.
     */
    public static String showTime(long duration) {
        int min = (int) (duration / 1000) / 60;
        int sec = (int) (duration / 1000) % 60;
        return String.format("%02d:%02d", min, sec);
    }
}
