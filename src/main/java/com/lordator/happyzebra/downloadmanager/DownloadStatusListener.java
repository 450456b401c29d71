package com.lordator.happyzebra.downloadmanager;

/**
 *
 * @Description 暂时不用
 */
@Deprecated
public interface DownloadStatusListener {

    /**
     * Callback which is get called when there is any progress
     *
     * @param id
     *            Download Id
     * @param totalBytes
     *            Total Bytes
     * @param downloadedBytes
     *            Down loaded bytes till now
     * @param progress
     *            Progress in %
     */
    public void onProgress(int id,long totalBytes,long downloadedBytes,int progress);

    /**
     * Callback which is get called after completing of download. User needs to
     * check if download has completed successfully
     *
     * @param id
     *            Download Id
     */
    public void onDownloadComplete(int id);

    /**
     * Callback which is get called on failure of the download
     *
     * @param id
     * @param errorCode
     *            Error code defined in the {@link DownloadManager}
     * @param errorMessage
     *            Custom message.
     */
    public void onDownloadFailed(int id,int errorCode,String errorMessage);



}
