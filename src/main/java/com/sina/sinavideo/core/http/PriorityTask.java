/*
 * Runnable base whose ordering puts higher priority values first, so a PriorityBlockingQueue hands
 * out the highest-priority task first.
 */
package com.sina.sinavideo.core.http;

/**
 * 带优先级的任务，优先级高的排在队列前面
 */
public abstract class PriorityTask  implements Comparable,Runnable{

	private int priority;

	@Override
	public int compareTo(Object obj) {
		// Returns the other priority minus this one: for 5 and 1 it gives 1 - 5 = -4, so 5 sorts
		// first.
		return ((PriorityTask) obj).priority - priority;
	}
	
	public PriorityTask(){
		priority = 0;
	}
	
	public PriorityTask(int priority){
		this.priority = priority;
	}
}
