package com.garbenor.waiqing.function;

/**
 * A plugin registered for one function id with FunctionManager.registerFunIdPlugin.
 */
public interface FunIdBasePlugin{
}
