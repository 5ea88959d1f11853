/*
 * Lifecycle observer that copies start and stop events onto the shared StartStopState's started
 * flag.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.dialogs.StartStopState;

public final class StartStopObserver implements LifecycleEventObserver 
{
	public final StartStopState target;
	
	public StartStopObserver(StartStopState ssState) 
	{
		target = ssState;
	}
	
	@Override 
	public final void onStateChanged(LifecycleOwner wtf, Lifecycle.Event onX) 
	{
		if (onX == Lifecycle.Event.ON_START) 
		{
			target.started = true;
			return;
		}
		// Every other event, such as ON_RESUME or ON_DESTROY, leaves the flag unchanged.
		if (onX == Lifecycle.Event.ON_STOP) 
		{
			target.started = false;
		}
	}
}
