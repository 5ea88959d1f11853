/*
 * Thread factory that names each new thread "AdWorker(prefix) #n". n comes from an atomic counter
 * starting at 1, so concurrent callers get distinct numbers. Both type branches, in the
 * constructor and in newThread, behave the same.
 */
package app.ads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdWorkerThreadFactory implements java.util.concurrent.ThreadFactory 
{
  public final AtomicInteger threadCount;
  public final String namePrefix;
  public final int threadType;

  public AdWorkerThreadFactory(java.lang.String namePrefix, int type) 
  {
	threadType = type;
	switch (threadType)
	{
		case 0:
		{
			this.namePrefix = namePrefix;
			threadCount = new AtomicInteger(1);
			break;
		}
	default:
		{
			this.namePrefix = namePrefix;
			threadCount = new AtomicInteger(1);
		}
	}  
  }
  
  @Override
  public Thread newThread(Runnable thr) 
  {
	switch (threadType)
	{
	case 0:
	{
		int current = threadCount.getAndIncrement();
	    int len = String.valueOf(current).length();
	    // The 12 covers the fixed text "AdWorker(" and ") #". For example, prefix "ui" with
	    // counter 3 gives "AdWorker(ui) #3".
	    int capacity = this.namePrefix.length() + 12 + len;
	    StringBuilder strName = new StringBuilder(capacity);
	    String thName = strName.append("AdWorker(").append(this.namePrefix).append(") #").append(current).toString();
	    return new Thread(thr, thName);
	}
	default:
	    int current = threadCount.getAndIncrement();
	    int len = String.valueOf(current).length();
	    int capacity = this.namePrefix.length() + 12 + len;
	    StringBuilder strName = new StringBuilder(capacity);
	    String thName = strName.append("AdWorker(").append(this.namePrefix).append(") #").append(current).toString();
	    return new Thread(thr, thName);
	}
    
  }
}
