/*
 * An ActiveAndroid row of the Images table. It holds a wallpaper's server id, like count, vote and
 * saved-file path. ActiveAndroid stores the four annotated fields under their column names when
 * save() runs. LoadedImgHelper counts a row as a downloaded picture only when path is not null.
 */
package ru.pelvaFen.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A wallpaper: its server id (sid), likes and vote, and the file it was saved to.
 */
@Table(name = "Images")
public class ImgObj extends Model implements Serializable {

    @Column(name = "sid")
    private String sid;

    @Column(name = "likes")
    private int countLikes;

    @Column(name = "vote")
    private int vote;

    /**
     * For a file URI this is its plain path, and for any other URI the whole URI string.
     * LoadedImgHelper matches paths by exact string equality to skip duplicates.
     */
    @Column(name = "path")
    private String path;

    public String getSid() {
        return sid;
    }

    public void setId(String sid) {
        this.sid = sid;
    }

    public int getCountLikes() {
        return countLikes;
    }

    public void setCountLikes(int countLikes) {
        this.countLikes = countLikes;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
