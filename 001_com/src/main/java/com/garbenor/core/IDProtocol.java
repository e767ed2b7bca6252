package com.garbenor.core;

/**
 * Something known by a string id.
 */
public interface IDProtocol {
	public String getId();
}
