/*
 * Holds only a track name and a favourite flag, with the same milliseconds-to-mm:ss formatter as
 * MusicBean, so 59999 gives 00:59.
 */
package com.ralsalix.jbsmartcar.bean;

public class MusicUsbBean {
    /**
     * 曲目名称
     */
    private String musicName;

    /**
     * False until setIsFavorites(true) is called.
     */
    private boolean isFavorites = false;

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }


    public boolean getIsFavorites() {
        return isFavorites;
    }

    public void setIsFavorites(boolean favorites) {
        this.isFavorites = favorites;
    }


    public static String showTime(long duration) {
        int min = (int) (duration / 1000) / 60;
        int sec = (int) (duration / 1000) % 60;
        return String.format("%02d:%02d", min, sec);
    }
}
