/*
 * Describes one file download job: the HttpRequest to fetch, the target directory and name, a
 * resume offset, a cancel flag, progress and status, and the FileCallbacks told of changes. Its
 * tag, built in the constructors, is the key the download task queues and cancels by.
 */
package util.ud;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.base.BaseUniqueEntity;
import util.http.HttpClientException;
import util.http.HttpRequest;
import util.http.HttpResponse;

public class FileEntity extends BaseUniqueEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static enum FileStatus {
        NONE, WAITING, DOING, CANCEL, SUCCESS, FAIL
    }

    /**
     * Starts as NONE; FileDownloadTask moves it through WAITING and DOING to a final CANCEL,
     * SUCCESS or FAIL.
     */
    private FileStatus fileStatus = FileStatus.NONE;

    private int progress;

    protected String fileName;

    protected String path;

    public boolean cancel = false;

    /**
     * Byte offset to resume from; the download task resets it to 0 when the file on disk is not
     * exactly this long.
     */
    public long range = 0;

    private List<FileCallback> fileCallbacks = new ArrayList<FileCallback>();

    private HttpRequest httpRequest;

    private HttpResponse httpResponse;

    public FileEntity(HttpRequest httpRequest, String path, String fileName) throws HttpClientException {
        tag = httpRequest.getFullUrl();
        this.path = path;
        this.fileName = fileName;
        this.httpRequest = httpRequest;
    }
    
    /**
     * Adding path and fileName to the tag lets the same URL go to different destinations as
     * separate jobs, which the URL-only tag of the other constructor does not allow.
     */
    public FileEntity(HttpRequest httpRequest, HttpResponse httpResponse, String path, String fileName) throws HttpClientException {
        tag = httpRequest.getFullUrl() + path + fileName;
        this.path = path;
        this.fileName = fileName;
        this.httpRequest = httpRequest;
        this.httpResponse = httpResponse;
    }

    public FileStatus getFileLoadStatus() {
        return fileStatus;
    }

    public void setFileLoadStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Any progress update also forces the status to DOING; values above 100 are clamped to 100,
     * while negative values pass through unchanged.
     */
    public void setProgress(int progress) {
        this.fileStatus = FileStatus.DOING;
        this.progress = progress >= 100 ? 100 : progress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public long getRange() {
        return range;
    }

    public void setRange(long range) {
        this.range = range;
    }

    public List<FileCallback> getFileCallbacks() {
        return fileCallbacks;
    }

    public synchronized void addFileCallback(FileCallback fileCallback) {
        this.fileCallbacks.add(fileCallback);
    }

    public synchronized void removeFileCallback(FileCallback fileCallback) {
        this.fileCallbacks.remove(fileCallback);
    }

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public void setHttpResponse(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }

    /**
     * Copies the list under the lock and calls the copy from last to first, so a callback may add
     * or remove listeners during notification without disturbing this pass.
     */
    public void notifyFileStatus() {
        List<FileCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<FileCallback>(fileCallbacks);
        }
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).notifyFileStatus(this);
        }
    }

    /**
     * Plain concatenation, so path must end with a separator: path "dl/" and name "a.bin" give
     * "dl/a.bin".
     */
    public String getFullPath() {
        return path + fileName;
    }

}
