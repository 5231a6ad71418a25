package com.bravoria.test.ft.sys;

import java.util.Vector;

/**
 * A vector shared with the spy (the recognition side) during one transaction: kept in this
 * program's heap.
 */
public class SpyVector extends Vector
{
	private long txId;

	public SpyVector()
	{
		super();
	}

	public SpyVector(long txId)
	{
		super();
		this.txId = txId;
	}

	/**
	 * A copy of <code>other</code> in the same transaction.
	 */
	public SpyVector(SpyVector other)
	{
		super(other);
		this.txId = other.txId;
	}

	/**
	 * Gives the vector back to the spy; a vector in this program's heap needs nothing done.
	 */
	public void free()
	{
	}
}
