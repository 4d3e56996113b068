/*
 * Describes one menu entry: a title, a link, the owning Shop, an icon resource id, and the Command
 * that says what selecting the entry does with its link.
 */
package com.torroto.model;

import com.torroto.shops.Shop;

public class MenuItemModel {

    public enum Command {

        Parse, LoadUrl, OpenExternal
    }

    private Command command;

    /**
     * The constructor does not set it, so it stays 0 until setIconRes is called.
     */
    private int iconRes;

    private String link;

    private Shop owner;

    private String title;

    public MenuItemModel(final Command command, final String title, final String link, final Shop owner) {

        this.command = command;
        this.title = title;
        this.link = link;
        this.owner = owner;
    }

    public Command getCommand() {
        return command;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLink() {
        return link;
    }

    public Shop getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    public void setCommand(final Command command) {
        this.command = command;
    }

    public void setIconRes(final int iconRes) {
        this.iconRes = iconRes;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public void setOwner(final Shop owner) {
        this.owner = owner;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
