/*
 * Static front end that lazily creates one FileDownloadManager, whose constructor starts a single
 * FileDownloadTask worker, and passes download and cancel requests to that worker. All static
 * methods lock the class, so creation, forwarding and destory never interleave.
 */
package util.ud;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDownloadManager {

    private static FileDownloadManager fileDownloadManager;

    private FileDownloadTask fileDownloadTask;

    private Map<String, List<FileEntity>> filesMap = new HashMap<String, List<FileEntity>>();

    private FileDownloadManager(Context context) {
        fileDownloadTask = new FileDownloadTask(context);
        fileDownloadTask.start();
    }

    /**
     * The context is used only when the instance is first created; later calls keep the worker
     * built with the first context.
     */
    private synchronized static FileDownloadManager getInstance(Context context) {
        if (fileDownloadManager == null) {
            fileDownloadManager = new FileDownloadManager(context);
        }
        return fileDownloadManager;
    }

    /**
     * Interrupts the worker and drops the instance, so the next request creates and starts a fresh
     * worker.
     */
    public synchronized static void destory() {
        if (fileDownloadManager == null) {
            return;
        }
        if (fileDownloadManager.fileDownloadTask != null) {
            fileDownloadManager.fileDownloadTask.interrupt();
        }

        fileDownloadManager = null;
    }

    public synchronized static void requestDownloadFile(Context context, FileEntity fileEntity) {
        if (context == null || fileEntity == null) {
            return;
        }

        // Called for its side effect of making sure the static field is set before it is used on
        // the next line.
        getInstance(context);

        fileDownloadManager.fileDownloadTask.addEntity(fileEntity);
    }

    public synchronized static void cancelDownloadFile(Context context, FileEntity fileEntity) {
        if (context == null || fileEntity == null) {
            return;
        }

        getInstance(context);

        fileDownloadManager.fileDownloadTask.cancelEntity(fileEntity);
    }
}
