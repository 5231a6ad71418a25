package com.bravoria.test.ft.services;

/**
 * The window that shows an IPlaybackMonitor; a playback without a screen has none.
 */
public interface IPlaybackMonitorDisplay
{
}
