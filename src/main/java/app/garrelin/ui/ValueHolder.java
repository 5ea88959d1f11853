/*
 * Mutable box holding one double that holders can read and overwrite.
 */
package app.garrelin.ui;

public final class ValueHolder
{
	public double value;
}
