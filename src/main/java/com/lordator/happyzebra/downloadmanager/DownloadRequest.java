package com.lordator.happyzebra.downloadmanager;

/**
 * One file download, as DownloadStatusListenerV1 reports on it. Nothing in the app creates one,
 * so it has no members yet.
 */
public class DownloadRequest {
}
