/*
 * Describes one class entry: its ID and name, grade number and name, a MsgSN string, an unread
 * count, a UserLogoUpdateDate string and a check flag. parseEntity fills the ID, names, grade
 * number, MsgSN and UserLogoUpdateDate from a JSON object. The unread count and check flag are
 * never read from JSON and change only through their setters. GZClassListEntity creates one
 * instance per array element.
 */
package com.renrarix.xxt.data.entity.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GZClassEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mClassID;

    private String mClassName = "";

    private String mGradeNumber = "";

    private String mGradeName = "";

    private String mMsgSN = "";

    private int mUnreadCount;

    private String mUserLogoUpdateDate = "";

    private boolean mCheck;

    public int getClassID() {
        return mClassID;
    }


    public void setClassID(int classID) {
        this.mClassID = classID;
    }


    public String getClassName() {
        return mClassName;
    }


    public void setClassName(String className) {
        this.mClassName = className;
    }


    public String getGradeNumber() {
        return mGradeNumber;
    }


    public void setGradeNumber(String gradeNumber) {
        this.mGradeNumber = gradeNumber;
    }


    public String getGradeName() {
        return mGradeName;
    }


    public void setGradeName(String gradeName) {
        this.mGradeName = gradeName;
    }


    public String getMsgSN() {
        return mMsgSN;
    }


    public void setMsgSN(String msgSN) {
        this.mMsgSN = msgSN;
    }


    public int getUnreadCount() {
        return mUnreadCount;
    }


    public void setUnreadCount(int unreadCount) {
        this.mUnreadCount = unreadCount;
    }


    /**
     * Returns the stored value URL-encoded as UTF-8 rather than raw, in a form suited to a query
     * string; for example "a b:c" comes back as "a+b%3Ac". The UnsupportedEncodingException branch
     * returns "", though every Java platform supports UTF-8.
     */
    public String getUserLogoUpdateDate() {
        try {
            return URLEncoder.encode(mUserLogoUpdateDate, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }


    public void setUserLogoUpdateDate(String userLogoUpdateDate) {
        this.mUserLogoUpdateDate = userLogoUpdateDate;
    }


    public boolean isCheck() {
        return mCheck;
    }


    public void setCheck(boolean check) {
        this.mCheck = check;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        // getInt accepts a number or a numeric string. Any missing or JSON-null key leaves its
        // field at the current value, which is 0 or "" on a new instance.
        if (!jobject.isNull("ClassID")) {
            mClassID = jobject.getInt("ClassID");
        }
        if (!jobject.isNull("ClassName")) {
            mClassName = jobject.getString("ClassName");
        }
        if (!jobject.isNull("GradeNumber")) {
            mGradeNumber = jobject.getString("GradeNumber");
        }
        if (!jobject.isNull("GradeName")) {
            mGradeName = jobject.getString("GradeName");
        }
        if (!jobject.isNull("MsgSN")) {
            mMsgSN = jobject.getString("MsgSN");
        }
        if (!jobject.isNull("UserLogoUpdateDate")) {
            mUserLogoUpdateDate = jobject.getString("UserLogoUpdateDate");
        }
    }
}
