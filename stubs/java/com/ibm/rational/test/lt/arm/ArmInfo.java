// Stands for the transaction record of the ARM (Application Response Measurement) client library; it only holds the transaction name.
package com.ibm.rational.test.lt.arm;

/**
 * One ARM transaction: its name.
 */
public class ArmInfo
{
    private String transName;

    public ArmInfo(String transName)
    {
        this.transName = transName;
    }

    public String getTransName()
    {
        return transName;
    }
}
