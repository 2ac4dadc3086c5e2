/*
 * Iteration protocol whose hasNext, next and reset may each throw checked exceptions.
 */
package com.SoldeBex.Data;

/** An iterator (whose steps may fail) that can start over from the first element. */
public interface ResetableIterator<T>
{
	public boolean hasNext() throws Exception;

	public T next() throws Exception;

	public void reset() throws Exception;
}
