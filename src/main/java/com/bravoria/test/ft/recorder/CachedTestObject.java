package com.bravoria.test.ft.recorder;

import com.bravoria.test.ft.object.interfaces.TestObject;

import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * A test object whose data (properties, image) is kept on the client, so that it can be shown and
 * compared after the object itself is gone. The test object is registered with the manager,
 * which unregisters it when the cache is done with.
 */
public abstract class CachedTestObject
{
    private TestObject testObject;
    private Hashtable standardProperties = new Hashtable();
    private String imageTmpName = null;

    public CachedTestObject(TestObject testObject, TestObjectManager manager)
    {
        this.testObject = testObject;
        if (manager != null)
            manager.register(testObject);
    }

    public abstract BufferedImage getImage();

    public TestObject getTestObject()
    {
        return testObject;
    }

    protected void setTestObject(TestObject testObject)
    {
        this.testObject = testObject;
    }

    /** The property values set on the cache. */
    public Hashtable getStandardProperties()
    {
        return standardProperties;
    }

    /** Sets a cached property value; null removes it. */
    public void setProperty(String propertyName, Object propertyValue)
    {
        if (propertyValue == null)
            standardProperties.remove(propertyName);
        else
            standardProperties.put(propertyName, propertyValue);
    }

    public boolean hasImage()
    {
        return getImage() != null;
    }

    /** The file the image is kept in while the cache lives. */
    public void setImageTmpName(String name)
    {
        imageTmpName = name;
    }

    /** Text read from the image by character recognition: none here, as no OCR engine is available. */
    public String recognizeOCRText()
    {
        return null;
    }
}
