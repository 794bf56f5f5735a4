/*
 * Records the report type and paper ID a report request was made with. The three TYPE_ constants
 * give the values the type field takes.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetPaperReportResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;

    public static int TYPE_T_OVERALL = 1; // 老师总体数据
    public static int TYPE_T_ALL = 2;       // 全部学生
    public static int TYPE_S_ALL = 3;         // 某个学生

    private int mType;
    private long mPaperId;

    public GetPaperReportResponse(int type, long paperId) {
        mType = type;
        mPaperId = paperId;
    }

    public int getType() {
        return mType;
    }

    public long getPaperId() {
        return mPaperId;
    }

}
