/*
 * A Random for tests whose nextInt(bound) answers from a first-in, first-out queue kept for that
 * bound. Tests queue values with then, and the game's draws take them in order.
 */
package com.lordalin.parkour;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The game's dice, loaded: nextInt(bound) gives the values queued for that bound, then bound - 1,
 * which in the levels' draws means that nothing happens (no hole, no obstacle, no plane, no dog).
 */
final class Dice extends Random {

	/**
	 * One queue per bound, so values queued for 20 never answer a draw with bound 7.
	 */
	private final Map<Integer, ArrayDeque<Integer>> queued = new HashMap<Integer, ArrayDeque<Integer>>();

	/**
	 * Queues the next values the bound gives.
	 */
	synchronized Dice then(int bound, int... values) {
		// Appends after the values still queued for that bound, and returns this so calls chain,
		// as in then(20, 0).then(7, 5).
		ArrayDeque<Integer> queue = queued.computeIfAbsent(bound, b -> new ArrayDeque<Integer>());
		for (int value : values) {
			queue.add(value);
		}
		return this;
	}

	/**
	 * Synchronized, like then, so values queued on one thread are seen by draws on another. Only
	 * nextInt(int) is overridden; other Random methods stay random.
	 */
	@Override
	public synchronized int nextInt(int bound) {
		ArrayDeque<Integer> queue = queued.get(bound);
		return queue == null || queue.isEmpty() ? bound - 1 : queue.poll();
	}
}
