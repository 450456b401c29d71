package com.lordator.happyzebra.downloadmanager;

/**
 * Thrown by RetryPolicy.retry() when a download may not be tried again.
 */
public class RetryError extends Exception {
}
