/*
 * Single factory method that turns a result string into an object.
 */
package app.ads;

public interface AdResponseFactory 
{
	Object create(String result);
}
