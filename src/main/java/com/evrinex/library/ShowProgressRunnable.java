/*
 * Runnable that shows the default progress dialog over the camera activity of its owning
 * TakePictureClickListener.
 */
package com.evrinex.library;

import com.evrinex.library.util.RemoteApi;

class ShowProgressRunnable implements Runnable
{
	final TakePictureClickListener owner;

	ShowProgressRunnable(final TakePictureClickListener listener)
	{
		owner = listener;
	}
	
	@Override
	public void run() 
	{
		RemoteApi.getInstance().showDefaultProgressDialog(owner.activity);	
	}	
}
