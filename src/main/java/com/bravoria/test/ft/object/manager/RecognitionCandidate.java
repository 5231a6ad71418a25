package com.bravoria.test.ft.object.manager;

import com.bravoria.test.ft.object.interfaces.DomainTestObject;
import com.bravoria.test.ft.sys.SpyVector;
import com.bravoria.test.ft.sys.TestContext;

import java.util.Map;

/**
 * A candidate of a search for a test object, as the agent records it: score (0 is a perfect
 * match), level in the path searched (-1 is the domain itself), test context, registered id of
 * the object's proxy, whether it is in another state than the script command wants, and a
 * described object still to be resolved (or null).
 */
public class RecognitionCandidate extends SpyVector
{
    private static final int SCORE = 0, LEVEL = 1, CONTEXT = 2, ID = 3, INCORRECT_STATE = 4, DESCRIBED = 5;

    /** A view of the record given (a copy of it). */
    public RecognitionCandidate(SpyVector record)
    {
        super(record);
    }

    /** A new record: the search starts from the domain. */
    public RecognitionCandidate(DomainTestObject domain, long txId)
    {
        this(txId, -1, -1, domain.getTestContextReference(), null, false, null);
    }

    public RecognitionCandidate(long txId, int score, int level, TestContext.Reference tc, Object id, boolean incorrectState, Map described)
    {
        super(txId);
        addElement(Integer.valueOf(score));
        addElement(Integer.valueOf(level));
        addElement(tc);
        addElement(id);
        addElement(Boolean.valueOf(incorrectState));
        addElement(described != null ? new DescribedObject(described) : null);
    }

    public int getScore()
    {
        return ((Integer)elementAt(SCORE)).intValue();
    }

    public int getLevel()
    {
        return ((Integer)elementAt(LEVEL)).intValue();
    }

    public TestContext.Reference getTestContext()
    {
        return (TestContext.Reference)elementAt(CONTEXT);
    }

    public Object getRegisteredObjectId()
    {
        return elementAt(ID);
    }

    public boolean isIncorrectState()
    {
        return ((Boolean)elementAt(INCORRECT_STATE)).booleanValue();
    }

    public DescribedObject getDescribedObject()
    {
        return (DescribedObject)elementAt(DESCRIBED);
    }

    /** An object known by a property map only, found in a further search. */
    public static class DescribedObject
    {
        private Map propertyMap;

        public DescribedObject(Map propertyMap)
        {
            this.propertyMap = propertyMap;
        }

        public Map getPropertyMap()
        {
            return propertyMap;
        }
    }
}
