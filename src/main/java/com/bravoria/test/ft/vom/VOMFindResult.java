package com.bravoria.test.ft.vom;

import com.bravoria.test.ft.object.map.IMappedTestObject;

/**
 * What VOMFinder found: the image file, the matching object and the top object of its visual
 * map, the map file and the image id. An empty result has all of them null (id 0).
 */
public class VOMFindResult
{
    private String imageFile;
    private IMappedTestObject match;
    private IMappedTestObject topObject;
    private String mapFile;
    private int vomId;

    public VOMFindResult()
    {
    }

    public VOMFindResult(String imageFile, IMappedTestObject match, IMappedTestObject topObject, String mapFile)
    {
        this(imageFile, match, topObject, mapFile, 0);
    }

    public VOMFindResult(String imageFile, IMappedTestObject match, IMappedTestObject topObject, String mapFile, int vomId)
    {
        this.imageFile = imageFile;
        this.match = match;
        this.topObject = topObject;
        this.mapFile = mapFile;
        this.vomId = vomId;
    }

    public String getImageFile() { return imageFile; }
    public IMappedTestObject getMatchedObject() { return match; }
    public IMappedTestObject getTopObject() { return topObject; }
    public String getMapFile() { return mapFile; }
    public int getVomID() { return vomId; }
    public void setVomID(int vomId) { this.vomId = vomId; }
}
