package com.bravoria.test.ft.script;

/**
 * A path of list items, such as "File->Open", naming an item in a list, menu or tree.
 */
public class List extends Subitem
{
    private String path;

    public List()
    {
        this("");
    }

    public List(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public String toString()
    {
        return path;
    }
}
