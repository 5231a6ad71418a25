package com.bravoria.test.ft;

/**
 * Marks an exception after which finding a test object is retried automatically.
 */
public interface IAutomaticRetry
{
}
