/*
 * Reuses byte arrays by keeping up to poolSize spare arrays in wrappers on the inherited stack,
 * while a second pool of poolSize + 2 supplies and takes back empty wrappers. get pops wrappers
 * until one holds an array of exactly the requested size, dropping mismatches, and allocates once
 * the stack runs empty. recycle stores a returned array if there is room, and recyclebyte lets the
 * pool act as AudioRunnable's recycle callback.
 */
package com.garbenor.waiqing.vediolive.rencoder;

import com.garbenor.waiqing.vediolive.rencoder.AudioRunnable.ByteArrayWrapter;
import com.garbenor.waiqing.vediolive.rencoder.AudioRunnable.ObjectPool;

public class ByteArrayObjectPool extends ObjectPool<ByteArrayWrapter> implements ObjectPool.byteArrayRecycle{
	protected ObjectPool<ByteArrayWrapter> mByteArrayWrapterPool;
	private boolean use = false;
	private String tag;
	public ByteArrayObjectPool(int poolSize) {
		super(poolSize);

		mByteArrayWrapterPool = new ObjectPool<ByteArrayWrapter>(poolSize + 2) {

			@Override
			protected ByteArrayWrapter createT() {
				return new ByteArrayWrapter();
			}

		};
	}

	@Override
	protected ByteArrayWrapter createT() {
		// An empty stack yields an empty wrapper, which get takes as the signal to allocate.
		return mByteArrayWrapterPool.get();
	}

	public void recycle(byte[] t) {
		if (t!=null) {
			if (canRecycle()) {
				if (use) {
					System.out.println(tag+":recycle byte[] rrrrrrr");
				}
				
				ByteArrayWrapter tBytes = mByteArrayWrapterPool.get();
				super.recycle(tBytes);
				// The buffer is assigned after super.recycle because that call clears it before
				// storing the wrapper.
				tBytes.buffer = t;
			}
		}
	}
	
	public void UserTag(String tag) {
		this.tag=tag;
	}

	public byte[] get(int lenth) {

		ByteArrayWrapter tByteArrayWrapper;
		while (true) {
			tByteArrayWrapper = super.get();
			if (tByteArrayWrapper.buffer == null
					) {
				if (use) {
					System.out.println(tag+":cre new byte[] " + "0000000");

				}
				mByteArrayWrapterPool.recycle(tByteArrayWrapper);
				byte[] byt=null;
				
				try {
					byt = new byte[lenth];
				} catch (java.lang.OutOfMemoryError e) {
					// out of memory: return null
				}
				// The result is null if allocation runs out of memory.
				return byt;
			}
			if (use) {
				System.out.println(tag+":use old byte[] " + "111111");
			}
			if (tByteArrayWrapper.buffer.length==lenth) 
			{
				break;
			}
			else {
				tByteArrayWrapper.buffer=null;
				mByteArrayWrapterPool.recycle(tByteArrayWrapper);
			}
			
		} 
		 byte[] buffer=tByteArrayWrapper.buffer;
		// The array is read out first because recycling the wrapper clears its buffer.
		mByteArrayWrapterPool.recycle(tByteArrayWrapper);

		return buffer;
	}

	@Override
	public void recyclebyte(byte[] bytes) {
		recycle(bytes);
	}

}
