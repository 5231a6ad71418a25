/*
 * Holds a method's name and signature as a serializable value set once in the constructor;
 * toString joins them for display.
 */
package com.bravoria.test.ft.value;

/**
 * A method an object offers: its name and signature.
 */
public class MethodInfo implements java.io.Serializable
{
    private String name;
    private String signature;

    public MethodInfo(String name, String signature)
    {
        this.name = name;
        this.signature = signature;
    }

    public String getName() { return name; }
    public String getSignature() { return signature; }

    public String toString()
    {
        // There is no separator, so the name "size" with the signature "()" gives "size()".
        return name + signature;
    }
}
