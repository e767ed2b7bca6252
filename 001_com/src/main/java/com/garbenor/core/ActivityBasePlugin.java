package com.garbenor.core;

/**
 * Marks what can be registered with an activity as a plugin; the activity finds plugins by the
 * interfaces they implement.
 */
public interface ActivityBasePlugin {
}
