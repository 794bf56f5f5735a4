/*
 * When a course list request succeeds, replaces the stored courses of source type mType with the
 * returned ones, each stamped with the account SN and that source type. A task error, a nonzero
 * code or an empty SN returns before anything is cleared, so existing courses stay.
 */
package com.renrarix.xxt.http.response.ssl;

import android.content.Context;

import com.renrarix.xxt.data.database.ssl.CourseSet;
import com.renrarix.xxt.data.entity.ssl.CourseEntity;
import com.renrarix.xxt.data.entity.ssl.CourseListEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;

import java.util.List;

public class GetGradeCourseResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;

    // 数据来源，年级还是班级
    private int mType = 0;
    //空的查询标志
    private boolean mEmpty;

    public GetGradeCourseResponse(int type, boolean empty) {
        mType = type;
        mEmpty = empty;
    }

    public int getType() {
        return mType;
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    @Override
    public void saveDataToDB(Context context, Thread collectThread) throws Exception {
        if (getTaskError() != AsyncTask.TaskError.NONE) {
            return;
        }

        CourseListEntity responseEntity = (CourseListEntity) getBaseEntity();
        if (responseEntity.getCode() == 0) {

            String sn = GlobalManager.getSN(context);

            if (StringUtil.isEmpty(sn)) {
                return;
            }

            List<CourseEntity> courses = responseEntity.getCourses();

            //先删除
            CourseSet.clearCourses(context, mType);

            for (int i = 0; i < courses.size(); i++) {
                //是否中断查询
                if (collectThread.isInterrupted()) {
                    return;
                }

                CourseEntity course = courses.get(i);
                course.setAccountSn(sn);
                course.setDataSourse(mType);
                CourseSet.insertCourse(context, course);
            }
        }
    }
}
