package com.lordator.happyzebra.downloadmanager;

/**
 * The download manager HtmlCommandHandler keeps a field of. Nothing in the app adds a download to
 * it, so it has no members yet.
 */
public class ThinDownloadManager {
}
