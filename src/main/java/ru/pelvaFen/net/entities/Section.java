package ru.pelvaFen.net.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A menu row: a server section cached in the Sections table, or a fixed row built by the menu.
 * type 1 favorite, 2 downloaded, 3 new, 4 best, 5 premium, 6 PRO, 0 a server section.
 */
@Table(name = "Sections")
public class Section extends Model {

    @Column(name = "type")
    private int type;

    @Column(name = "icon")
    private int icon;

    @Column(name = "count")
    private int count;

    @Column(name = "rzr")
    private String rzr;

    @Column(name = "title")
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getRzr() {
        return rzr;
    }

    public void setRzr(String rzr) {
        this.rzr = rzr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
