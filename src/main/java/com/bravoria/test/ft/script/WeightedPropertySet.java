package com.bravoria.test.ft.script;

import com.bravoria.test.ft.util.FtDebug;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>
 * A collection of properties that can optionally have an associated weight.
 */
public class WeightedPropertySet
{
    //debugging
    private static final FtDebug debug = new FtDebug( "script" );

    // Property set
    private Hashtable properties = null;

    /**
     * The minimum allowable weight.
     */
    public static final int MIN_WEIGHT = 0;

    /**
     * The maximum allowable weight.
     */
    public static final int MAX_WEIGHT = 100;

    /**
     * Creates an empty set of weighted properties.
     */
    public WeightedPropertySet( )
    {
        // Initial capacity of 64. The table is keyed by property name.
        properties = new Hashtable(64);
    }

    /**
     * Creates a set of weighted properties based on a set of properties with all elements being
     * assigned a single weight.
     * @param properties  a collection of properties
     * @param weight the weight
     */
    public WeightedPropertySet( Hashtable properties, int weight )
    {
        this();
        // Every key must be a String, or the cast throws ClassCastException. Each entry gets the
        // same weight.
        Enumeration keys = properties.keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            Object value = properties.get(key);
            add(key, value, weight);
        }

    }


    /**
     * Indicates a particular property is in the set.
     * @param  property  the property
     * @return true if the property is present; false otherwise.
     */
    public boolean contains( String property )
    {
        return properties.containsKey( property);

    }


    /**
     * Adds a property to the set.
     * @param  property  the property name
     * @param  value     the property value
     * @param  weight    the weight
     */
    public void add( String property, Object value, int weight )
    {
        add( new WeightedProperty( property, value, weight ) );
    }

    /**
     * Adds a property with the max weight (100) to the set.
     * @param  property  the property name
     * @param  value     the property value
     */
    public void add( String property, Object value )
    {
        add( new WeightedProperty( property, value, MAX_WEIGHT ) );
    }


    /**
     * Adds a property to the set with a weight.
     * @param  property the property with an associated weight
     */
    public void add( WeightedProperty property )
    {
        // A null property is ignored.
        if ( property != null )
        {
            // The key is the property's name, so adding a name already present replaces the
            // earlier entry and its weight.
            properties.put(property.getProperty(),property );
        }
    }



    /**
     * Removes a property from the set.
     * @param property  the property to be removed
     */
    public void remove( String property )
    {
         properties.remove(property );
    }


    /**
     * Removes all properties from the set.
     */
    public void removeAll()
    {
            properties.clear();
    }


    /**
     * The weighted properties in this set.
     * @return  an enumeration of the weighted properties in this set.
     */
    public Enumeration getProperties()
    {
        // Hashtable enumeration order is unrelated to the order in which properties were added.
        return properties.elements();
    }


    /**
     * Gets a weighted property.
     * @param property  the property name
     * @return the weighted property, or null if not found.
     */
    public WeightedProperty get( String property )
    {
        // Returns null when the name is absent.
        return (WeightedProperty) properties.get( property );
    }


    /**
     * The number of weighted properties in the set.
     * @return the number of weighted properties in the set.
     */
    public int getSize()
    {
        return properties.size();
    }


    public String toString()
    {
        return properties.toString();
    }

    /**
     * Two sets are equal when their tables hold equal entries under the same names; entries
     * compare with WeightedProperty's own equals.
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof WeightedPropertySet)
            return this.properties.equals(((WeightedPropertySet)obj).properties);
        else
            return false;
    }

    public int hashCode()
    {
        return properties.hashCode();
    }

}
