package com.bravoria.test.ft.services;

/**
 * Progress of a recording as shown to the user; a record without a screen has none.
 */
public interface IMonitor
{
}
