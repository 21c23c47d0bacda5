/*
 * Callback that FlashLight uses to report light state changes and error codes.
 */
package com.bravabex.mirror;

public interface FlashLightEvent {

	void onChangeSate(boolean state);
	void onError(int error);
	
}
