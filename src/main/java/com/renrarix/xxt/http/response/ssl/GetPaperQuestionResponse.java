/*
 * Turns the flat question list of a successful paper response into the entity's own ordered list
 * of top-level entries. Questions without a positive group ID stand alone. Each run of questions
 * sharing a group ID is gathered into the group object from the response's group map. Unlike
 * GetEFQuestionResponse, the result stays inside the response entity.
 */
package com.renrarix.xxt.http.response.ssl;

import android.content.Context;

import com.renrarix.xxt.data.entity.ssl.PaperDetailEntity;
import com.renrarix.xxt.data.entity.ssl.QGroupEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

import java.util.List;

public class GetPaperQuestionResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;

    public GetPaperQuestionResponse() {

    }

    @Override
    public void saveDataToDB(Context context, Thread collectThread) throws Exception {
        if (getTaskError() != AsyncTask.TaskError.NONE) {
            return;
        }

        PaperDetailEntity responseEntity = (PaperDetailEntity) getBaseEntity();
        if (responseEntity.getCode() == 0) {

            // 准备记录
            List<QuestionEntity> questions = responseEntity.getQuestions();

            for (QuestionEntity question : questions) {
                //是否中断查询
                if (collectThread.isInterrupted()) {
                    return;
                }

                // The same list is fetched on every pass, so entries accumulate in input order.
                List<QGroupEntity> groupQs = responseEntity.getGroupQs();
                //是单题
                if (question.getGroupId() <= 0) {
                    groupQs.add(question);
                    continue;
                }
                // Each grouped question keeps a reference to its group; the map key is the ID in
                // decimal, so ID 12 looks up "12".
                question.setGroup(responseEntity.getGroups().get("" + question.getGroupId()));

                //是第一组
                if (groupQs.size() <= 0) {
                    QGroupEntity group = responseEntity.getGroups().get("" + question.getGroupId());
                    group.getQuestions().add(question);
                    groupQs.add(group);
                    continue;
                }

                // Only the last entry is checked. Group IDs 3, 3, 0, 3 therefore give group 3,
                // then a single question, then group 3 appended again, with all three questions in
                // that one object.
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
