package com.lordator.happyzebra.downloadmanager;

/**
 * Callback that delivers the download status of a DownloadRequest.
 */
public interface DownloadStatusListenerV1 {

    /**
     * Callback which is get called when there is any progress
     *
     * @param downloadRequest
     * @param totalBytes
     *            Total Bytes
     * @param downloadedBytes
     *            Down loaded bytes till now
     * @param progress
     *            Progress in %
     */

    public void onProgress(DownloadRequest downloadRequest,long totalBytes,long downloadedBytes,int progress);

    /**
     * Callback which is get called after completing of download. User needs to
     * check if download has completed successfully
     *
     * @param downloadRequest
     *            DownloadRequest
     */
    public void onDownloadComplete(DownloadRequest downloadRequest);

    /**
     * Callback which is get called on failure of the download
     *
     * @param downloadRequest
     * @param errorCode
     *            Error code defined in the {@link DownloadManager}
     * @param errorMessage
     *            Custom message.
     */
    public void onDownloadFailed(DownloadRequest downloadRequest,int errorCode,String errorMessage);

}
