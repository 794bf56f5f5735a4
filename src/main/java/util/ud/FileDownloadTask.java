/*
 * Runs one background download worker that takes FileEntity jobs from a keyed OrderSet, fetches
 * each over HttpURLConnection and writes it to disk. It resumes from the entity's saved byte range
 * when the partial file on disk matches that range. Producers call addEntity or cancelEntity, and
 * the worker blocks in get() on this object's monitor until addEntity calls notifyAll. A job
 * normally ends with a FAIL, CANCEL or SUCCESS status, removal from the set and a notifyFileStatus
 * call to its callbacks, with throttled progress notifications in between.
 */
package util.ud;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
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
import util.http.HttpRequest.HttpMethod;
import util.http.HttpServerException;
import util.ud.FileEntity.FileStatus;

public class FileDownloadTask extends BaseTask {

    /**
     * Jobs are keyed by FileEntity tag; a second job with the same tag goes through offer, which
     * hands back the entity already stored under that tag.
     */
    private OrderSet<String, FileEntity> orderSet = new OrderSet<String, FileEntity>();

    private Context context;

    public FileDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void taskExecute() {
        // The loop ends only once the inherited interrupt flag is set, for example by
        // FileDownloadManager.destory; each pass handles at most one entity.
        while (!interrupt) {
            FileEntity fileEntity = get();

            // get() returns the null it read before waiting, so after a wake-up this branch just
            // loops back to fetch the entity that addEntity queued.
            if (fileEntity == null) {
                remove(fileEntity);
                continue;
            }

            // An entity cancelled while still waiting is dropped without a status change or
            // callback.
            if (fileEntity.isCancel()) {
                remove(fileEntity);
                continue;
            }

            // With no network the job fails at once, before any file is touched.
            if (!MobilePhoneUtil.isNetworkAvailable(context)) {
                fileEntity.setFileLoadStatus(FileStatus.FAIL);
                remove(fileEntity);
                downloadCallback(fileEntity);
                continue;
            }

            // A range of zero or less means a fresh download, so any leftover file at the target
            // path is deleted first.
            if (fileEntity.getRange() <= 0) {
                IOUtil.deleteFile(fileEntity.getFullPath());
            }

            // A resume is trusted only when the file on disk is exactly range bytes long; for
            // example, range 5000 with a 4200-byte file deletes the file and restarts from byte 0.
            if (fileEntity.getRange() != IOUtil.getFileLength(fileEntity.getFullPath())) {
                IOUtil.deleteFile(fileEntity.getFullPath());
                fileEntity.setRange(0);
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;
            RandomAccessFile randomFile = null;
            HttpURLConnection urlConn = null;

            try {
                // Method, headers, timeouts and redirect handling all come from the entity's
                // HttpRequest; the optional headers are sent only when non-empty.
                HttpRequest httpRequest = fileEntity.getHttpRequest();
                LogUtil.e("download_url", httpRequest.getFullUrl());
                URL url = new URL(httpRequest.getRequestUrl());
                urlConn = (HttpURLConnection) url.openConnection();// 创建一个URL连接对象
                urlConn.setRequestMethod(HttpMethod.getMethod(httpRequest.getHttpMethod()));// 设置请求的方式

                urlConn.setUseCaches(httpRequest.isUseCaches());// 设置缓存
                urlConn.setRequestProperty("Connection", httpRequest.getConnection());

                urlConn.setRequestProperty("Accept", httpRequest.getAccept());
                if (!StringUtil.isEmpty(httpRequest.getAcceptCharset())) {
                    urlConn.setRequestProperty("Accept-Charset", httpRequest.getAcceptCharset());
                }
                if (!StringUtil.isEmpty(httpRequest.getAcceptEncoding())) {
                    urlConn.setRequestProperty("Accept-Encoding", httpRequest.getAcceptEncoding());
                }
                if (!StringUtil.isEmpty(httpRequest.getAcceptLanguage())) {
                    urlConn.setRequestProperty("Accept-Language", httpRequest.getAcceptLanguage());
                }
                if (!StringUtil.isEmpty(httpRequest.getAuthorization())) {
                    urlConn.setRequestProperty("Authorization", httpRequest.getAuthorization());
                }
                if (!StringUtil.isEmpty(httpRequest.getUserAgent())) {
                    urlConn.setRequestProperty("User-Agent", httpRequest.getUserAgent());
                }
                if (!StringUtil.isEmpty(httpRequest.getContentEncoding())) {
                    urlConn.setRequestProperty("Content-Encoding", httpRequest.getContentEncoding());
                }
                if (!StringUtil.isEmpty(httpRequest.getContentLanguage())) {
                    urlConn.setRequestProperty("Content-Language", httpRequest.getContentLanguage());
                }

                urlConn.setRequestProperty("Content-Length", httpRequest.getContentLength());
                if (!StringUtil.isEmpty(httpRequest.getContentType())) {
                    urlConn.setRequestProperty("Content-Type", httpRequest.getContentType());
                }

                urlConn.setConnectTimeout(httpRequest.getConnectTimeout());
                urlConn.setReadTimeout(httpRequest.getReadTimeout());

                // Asks the server for the bytes from range onward, matching the offset the file is
                // later seeked to.
                if (fileEntity.getRange() > 0) {
                    urlConn.setRequestProperty("RANGE", "bytes=" + fileEntity.getRange() + "-");
                }
                urlConn.setInstanceFollowRedirects(httpRequest.isRedirect());// 设置是否使用自动跳转

                // Output is enabled only for POST, whose body is written after connect and closed
                // before the response code is read.
                urlConn.setDoOutput(HttpMethod.POST == httpRequest.getHttpMethod());
                urlConn.setDoInput(true);
                urlConn.connect();

                if (HttpMethod.POST == httpRequest.getHttpMethod()) {
                    outputStream = urlConn.getOutputStream();
                    httpRequest.write(outputStream);
                    outputStream.flush();
                    outputStream.close();
                }

                // Only 4xx, 5xx and -1 become exceptions, which the catch below maps to FAIL. Any
                // other non-200 code, such as the 206 a server sends for a range request, falls
                // through to the read.
                if (HttpURLConnection.HTTP_OK != urlConn.getResponseCode()) {
                    LogUtil.e("download_responseCode", urlConn.getResponseCode() + "");
                    if (urlConn.getResponseCode() >= 400 && urlConn.getResponseCode() < 500) {
                        throw new HttpClientException();
                    } else if (urlConn.getResponseCode() >= 500 && urlConn.getResponseCode() < 600) {
                        throw new HttpServerException();
                    } else if (urlConn.getResponseCode() == -1) {
                        throw new IOException();
                    }
                }

                // 取得文件的大小
                long totalFileCount = urlConn.getContentLength();
                LogUtil.e("download_totalFileCount", totalFileCount + "");
                // On a resumed request the content length counts only the bytes still to come.
                // Zero, or the -1 reported for an unknown length, marks the job FAIL. The continue
                // still runs the finally block, which closes the connection.
                if (totalFileCount <= 0) {
                    fileEntity.setFileLoadStatus(FileStatus.FAIL);
                    remove(fileEntity);
                    downloadCallback(fileEntity);
                    continue;
                }

                inputStream = urlConn.getInputStream();// 打开输入流

                // The file is created before it is opened in rw mode, and the seek to range makes
                // new bytes land after the part already on disk.
                IOUtil.createFile(fileEntity.getFullPath());
                randomFile = new RandomAccessFile(fileEntity.getFullPath(), "rw");
                randomFile.seek(fileEntity.getRange());

                long totalReadCount = fileEntity.getRange(); // 当前下载量
                byte[] buf = new byte[1024]; // 建立一个数据缓冲区
                long lastTime = System.currentTimeMillis();

                // Interrupt and the cancel flag are checked before each 1024-byte read, so a
                // cancel takes effect after at most one more read.
                while (!interrupt && !fileEntity.isCancel()) {
                    int numRead = inputStream.read(buf);
                    if (-1 == numRead) {
                        break;
                    } else {
                        // 保存
                        totalReadCount += numRead;
                        randomFile.write(buf, 0, numRead);
                        // Progress is the share of the whole file now on disk: with range 1000 and
                        // content length 4000, after 2000 more bytes totalReadCount is 3000 and
                        // progress is 3000/5000*100 = 60. setProgress also sets the status to
                        // DOING.
                        fileEntity.setProgress((int) (totalReadCount * 1.0f / ((totalFileCount + fileEntity.getRange()) * 1.0f)  * 100F));

                        // Progress callbacks are limited to one per span longer than 2000 ms; the
                        // final status callback comes after the loop.
                        if (System.currentTimeMillis() - lastTime > 2000) {
                            lastTime = System.currentTimeMillis();
                            downloadCallback(fileEntity);
                        }
                    }
                }
                inputStream.close();
                randomFile.close();
                LogUtil.e("download_totalReadCount", totalReadCount + "");

                // An interrupt or cancel gives CANCEL whatever was read. Otherwise success needs
                // the byte count to equal range plus content length, so a stream that ends early
                // gives FAIL.
                if (interrupt || fileEntity.isCancel()) {
                    fileEntity.setFileLoadStatus(FileStatus.CANCEL);
                } else {
                    if (totalReadCount != totalFileCount + fileEntity.getRange()) {
                        fileEntity.setFileLoadStatus(FileStatus.FAIL);
                    } else {
                        fileEntity.setFileLoadStatus(FileStatus.SUCCESS);
                    }
                }

                // The entity leaves the set before its callbacks hear the final status.
                remove(fileEntity);
                downloadCallback(fileEntity);
            } catch (Exception e) {
                e.printStackTrace();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (randomFile != null) {
                    try {
                        randomFile.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
                fileEntity.setFileLoadStatus(FileStatus.FAIL);
                remove(fileEntity);
                downloadCallback(fileEntity);
                continue;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (randomFile != null) {
                    try {
                        randomFile.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
        }
    }

    /**
     * Callbacks run on this worker thread, not on the caller's; FileEntity.notifyFileStatus passes
     * the call to each registered FileCallback.
     */
    private void downloadCallback(FileEntity fileEntity) {
        fileEntity.notifyFileStatus();
    }

    /**
     * Synchronized on the task like the other queue methods, so addEntity, cancelEntity and the
     * worker never touch the OrderSet at the same time.
     */
    private synchronized FileEntity offer(FileEntity fileEntity) {
        FileEntity exists = orderSet.offer(fileEntity.getTag(), fileEntity);
        return exists;
    }

    /**
     * When the set is empty this waits on the task's monitor, which releases it so addEntity can
     * enter and call notifyAll.
     */
    private synchronized FileEntity get() {
        FileEntity fileEntity = orderSet.get();
        if (fileEntity == null) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return fileEntity;
    }

    private synchronized void remove(FileEntity fileEntity) {
        orderSet.remove(fileEntity);
    }

    private synchronized boolean isEmpty() {
        return orderSet.size() <= 0;
    }

    /**
     * If an entity with the same tag is already queued, offer returns it and its callbacks are
     * copied onto the incoming entity, with no WAITING callback in that case. A new tag is marked
     * WAITING and notified at once.
     */
    public synchronized void addEntity(FileEntity fileEntity) {
        FileEntity exists = offer(fileEntity);
        if (exists != null) {
            for (int i = 0; i < exists.getFileCallbacks().size(); i++) {
                fileEntity.addFileCallback(exists.getFileCallbacks().get(i));
            }
        } else {
            fileEntity.setFileLoadStatus(FileStatus.WAITING);
            downloadCallback(fileEntity);
        }

        // Wakes the worker if it is waiting in get().
        if (!isEmpty()) {
            this.notifyAll();
        }
    }

    /**
     * The lookup is by tag, so the caller may pass any entity built for the same request; the
     * worker reads the flag before starting and between reads.
     */
    public synchronized void cancelEntity(FileEntity fileEntity) {
        fileEntity = orderSet.get(fileEntity.getTag());
        // the entity may already have finished and been removed from the queue
        if (fileEntity != null) {
            fileEntity.setCancel(true);
        }
    }

}
