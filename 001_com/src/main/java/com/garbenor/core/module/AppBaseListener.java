package com.garbenor.core.module;

/**
 * Marks a manager registered with XApplication.addManager; the application finds managers by the
 * interfaces they implement.
 */
public interface AppBaseListener {
}
