/*
 * A value object whose equals compares weight, property and value, allowing a null property or
 * value; hashCode uses only the property and weight, so objects that are equal still hash alike.
 */
package com.bravoria.test.ft.script;

/**
 * A recognition property with its value and its weight (0 to 100).
 */
public class WeightedProperty
{
  private String property;
  private Object value;
  private int weight;

  public WeightedProperty(String property, Object value, int weight)
  {
    this.property = property;
    this.value = value;
    this.weight = weight;
  }

  public String getProperty()
  {
    return property;
  }

  public Object getValue()
  {
    return value;
  }

  public int getWeight()
  {
    return weight;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof WeightedProperty))
      return false;
    WeightedProperty other = (WeightedProperty)o;
    return weight == other.weight
      && (property == null ? other.property == null : property.equals(other.property))
      && (value == null ? other.value == null : value.equals(other.value));
  }

  public int hashCode()
  {
    // Example: property "text" with weight 50 hashes to "text".hashCode() + 50, whatever the
    // value.
    return (property == null ? 0 : property.hashCode()) + weight;
  }

  public String toString()
  {
    return property + "=" + value + " (" + weight + ")";
  }
}
