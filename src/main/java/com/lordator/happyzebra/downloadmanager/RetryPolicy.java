package com.lordator.happyzebra.downloadmanager;

/**
 * Retry state for a download: current timeout, retry count and backoff multiplier. retry() moves
 * to the next attempt and signals with RetryError.
 */
public interface RetryPolicy {

    /**
     * Returns the current timeout.
     */
    public int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetryCount();

    /**
     * Returns the backoff multiplier for the policy.
     */
    public float getBackOffMultiplier();

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     */
    public void retry() throws RetryError;
}
