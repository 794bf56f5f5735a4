/*
 * When a course's book list request succeeds, stamps each returned book with the current account
 * SN. It inserts books not yet stored and flags which books count as updated. Nothing happens on a
 * task error, a nonzero code or an empty SN, and the loop stops at once if the collecting thread
 * is interrupted.
 */
package com.renrarix.xxt.http.response.ssl;

import android.content.Context;

import com.renrarix.xxt.data.database.ssl.BookSet;
import com.renrarix.xxt.data.entity.ssl.BookEntity;
import com.renrarix.xxt.data.entity.ssl.BookListEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;

import java.util.List;

public class GetBookListResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;
    private long mCourseId;

    public GetBookListResponse(long courseId) {
        mCourseId = courseId;
    }

    public long getCourseId() {
        return mCourseId;
    }

    @Override
    public void saveDataToDB(Context context, Thread collectThread) throws Exception {
        if (getTaskError() != AsyncTask.TaskError.NONE) {
            return;
        }

        BookListEntity responseEntity = (BookListEntity) getBaseEntity();
        if (responseEntity.getCode() == 0) {
            String sn = GlobalManager.getSN(context);
            if (StringUtil.isEmpty(sn)) {
                return;
            }

            List<BookEntity> books = responseEntity.getBooks();

            for (BookEntity book : books) {
                //是否中断查询
                if (collectThread.isInterrupted()) {
                    return;
                }
                book.setAccountSn(sn);

                // The lookup is by book ID; an existing book is not rewritten, and only the
                // in-memory updated flag on the returned book is set. For example, 120 pages
                // stored against 124 returned gives true.
                BookEntity tempEntity = BookSet.getBookEntitys(context, book.getBookId());
                if (tempEntity == null) {
                    // A book seen for the first time always counts as updated.
                    book.setUpdated(true);
                    BookSet.insertBook(context, book);
                } else {
                    // 总页数变化即视为已更新
                    boolean flag = book.getTotalPage() != tempEntity.getTotalPage();
                    book.setUpdated(flag);
                }
            }
        }
    }
}
