package com.bravoria.test.ft.vom;

/**
 * Thrown when an image file of a visual object map cannot be loaded.
 */
public class ImageFileLoadException extends Exception
{
    public ImageFileLoadException(String message)
    {
        super(message);
    }
}
