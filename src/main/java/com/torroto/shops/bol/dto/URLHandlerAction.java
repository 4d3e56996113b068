/*
 * Pairs an Action kind with two strings, ids and value, through plain accessors. Nothing here ties
 * a kind to the fields it needs, and all three fields stay null until they are set.
 */
package com.torroto.shops.bol.dto;

public class URLHandlerAction
{
    public enum Action
    {
        OpenProduct,
        OpenList,
        Search,
        OpenProducts
    }

    private Action action;
    private String ids;
    private String value;

    public Action getAction()
    {
        return this.action;
    }

    public String getIds()
    {
        return this.ids;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setAction( Action action )
    {
        this.action = action;
    }

    public void setIds( String ids )
    {
        this.ids = ids;
    }

    public void setValue( String value )
    {
        this.value = value;
    }
}
