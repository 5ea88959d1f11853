/*
 * Thread whose run behavior depends on which constructor built it. Type 0 loads an ad with the
 * stored Context and URL string. Type 1 sets the thread priority from the Mh argument's b field,
 * then runs the given target Runnable.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.Mh;

import java.util.Objects;

public final class WorkerThread extends Thread 
{
	public final Object target;
	public final Object salt;
	public WorkerThread(UtmProjection utm, Context context, String url) 	
	{
		super();
		threadType = 0;
		target = context;
		salt = url;
		Objects.requireNonNull(utm);
	}
	public WorkerThread(Mh mh, Runnable runnable, String name, Runnable target) 
	{
		super(runnable, name);
		threadType = 1;
		this.target = target;
		this.salt = mh;
	}
	public final int threadType;
	
  @Override
    public final void run() 
    {
	  switch (threadType)
	  {
	  	case 0:
	  	{
	      AdLoader adLoader = new AdLoader((Context)target, null);
	      adLoader.load((String)salt, null);
	      return;
	  	}
	  	default:
	    {
	      android.os.Process.setThreadPriority(((Mh)salt).b);
    	  ((Runnable)target).run();
	    }
	  }
    }

}
