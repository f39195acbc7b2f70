/*
 * Runnable that LocationFetcher posts after losing its provider: retries doLocation while attempts
 * remain under the limit, otherwise reports failure.
 */
package com.bravimex.weathergo.core.service;

class LocationRetryTask implements Runnable {
	final LocationFetcher owner;

	LocationRetryTask(LocationFetcher owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.attemptCount < owner.maxAttempts) {
			owner.doLocation(true);
		} else if (owner.callback != null) {
			owner.callback.onLocatedResult(4102, -1003, "located failed", null);
		}
	}
}
