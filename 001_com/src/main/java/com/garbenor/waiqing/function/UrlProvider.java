package com.garbenor.waiqing.function;

/**
 * Gives the server paths of one function's requests.
 */
public interface UrlProvider{
}
