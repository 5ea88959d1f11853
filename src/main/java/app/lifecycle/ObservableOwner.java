package app.lifecycle;

import androidx.lifecycle.LifecycleOwner;

import app.dialogs.StartStopState;

/**
 * Lifecycle owner exposing the state that a StartStopObserver updates.
 */
public interface ObservableOwner extends LifecycleOwner 
{
	// State whose started flag follows this owner's start and stop events
	StartStopState getOwner();
}
