/*
 * Polls an InputStream on its own thread and hands each chunk it reads to every registered
 * InputStreamListener. run loops while the volatile running flag holds, reading only when
 * available() reports bytes and otherwise sleeping 100 ms; an IOException ends the loop.
 */
package com.pelreria.payguardian.android.pax;

import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class InputStreamReader implements Runnable 
{
	protected InputStream in;
	protected byte[] bytes = new byte[10*1024];
	
	protected List<InputStreamListener> listeners;
	
	private volatile boolean running = false;
	
	public InputStreamReader(InputStream in) 
	{
		this.in = in;
		this.listeners = new ArrayList<InputStreamListener>();
		running = true;
	}
	
	// Stops the read loop.
	public synchronized void stop() 
	{
		running = false;
	}
 
	public void addChangeListener(InputStreamListener l) 
	{
		listeners.add(l);		
	}
	
	public void removeListeners() 
	{
		listeners.clear();		
	}
	
	public void run() 
	{
        // Gives this thread a Looper; Looper.prepare throws if the thread already has one, so each
        // run needs a fresh thread.
        Looper.prepare();
        
		while (running) 
		{
			try 
			{
				boolean didRead = false;
				int read = 0;
				
				if (in.available() > 0) 
				{
					read = in.read(bytes);
					
					System.out.println("Read is " + read);
					
					if (read > 0) {
						didRead  = true;
					}
				} 
				else 
				{
					SystemClock.sleep(100);
				}
			    
				// Every listener gets the same array; replacing it afterwards means a listener
				// that keeps the reference never sees it overwritten by the next read.
				if (didRead) 
				{
					
					for (int i = 0; i < listeners.size(); i++) 
					{
						InputStreamListener l = listeners.get(i);
						l.dataRead(bytes, read);
					}

					// Fresh buffer for the next read
					bytes = new byte[10*1024];
				}
			} 
			catch (IOException e) 
			{
				// The stream has failed or closed: the IOException is logged and polling ends.
				e.printStackTrace();
				stop();
			}
		}
	}
}
