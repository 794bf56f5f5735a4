/*
 * Rebuilds the ordered question list of a paper held by the caller, not of the response entity.
 * Each question from a successful response is appended to mPaper's group list, either standing
 * alone or inside its group. Runs of questions with the same positive group ID share one group
 * object, taken from the response's group map using the ID as a decimal string. Nothing is added
 * on a task error or a nonzero code.
 */
package com.renrarix.xxt.http.response.ssl;

import android.content.Context;

import com.renrarix.xxt.data.entity.ssl.PaperDetailEntity;
import com.renrarix.xxt.data.entity.ssl.QGroupEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

import java.util.List;

public class GetEFQuestionResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;

    private int mType;
    private PaperDetailEntity mPaper;
    private int mIndexOffset;

    public GetEFQuestionResponse(int type, PaperDetailEntity paper, int indexOffset) {
        mType = type;
        mPaper = paper;
        mIndexOffset = indexOffset;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getIndexOffset() {
        return mIndexOffset;
    }

    @Override
    public void saveDataToDB(Context context, Thread collectThread) throws Exception {
        if (getTaskError() != AsyncTask.TaskError.NONE) {
            return;
        }

        PaperDetailEntity responseEntity = (PaperDetailEntity) getBaseEntity();
        if (responseEntity.getCode() == 0) {

            List<QuestionEntity> questions = responseEntity.getQuestions();

            for (QuestionEntity question : questions) {
                //是否中断查询
                if (collectThread.isInterrupted()) {
                    return;
                }

                // Entries are appended after whatever mPaper's list already holds.
                List<QGroupEntity> groupQs = mPaper.getGroupQs();
                //是单题
                if (question.getGroupId() <= 0) {
                    // A group ID of zero or less makes the question a top-level entry of its own.
                    groupQs.add(question);
                    continue;
                }
                question.setGroup(responseEntity.getGroups().get("" + question.getGroupId()));

                //是第一组
                if (groupQs.size() <= 0) {
                    QGroupEntity group = responseEntity.getGroups().get("" + question.getGroupId());
                    group.getQuestions().add(question);
                    groupQs.add(group);
                    continue;
                }

                // Only the last entry is compared, so grouping depends on input order. For group
                // IDs 0, 5, 5, 7 the list becomes the single question, then group 5 holding two
                // questions, then group 7. A single question in last place never matches a
                // positive ID.
                QGroupEntity group = groupQs.get(groupQs.size() - 1);

                //仍是同一组
                if (group.getGroupId() == question.getGroupId()) {
                    group.getQuestions().add(question);
                } else {
                    group = responseEntity.getGroups().get("" + question.getGroupId());
                    group.getQuestions().add(question);
                    groupQs.add(group);
                }
            }
        }
    }
}
