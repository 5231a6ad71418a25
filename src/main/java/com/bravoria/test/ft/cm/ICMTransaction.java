package com.bravoria.test.ft.cm;

/**
 * Marks a set of source-control operations over the files of one datastore item.
 */
public interface ICMTransaction
{
}
