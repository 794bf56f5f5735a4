/*
 * Runs one worker loop that takes queued FileEntity uploads in turn and streams each file, from a
 * resume offset when one is set, over an HttpURLConnection, then parses the server reply into the
 * entity's status. Callers use addEntity and cancelEntity while the worker thread runs
 * taskExecute. All queue access goes through methods synchronized on this task, and get() waits on
 * the task's monitor while the queue is empty until addEntity calls notifyAll. Each entity leaves
 * the queue as SUCCESS, FAIL or CANCEL, or is dropped without a callback if it was cancelled
 * before starting.
 */
package util.ud;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.base.BaseTask;
import util.base.IOUtil;
import util.base.LogUtil;
import util.base.MobilePhoneUtil;
import util.base.OrderSet;
import util.base.StringUtil;
import util.http.HttpClientException;
import util.http.HttpRequest;
import util.http.HttpServerException;

/**
 * 类 描 述：上传任务
 */
public class FileUploadTask extends BaseTask {

    /**
     * Used only to check network availability before each upload starts.
     */
    private Context context;
    /**
     * Pending uploads keyed by entity tag, so a second add with the same tag merges into the
     * queued entry instead of adding a duplicate.
     */
    private OrderSet<String, FileEntity> orderSet = new OrderSet<>();

    public FileUploadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void taskExecute() {
        // Each pass handles at most one entity, and every exit path removes it from the queue so
        // the next get() moves on.
        run:
        while (!interrupt) {
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            FileEntity entity = get();
            if (entity == null) {   // 队列为空时 get() 等待后返回 null
                remove(entity);
                continue;
            }
            // A cancel flag set while the entity was waiting drops it here with no status
            // callback.
            if (entity.isCancel()) {
                remove(entity);
                continue;
            }
            // A resume offset past the end of the file cannot be honoured, so the upload fails
            // before any connection is opened.
            if (entity.getRange() > IOUtil.getFileLength(entity.getFullPath())) {
                remove(entity);
                entity.setFileLoadStatus(FileEntity.FileStatus.FAIL);
                uploadCallback(entity);
                continue;
            }
            if (!MobilePhoneUtil.isNetworkAvailable(context)) {
                remove(entity);
                entity.setFileLoadStatus(FileEntity.FileStatus.FAIL);
                uploadCallback(entity);
                continue;
            }
            HttpRequest httpRequest;
            try {
                httpRequest = entity.getHttpRequest();
                LogUtil.e("upload_url", httpRequest.getFullUrl());
                URL url = new URL(httpRequest.getRequestUrl());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(HttpRequest.HttpMethod.getMethod(httpRequest.getHttpMethod()));
                urlConnection.setUseCaches(httpRequest.isUseCaches());
                urlConnection.setRequestProperty("Connection", httpRequest.getConnection());
                urlConnection.setRequestProperty("Accept", httpRequest.getAccept());
                if (!StringUtil.isEmpty(httpRequest.getAcceptCharset()))
                    urlConnection.setRequestProperty("Accept-Charset", httpRequest.getAcceptCharset());
                if (!StringUtil.isEmpty(httpRequest.getAcceptEncoding()))
                    urlConnection.setRequestProperty("Accept-Encoding", httpRequest.getAcceptEncoding());
                if (!StringUtil.isEmpty(httpRequest.getAcceptLanguage()))
                    urlConnection.setRequestProperty("Accept-Language", httpRequest.getAcceptLanguage());
                if (!StringUtil.isEmpty(httpRequest.getAuthorization()))
                    urlConnection.setRequestProperty("Authorization", httpRequest.getAuthorization());
                if (!StringUtil.isEmpty(httpRequest.getUserAgent()))
                    urlConnection.setRequestProperty("User-Agent", httpRequest.getUserAgent());
                if (!StringUtil.isEmpty(httpRequest.getContentEncoding()))
                    urlConnection.setRequestProperty("Content-Encoding", httpRequest.getContentEncoding());
                if (!StringUtil.isEmpty(httpRequest.getContentLanguage()))
                    urlConnection.setRequestProperty("Content-Language", httpRequest.getContentLanguage());
                urlConnection.setRequestProperty("Content-Length", httpRequest.getContentLength());
                if (!StringUtil.isEmpty(httpRequest.getContentType()))
                    urlConnection.setRequestProperty("Content-Type", httpRequest.getContentType());
                urlConnection.setConnectTimeout(httpRequest.getConnectTimeout());
                urlConnection.setReadTimeout(httpRequest.getReadTimeout());
                // A positive range tells the server the offset the upload resumes from; the same
                // offset is skipped in the local file below.
                if (entity.getRange() > 0)
                    urlConnection.setRequestProperty("RANGE", "bytes=" + entity.getRange());
                urlConnection.setInstanceFollowRedirects(httpRequest.isRedirect());
                // Output is enabled only for POST requests.
                urlConnection.setDoOutput(httpRequest.getHttpMethod() == HttpRequest.HttpMethod.POST);
                urlConnection.setDoInput(true);
                urlConnection.connect();
                outputStream = urlConnection.getOutputStream();
                // Whatever httpRequest.write puts on the stream comes before the file bytes, and
                // writeFinish adds its bytes after them.
                httpRequest.write(outputStream);
                inputStream = new FileInputStream(entity.getFullPath());
                // wLen starts at the skipped offset so progress covers bytes sent earlier; with a
                // 4096-byte file and range 1024, the first full 1024-byte read gives wLen 2048 and
                // progress 50.
                inputStream.skip(entity.getRange());
                long fileLen = IOUtil.getFileLength(entity.getFullPath());
                long wLen = entity.getRange();  //  写入Http请求的流长度
                byte[] buffer = new byte[1024];
                int bytes;
                long l = System.currentTimeMillis();
                // Interrupt and cancel are rechecked before every 1 KB chunk, so either one stops
                // the upload mid-stream.
                while ((!interrupt && !entity.isCancel()) && (-1 != (bytes = inputStream.read(buffer)))) {
                    wLen += bytes;
                    outputStream.write(buffer, 0, bytes);
                    entity.setProgress((int) ((wLen * 1.0f / (fileLen * 1.0f)) * 100f));
                    // Progress callbacks are throttled to at most one every two seconds; the final
                    // status callback comes later.
                    if (System.currentTimeMillis() - l > 1000 * 2) {
                        l = System.currentTimeMillis();
                        uploadCallback(entity);
                    }
                }
                httpRequest.writeFinish(outputStream);
                inputStream.close();
                outputStream.flush();
                outputStream.close();
                // A stopped loop gives CANCEL, while a byte count that differs from the file
                // length, for example because the file changed size during the upload, gives FAIL.
                // The continue still runs the finally block.
                if ((interrupt || entity.isCancel()) || wLen != fileLen) {
                    if (interrupt || entity.isCancel())
                        entity.setFileLoadStatus(FileEntity.FileStatus.CANCEL);
                    else
                        entity.setFileLoadStatus(FileEntity.FileStatus.FAIL);
                    remove(entity);
                    uploadCallback(entity);
                    continue;
                }
                if (200 != urlConnection.getResponseCode()) {
                    LogUtil.e("download_responseCode", "" + urlConnection.getResponseCode());
                    // Codes 400 to 499 and 500 to 599 throw, and -1 throws IOException; all land
                    // in the catch as FAIL. Any other non-200 code falls through and the body is
                    // read as usual.
                    if (urlConnection.getResponseCode() >= 400 && urlConnection.getResponseCode() < 500)
                        throw new HttpClientException();
                    else if (urlConnection.getResponseCode() >= 500 && urlConnection.getResponseCode() < 600)
                        throw new HttpServerException();
                    else if (urlConnection.getResponseCode() == -1)
                        throw new IOException();
                }
                inputStream = urlConnection.getInputStream();
                String result = IOUtil.getStringByInputStream(inputStream, "utf-8");
                inputStream.close();
                // The parsed body, not the HTTP code, decides between SUCCESS and FAIL.
                entity.getHttpResponse().parseResult(result);
                if (!entity.getHttpResponse().getBaseEntity().isSuccess())
                    entity.setFileLoadStatus(FileEntity.FileStatus.FAIL);
                else
                    entity.setFileLoadStatus(FileEntity.FileStatus.SUCCESS);
                remove(entity);
                uploadCallback(entity);
            } catch (Exception e) {
                e.printStackTrace();
                remove(entity);
                entity.setFileLoadStatus(FileEntity.FileStatus.FAIL);
                uploadCallback(entity);
            } finally {
                if (null != inputStream)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                if (null != outputStream)
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (null != urlConnection)
                    urlConnection.disconnect();
            }
        }
    }

    /**
     * Single point where the worker and addEntity push an entity's current status to its
     * listeners.
     */
    private void uploadCallback(FileEntity entity) {
        entity.notifyFileStatus();
    }

    /**
     * 向任务管理队列添加任务 如果该队列中原先没有这个任务的话
     */
    private synchronized FileEntity offer(FileEntity entity) {
        // A non-null result is treated by addEntity as the entity already queued under the same
        // tag.
        return orderSet.offer(entity.getTag(), entity);
    }

    /**
     * 从任务管理队列中取出任务 如果这个队列中已经没有任务了则进行线程等待,释放CPU资源,方便其他线程使用
     */
    private synchronized FileEntity get() {
        // Returns the next entity, or null after waiting. The caller loops, so a wake-up from
        // notifyAll simply leads to another get().
        FileEntity entity = orderSet.get();
        if (null == entity)
            try {
                // wait releases this task's monitor, which lets addEntity enter and call
                // notifyAll.
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        return entity;
    }

    /**
     * 从任务管理以队列中移除任务
     */
    private synchronized void remove(FileEntity entity) {
        orderSet.remove(entity);
    }

    /**
     * 任务管理队列是否为空
     */
    private synchronized boolean isEmpty() {
        return (orderSet.size() <= 0);
    }

    public synchronized void addEntity(FileEntity entity) {
        // When the tag is already queued, the new entity takes over the old one's callbacks so
        // earlier listeners still hear the outcome; only a fresh tag gets a WAITING callback.
        FileEntity oldEntity = offer(entity);
        if (null != oldEntity) {
            for (int i = 0; i < oldEntity.getFileCallbacks().size(); i++) {
                entity.addFileCallback(oldEntity.getFileCallbacks().get(i));
            }
        } else {
            entity.setFileLoadStatus(FileEntity.FileStatus.WAITING);
            uploadCallback(entity);
        }
        // Wakes the worker if it is blocked in get().
        if (!isEmpty())
            notifyAll();
    }

    public synchronized void cancelEntity(FileEntity entity) {
        // The cancel flag is set on the queued instance found by tag, not on the argument. The
        // worker reads that flag at dequeue and before each chunk, and a tag that is not queued is
        // ignored.
        FileEntity queued = orderSet.get(entity.getTag());
        if (null != queued)
            queued.setCancel(true);
    }
}
