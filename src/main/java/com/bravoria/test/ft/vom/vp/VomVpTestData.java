package com.bravoria.test.ft.vom.vp;

import com.bravoria.test.ft.vp.ITestData;

/**
 * Verification-point test data stored with an object of a visual object map: its type (such as
 * "text"), a localized description and the data.
 */
public class VomVpTestData
{
    private String testDataType;
    private String localizedString;
    private ITestData data;

    public VomVpTestData(String testDataType, String localizedString, ITestData data)
    {
        this.testDataType = testDataType;
        this.localizedString = localizedString;
        this.data = data;
    }

    public String getTestDataType() { return testDataType; }
    public String getLocalizedString() { return localizedString; }
    public ITestData getData() { return data; }
}
