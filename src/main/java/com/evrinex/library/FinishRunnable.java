/*
 * Runnable that calls finish() on the activity held by its FinishTrigger owner.
 */
package com.evrinex.library;

class FinishRunnable implements Runnable
{
	final FinishTrigger owner;
	
	FinishRunnable(final FinishTrigger trigger)
	{
		owner = trigger;
	}
	
	@Override
	public void run()
	{
		owner.activity.finish();
	}
}
