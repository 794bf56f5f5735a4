/*
 * Polls every 15 seconds for a wrong-book entry to publish and hands any it finds to a
 * PublishWrongBookTask thread started in the constructor. start begins polling, each handled
 * message schedules the next, and onDestory stops polling and interrupts the thread.
 */
package com.renrarix.xxt.manager;

import android.content.Context;
import android.os.Message;

import com.renrarix.xxt.asynctask.PublishWrongBookTask;
import com.renrarix.xxt.data.database.wrongbook.PublishNewWrongSet;
import com.renrarix.xxt.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;

/**
 * 错题本发布
 */
public class WrongBookPublishManager implements HandlerCallback {

    public static final int MSG_CHECK_WRONG_BOOK_PUBLISH = 1;
    private NormalHandler<HandlerCallback> mHandler;
    private Context mContext;
    private PublishWrongBookTask mPublishWrongBookTask;

    public WrongBookPublishManager(Context context) {
        mContext = context;
        mHandler = new NormalHandler<HandlerCallback>(this);
        mPublishWrongBookTask = new PublishWrongBookTask(context);
        mPublishWrongBookTask.start();
    }

    public void start() {
        // Removing first leaves a single pending check even if start is called repeatedly.
        mHandler.removeMessages(MSG_CHECK_WRONG_BOOK_PUBLISH);
        mHandler.sendEmptyMessage(MSG_CHECK_WRONG_BOOK_PUBLISH);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_CHECK_WRONG_BOOK_PUBLISH:
                checkPublish();
                // Schedules the next check 15,000 ms later; the removal keeps only one chain of
                // checks.
                mHandler.removeMessages(MSG_CHECK_WRONG_BOOK_PUBLISH);
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_WRONG_BOOK_PUBLISH, 15 * 1000);
                break;
        }
    }

    private void checkPublish() {
        // A null result means nothing is waiting, so the task is left unchanged.
        WrongBookEntity wrongBookEntity = PublishNewWrongSet.getWrongBookEntity(mContext);
        if (wrongBookEntity == null) {
            return;
        }
        mPublishWrongBookTask.setWrongBookEntity(wrongBookEntity);
    }

    public void onDestory() {
        mHandler.removeMessages(MSG_CHECK_WRONG_BOOK_PUBLISH);
        mPublishWrongBookTask.interrupt();
    }
}
