package com.garbenor.map;

/**
 * A camera move made by XCameraUpdateFactory; each implementation holds its own SDK update.
 */
public interface XCameraUpdate {

}
