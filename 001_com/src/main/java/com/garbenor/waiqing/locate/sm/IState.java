package com.garbenor.waiqing.locate.sm;

/**
 * A named state; the machine calls enter on start and exit on stop.
 */
public interface IState 
{
	String getName();
	
	/**
     * Called when a state is entered.
     */
	void enter();
    
    /**
     * Called when a state is exited.
     */
    void exit();
}
