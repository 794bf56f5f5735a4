/*
 * Static helpers for the client's session and UI code: numeric app ids and four-digit app type
 * codes, account-kind checks, default avatar and app icon selection, server URL building, a
 * contacts-provider reader, receiver filtering, answer label lookup, logout teardown and app
 * launching. Account kind comes from the two characters at indexes 5 and 6 of a serial number. The
 * kindergarten flag of the current GlobalManager account decides between each drawable and its
 * "_kid" variant. URL builders take a host from ShareManager and append a GetImage, GetAudio or
 * GetVideo query. startActivity dispatches on the numeric ids, while getApplicationIcon and
 * getCardFunctionIcon match a type string against a type code with the app id appended. Nothing is
 * stored between calls, so results follow whatever GlobalManager and ShareManager hold when a
 * method runs.
 */
package com.renrarix.xxt.manager;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.HHAccountSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.http.request.sp.GetMySchoolRequest;
import com.renrarix.xxt.http.response.sp.GetMySchoolResponse;
import com.renrarix.xxt.service.DownloadService;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.QrCodeResultActivity;
import com.renrarix.xxt.ui.activity.application.BrushCardActivity;
import com.renrarix.xxt.ui.activity.application.KnowledgeSearchActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ACHomeActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.SignPatrolListActivity;
import com.renrarix.xxt.ui.activity.application.gradezone.GZHomeActivity;
import com.renrarix.xxt.ui.activity.application.homework.HWHomeActivity;
import com.renrarix.xxt.ui.activity.application.onlinepay.OnlinePayActivity;
import com.renrarix.xxt.ui.activity.application.register.ClockActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPListActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.SuiShenLianActivity;
import com.renrarix.xxt.ui.activity.application.suishixue.SuiShiXueActivity;
import com.renrarix.xxt.ui.activity.application.timing.TimingActivity;
import com.renrarix.xxt.ui.activity.application.wrongbook.WrongCategoryActivity;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.FileDownloadManager;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static constants and static methods, so it is used without creating an instance.
 */
public class XxtUtil
{
    /**
     * Numeric app ids that serve as the case labels of startActivity. For APP_OTHER_SCHOOL,
     * APP_FIND_TUTOR and APP_STUDY_ABROAD the value is also a one-based position in the
     * application_list string array, so changing one of those numbers changes which title the list
     * screen shows.
     */
    public static final int  APP_EXERCISE                   = 2;
    public static final int  APP_SUISHIXUE                  = 3;
    public static final int  APP_MY_SCHOOL                  = 5;
    public static final int  APP_OTHER_SCHOOL               = 6;
    public static final int  APP_CLASS_QZONE                = 7;
    public static final int  APP_FIND_TUTOR                 = 8;
    public static final int  APP_STUDY_ABROAD               = 9;
    public static final int  APP_TIMING                     = 10;

    public static final int  APP_KNOWLEDGE_SEARCH           = 11;
    public static final int  APP_BRUSH_CARD                 = 12;
    public static final int  APP_PAY                        = 13;
    public static final int  APP_ADD                        = 14;
    public static final int  APP_MESSAGE                    = 15;
    public static final int  APP_WRONG_BOOK                 = 16;
    public static final int  APP_HOME_WORK                  = 17;
    /**
     * 117 sits outside the run of small ids above. In startActivity it opens the message composer
     * addressed to the current user rather than a dedicated app screen.
     */
    public static final int  APP_CLASSBRAND_INTERACT        = 117;
    /**
     * These two ids equal the numeric part of APP_TYPE_ACCESSCONTROL and APP_TYPE_FK_APPLY. In
     * startActivity, 33 opens the sign-patrol list and 31 opens the access-control home screen.
     */
    public static final int  APP_ACCESSCONTROL              = 33;
    public static final int  APP_FK_APPLY                   = 31;

    /**
     * In startActivity this id opens the clock screen.
     */
    public static final int  APP_LOCATION_ATT               = 69;

    /**
     * No case in startActivity tests this id, so passing 42 there reaches the default branch and
     * shows the update dialog.
     */
    public static final int  APP_CODE_ATTENDANCE            = 42;
    /**
     * Image type numbers from a separate value space. They share the numbers 14 and 16 with
     * APP_ADD and APP_WRONG_BOOK, but nothing in this class compares the two groups.
     */
    public static final int  TYPE_GET_IMAGE_SSL_GROUP_MOBILE = 14;  //家长圈图片
    public static final int  TYPE_GET_IMAGE_SSL_QUESTION_MOBILE = 16;  //问答图片
    public static final int  TYPE_GET_IMAGE_SSL_QUESTION_ANALYSIS_MOBILE = 18;  //试题分析图片


    //application type
    /**
     * 在线教育
     */
    public static final String APP_TYPE_ONLINE_EDU           = "0001";
    /**
     * Type codes are four-digit, zero-padded strings. The icon lookups compare the incoming type
     * against code + appId, so with appId "7" the exercise code is looked for as "00027". Every
     * code has the same length and no two codes are equal, so a given type and id can match at
     * most one code.
     */
    public static final String APP_TYPE_EXERCISE           = "0002";
    public static final String APP_TYPE_SUISHIXUE          = "0003";
    public static final String APP_TYPE_ACADEMIC          = "0032";
    public static final String APP_TYPE_SCHOOL_SVR         = "0004";
    public static final String APP_TYPE_MY_SCHOOL          = "0005";
    public static final String APP_TYPE_OTHER_SCHOOL       = "0006";
    public static final String APP_TYPE_CLASS_QZONE        = "0007";
    public static final String APP_TYPE_FIND_TUTOR         = "0008";
    public static final String APP_TYPE_STUDY_ABROAD       = "0009";
    public static final String APP_TYPE_ACCESSCONTROL         = "0033";
    public static final String APP_TYPE_FK_APPLY               = "0031";

    /**
     * 其它APP
     */
    public static final String APP_TYPE_TIMING             = "0010";
    public static final String APP_TYPE_KNOWLEDGE_SEARCH   = "0011";
    public static final String APP_TYPE_BRUSH_CARD         = "0012";
    public static final String APP_TYPE_PAY                = "0013";
    public static final String APP_TYPE_ADD                = "0014";
    public static final String APP_TYPE_MESSAGE            = "0015";
    public static final String APP_TYPE_CLASSBRAND_INTERACT = "0117";
    public static final String APP_TYPE_ATTENDANCE_HISTORY = "0030";
    /**
     * 老师应用
     */
    public static final String APP_TYPE_WRONG_BOOK         = "0016";
    public static final String APP_TYPE_HOME_WORK          = "0017";
    public static final String APP_TYPE_ROSTER             = "0019";

    /**
     * 幼儿园老师应用
     */
    public static final String APP_TYPE_XK                 = "0020";
    public static final String APP_TYPE_COOK_BOOK          = "0021";
    /**
     * For these kindergarten-content codes, getApplicationIcon gives a distinct icon only to
     * kindergarten accounts; other accounts get the generic app icon.
     */
    public static final String APP_TYPE_BABY_VIDEO         = "0022";
    public static final String APP_TYPE_CHILD_KNOWLEDGE    = "0023";
    public static final String APP_TYPE_SONG               = "0024";
    public static final String APP_TYPE_BEDTIME_STORY      = "0025";
    public static final String APP_TYPE_OPEN_CLASSROOM     = "0026";
    public static final String APP_TYPE_VIDEO_ATTENDANCE   = "0027";
    public static final String APP_TYPE_GROWTH_ARCHIVES    = "0028";
    public static final String APP_TYPE_PIC_ATTENDANCE     = "0029";

    public static final String APP_TYPE_BOOKING_EQUIPMENT  = "0035";
    public static final String APP_TYPE_PROPERTY           = "0034";
    public static final String APP_TYPE_REPAIR             = "0036";
    /**
     * 家长应用
     */
    public static final String APP_TYPE_ONLINE_WORK        = "0018";
    public static final String APP_TYPE_WAITTING_WROK      = "0037";

    /**
     * 新 应用
     */
    public static final String APP_TYPE_DOCUMENT           = "0038";
    public static final String APP_TYPE_LAEVE              = "0039";
    public static final String APP_TYPE_VOTE               = "0040";
    public static final String APP_TYPE_PAYROLL            = "0041";
    public static final String APP_TYPE_CODE_ATTENDANCE    = "0042";
    public static final String APP_TYPE_VOTE_MANAGE        = "0043";
    public static final String APP_TYPE_QR_CODE_MANAGE     = "0044";
    public static final String APP_TYPE_REPLACE_LAEVE      = "0045";
    public static final String APP_TYPE_REPLACE_CLASS_HISTORY      = "0046";
    public static final String APP_TYPE_CUSTOM             = "0049";
    public static final String APP_TYPE_TEACHER_EVALUATION = "0052";
    public static final String APP_TYPE_RENRARIX_BAG         = "0053";
    public static final String APP_TYPE_TEACHER_ASSESSMENT = "0054";
    public static final String APP_TYPE_SCHOOL_DISCLOSURE  = "0055";
    public static final String APP_TYPE_READ_STORY         = "0056";
    public static final String APP_TYPE_FOOD_SAFETY        = "0057";
    public static final String APP_TYPE_TRANSCRIPT         = "0058";
    public static final String APP_TYPE_EXAM_RESULTS       = "0059";
    public static final String APP_TYPE_CONSUMABLE         = "0060";
    public static final String APP_TYPE_MAIL               = "0061";
    public static final String APP_TYPE_TEACHER_TIMETABLE  = "0063";
    public static final String APP_TYPE_STUDENT_ABSENCE    = "0065";
    public static final String APP_TYPE_XK2                = "0066";
    public static final String APP_TYPE_WEEKLY            = "0067";
    public static final String APP_TYPE_CHECK_AND_COMPARE            = "0068";
    public static final String APP_TYPE_LOCATION_ATT            = "0069";
    public static final String APP_TYPE_CLASS_BRAND            = "0070";
    public static final String APP_TYPE_GOOD_HABIT            = "0071";
    public static final String APP_TYPE_CLASS_TIMETABLE            = "0075";
    public static final String APP_TYPE_PURCHASE            = "0076";
    public static final String APP_TYPE_SMALL_LEAVE            = "0077";
    public static final String APP_TYPE_HELP_LEAVE            = "0078";
    public static final String APP_TYPE_COMMODITY_EDIT              = "0079";
    public static final String APP_TYPE_CAR_MANAGE              = "0080";

    //--------------------xk 新 应用----------------------
    public static final String APP_TYPE_SCORE_LIST               = "0081";
    public static final String APP_TYPE_CHOICE_FOOD               = "0082";
    public static final String APP_TYPE_CHOICE_FOOD_EDIT               = "0083";
    public static final String APP_TYPE_SXH               = "0084";
    public static final String APP_TYPE_INJURED_MANAGE               = "0086";
    public static final String APP_TYPE_FORM1               = "0087";
    public static final String APP_TYPE_FORM2               = "0088";
    public static final String APP_TYPE_FORM3               = "0089";
    public static final String APP_TYPE_LECTURE_HALL               = "0090";
    public static final String APP_TYPE_BUDGET               = "0091";
    public static final String APP_TYPE_DEMOCRATIC1               = "0092";
    public static final String APP_TYPE_DEMOCRATIC2               = "0093";
    public static final String APP_TYPE_COMPILATION               = "0094";
    public static final String APP_TYPE_EXAMINATION               = "0095";
    public static final String APP_TYPE_ASK_QUESTION               = "0096";
    public static final String APP_TYPE_PIONEER_ASSESSMENT               = "0097";
    public static final String APP_TYPE_EAT_SYSTEM               = "0098";
    public static final String APP_TYPE_CREATE_FACE               = "0099";
    public static final String APP_TYPE_NEW_PURCHASE               = "0100";
    public static final String APP_TYPE_CHARGE               = "0101";
    public static final String APP_TYPE_PROBLEM_COLLECTION               = "0102";
    public static final String APP_TYPE_APARTMENT               = "0103";
    public static final String APP_TYPE_SCHOOL_REMINDER               = "0104";
    public static final String APP_TYPE_IN_OUT_RECORDS               = "0105";
    public static final String APP_TYPE_LEAVING_MESSAGE               = "0109";
    public static final String APP_TYPE_ACADEMIC_SETTING               = "0110";
    public static final String APP_TYPE_ACADEMIC_BOOK               = "0111";
    public static final String APP_TYPE_STUDENT_EVALUATION               = "0112";
    public static final String APP_TYPE_TODAY_PROTECT               = "0113";
    public static final String APP_TYPE_STAR_YOUTH               = "0119";
    public static final String APP_TYPE_SEATING_TABLE               = "0122";
    public static final String APP_TYPE_CLASS_ALBUM               = "0123";
    public static final String APP_TYPE_GROWTH_ARCHIVE               = "0124";


    // 获取时长字符串
    public static String getRecordDuringString(int during)
    {
        // Formats a duration in seconds as minutes followed by a single quote and seconds followed
        // by a double quote. The minute part is omitted under one minute, and seconds are not
        // zero-padded. For example, 125 gives minutes 2 and seconds 5, producing 2'5", and 45
        // gives 45".
        String temp = "";
        int second = during % 60;
        int minuete = during / 60;

        if (minuete > 0)
        {
            temp = minuete + "'";
        }
        return temp + second + "\"";
    }

    /**
     * Treats the account as a teacher only when the trimmed serial number from GlobalManager has
     * "01" at indexes 5 and 6. "02", any other pair, and an empty serial all return false. A
     * non-empty serial shorter than seven characters after trimming makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static boolean isTeacherAccount(Context context)
    {
        String sn = GlobalManager.getSN(context);

        if (StringUtil.isEmpty(sn))
        {
            return false;
        }
        // Only this two-character slice decides the kind; a serial "ABCDE01XYZ" yields "01" and
        // counts as a teacher.
        String temp = sn.trim().substring(5, 7);
        if ("01".equals(temp)) // 老师
        {
            return true;
        }
        else if ("02".equals(temp)) // 家长
        {
            return false;
        }
        else // 学生
        {
            return false;
        }
    }
    /**
     * Guard status comes from a marker in the real name, not from the serial number. It is true
     * only when the current account exists, its real name is non-empty and the name contains
     * "[保安]". The account is fetched anew for each check, so every test reads GlobalManager's
     * current value.
     */
    public static boolean isGuardAccount(Context context)
    {
        if (null == GlobalManager.getAccount(context))
        {
            return false;
        }
        if (StringUtil.isEmpty(GlobalManager.getAccount(context).getRealName()))
        {
            return false;
        }

        // This is a substring test, so the marker can appear anywhere in the name, before or after
        // other text.
        if (GlobalManager.getAccount(context).getRealName().contains("[保安]"))
        {

            return true;

        }

        return  false;
    }


    /**
     * Checks the serial number passed in rather than the logged-in one. "66" at indexes 5 and 6
     * marks a third-party service account, the same code the avatar pickers map to the service
     * logo. A non-empty serial shorter than seven characters after trimming throws.
     */
    public static boolean isSPAccount(Context context, String sn)
    {
        if (StringUtil.isEmpty(sn))
        {
            return false;
        }
        // The value is trimmed before slicing, so leading spaces do not shift the positions read.
        String temp = sn.trim().substring(5, 7);
        if ("66".equals(temp)) // 第三方服务
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Masks the middle four digits of an 11-digit mobile number, so "13812345678" becomes
     * "138****5678". Characters beyond the eleventh are dropped. A non-empty input shorter than 11
     * characters throws StringIndexOutOfBoundsException, and an empty input returns an empty
     * string.
     */
    public static String getHidePhoneNumber(String number)
    {
        if (StringUtil.isEmpty(number))
        {
            return "";
        }
        String prefix = number.substring(0, 3);
        String surfix = number.substring(7, 11);

        return prefix + "****" + surfix;
    }

    // 获取默认的头像
    public static int getDefaultAvatarResid(Context context, String sn)
    {
        // Picks a square default avatar from the serial number's type pair: "11" is a department,
        // "12", "13" or "14" a class, "01" a teacher, "66" a third-party service, and anything
        // else gets the person avatar. Each choice has a kindergarten variant picked through
        // isKindergarten. An empty serial gets the person avatar without the slice being taken.
        if (StringUtil.isEmpty(sn))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_person_avatar;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_person_avatar_kid;
            }
        }

        // Only indexes 5 and 6 matter, so a serial like "XXXXX13..." gets the class avatar
        // whatever follows; fewer than seven characters after trimming throws.
        String temp = sn.trim().substring(5, 7);
        if ("11".equals(temp)) // 部门
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_dept_avatar;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_dept_avatar_kid;
            }
        }
        else if ("12".equals(temp) || "13".equals(temp) || "14".equals(temp)) // 班级
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_class_avatar;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_class_avatar_kid;
            }
        }
        else if ("01".equals(temp)) // 老师
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_teacher_avatar;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_teacher_avatar_kid;
            }
        }
        else if ("66".equals(temp)) // 第三方
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_sp_logo;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_sp_logo_kid;
            }
        }
        else // 学生
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_person_avatar;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_person_avatar_kid;
            }
        }
    }
    /**
     * Covers fewer kinds than getDefaultAvatarResid. Only teacher and third-party service serials
     * get their own circle drawable, so department and class serials ("11" to "14") fall through
     * to the person circle.
     */
    public static int getDefaultCircleAvatarResid(Context context, String sn)
    {
        if (StringUtil.isEmpty(sn))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_person_avatar_circle;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_person_avatar_circle_kid;
            }
        }

        String temp = sn.trim().substring(5, 7);
        if ("01".equals(temp)) // 老师
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_teacher_avatar_circle;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_teacher_avatar_circle_kid;
            }
        }
        else if ("66".equals(temp)) // 第三方
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_sp_logo_circle;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_sp_logo_circle_kid;
            }
        }
        else // 学生
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_person_avatar_circle;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_person_avatar_circle_kid;
            }
        }
    }
    /**
     * Every branch returns the same bg_avatar_big pair, so the result depends only on the
     * kindergarten flag. A non-empty serial is still sliced at indexes 5 to 7, so one shorter than
     * seven characters after trimming throws before the flag is read.
     */
    public static int getGZDefaultAvatarResid(Context context, String sn)
    {
        if (StringUtil.isEmpty(sn))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_avatar_big;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_avatar_big_kid;
            }
        }

        String temp = sn.trim().substring(5, 7);
        if ("01".equals(temp)) // 老师
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_avatar_big;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_avatar_big_kid;
            }
        }
        else
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.bg_avatar_big;
            }
            else //幼儿园用户
            {
                return R.drawable.bg_avatar_big_kid;
            }
        }
    }

    // 获取用户头像
    public static String getAvatarUrl(Context context, String sn, boolean small)
    {
        // Builds the avatar address on the MS host. "GetImage" is appended straight after the host
        // string with no separator added here. Type=2 is the value this class uses for person
        // avatars, and IsSmall is 1 for a thumbnail and 0 otherwise. The serial is concatenated
        // without URL encoding, so a null sn yields "TagID=null".
        String url = ShareManager.getHttpHostAddress(context, HttpRequest.URL_TYPE_MS);
        url += "GetImage?TagID=" + sn+ "&Type=2&IsSmall=";
        url += small ? 1 : 0;

        return url;
    }
    // 获取家园头像
    public static String getGZAvatarUrl(Context context, String sn, boolean small)
    {
        // Same query as getAvatarUrl, but the small size is requested with 200 instead of 1,
        // matching the size values of getMsgImageUrl and the other GZ builders.
        String url = ShareManager.getHttpHostAddress(context, HttpRequest.URL_TYPE_MS);
        url += "GetImage?TagID=" + sn+ "&Type=2&IsSmall=";
        url += small ? 200 : 0;

        return url;
    }

    // 获取第三方服务头像
    public static String getSpLogoUrl(Context context, String sn, boolean small)
    {
        // Service logos use Type=21 with the same 1/0 IsSmall flag as getAvatarUrl.
        String url = ShareManager.getHttpHostAddress(context, HttpRequest.URL_TYPE_MS);
        url += "GetImage?TagID=" + sn + "&Type=21&IsSmall=";
        url += small ? 1 : 0;

        return url;
    }

    // 获取第三方图片消息
    public static String getSpMsgUrl(Context context, String attatchId, int type)
    {
        // The caller's int is written straight into IsSmall, so the caller chooses the size code;
        // the image Type is fixed at 20.
        String url = ShareManager.getHttpHostAddress(context, HttpRequest.URL_TYPE_MS);
        url += "GetImage?TagID=" + attatchId + "&Type=20&IsSmall=";
        url += type;

        return url;
    }

    // 获取消息图片
    public static String getMsgImageUrl(Context context, String attatchId, boolean small)
    {
        // Message pictures use Type=1 and the 200/0 size values, written here as string literals.
        String url = ShareManager.getHttpHostAddress(context, HttpRequest.URL_TYPE_MS);
        url += "GetImage?TagID=" + attatchId + "&Type=1&IsSmall=";
        url += small ? "200" : "0";

        return url;
    }

    // 获取语音消息
    public static String getMsgAudioUrl(Context context, String attatchId)
    {
        // Audio comes from the SSL host rather than the MS host and takes only a TagID, with no
        // size parameter.
        String url = ShareManager.getHttpHostAddress(context, HttpRequest.URL_TYPE_SSL);
        url += "GetAudio?TagID=" + attatchId;

        return url;
    }

    // 获取视频
    public static String getVideoUrl(Context context, String attatchId)
    {
        // Video also uses the SSL host. The query key is spelled in lowercase "tagid" here, unlike
        // the "TagID" of the other builders, and callers get exactly that spelling.
        String url = ShareManager.getHttpHostAddress(context, HttpRequest.URL_TYPE_SSL);
        url += "GetVideo?tagid=" + attatchId;

        return url;
    }

    /**
     * General form where the caller chooses Type and no IsSmall parameter is sent at all.
     */
    public static String getImageUrl(Context context, String attatchId, int type)
    {
        String url = ShareManager.getHttpHostAddress(context, HttpRequest.URL_TYPE_MS);
        url += "GetImage?TagID=" + attatchId + "&Type=" + type;

        return url;
    }

    /**
     * Same as the three-argument form, but adds IsSmall=200 when small and 0 otherwise.
     */
    public static String getImageUrl(Context context, String attatchId, int type, boolean small)
    {
        String url = ShareManager.getHttpHostAddress(context, HttpRequest.URL_TYPE_MS);
        url += "GetImage?TagID=" + attatchId + "&Type=" + type +"&IsSmall=";
        url += small ? "200" : "0";

        return url;
    }
    /**
     * Unlike the other GetImage builders, this one keys the image by AttachID instead of TagID,
     * while keeping the 200/0 size values.
     */
    public static String getGZImageUrl(Context context, String attatchId, int type, boolean small)
    {
        String url = ShareManager.getHttpHostAddress(context, HttpRequest.URL_TYPE_MS);
        int isSmall =  small? 200 : 0;
        url += "GetImage?AttachID=" + attatchId + "&Type=" + type +"&IsSmall="+isSmall;

        return url;
    }
    /**
     * Builds a PersonEntity for one device contact. It queries Contacts for the id and, only if a
     * row comes back, runs further queries for phones, IM accounts, email and postal address, each
     * filtered by the same contact id. A new entity is always returned; when the provider gives no
     * cursor or no row, it carries none of these fields. Reading the contacts provider needs the
     * READ_CONTACTS permission at call time.
     */
    public static PersonEntity getContact(Context context, String contactId)
    {
        PersonEntity contact = new PersonEntity();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts._ID + " = ? ", new String[] { contactId }, null);

        if (null != cursor)
        {
            if (cursor.moveToFirst())
            {
                // The display name comes from the aggregate contact row; every other field below
                // comes from the per-kind data tables.
                contact.setRealName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

                // 读取电话号码
                int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is a 0/1 flag, so the phone query runs only when the provider
                // reports at least one number.
                if (phoneCount > 0)
                {
                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
                    if (null != phoneCursor)
                    {
                        if (phoneCursor.moveToFirst())
                        {
                            do
                            {
                                String phoneNumber = phoneCursor.getString(phoneCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Only spaces are removed; dashes, brackets and a leading plus
                                // stay in the number.
                                phoneNumber = phoneNumber.replace(" ", "");

                                int phoneType = phoneCursor
                                        .getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                                // The first mobile-type number wins, and later mobiles are
                                // ignored. A mobile longer than 11 characters keeps only its last
                                // 11, so "+8613812345678" becomes "13812345678". Any other phone
                                // type fills tel, again first one only and without trimming.
                                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                {
                                    if (StringUtil.isEmpty(contact.getMobile()))
                                    {
                                        if(phoneNumber.length() > 11)
                                        {
                                            phoneNumber = phoneNumber.substring(phoneNumber.length() - 11, phoneNumber.length());
                                        }
                                        contact.setMobile(phoneNumber);
                                    }
                                }
                                else
                                {
                                    if (StringUtil.isEmpty(contact.getTel()))
                                    {
                                        contact.setTel(phoneNumber);
                                    }
                                }
                            } while (phoneCursor.moveToNext());
                        }
                        // Closed after the loop inside the null check, so the cursor is released
                        // whether or not it had rows.
                        phoneCursor.close();
                    }
                }

                // 读取QQ号和MSN号
                String selection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                // IM rows are read from the generic Data table filtered by the IM MIME type. QQ
                // and MSN entries are kept and other protocols are skipped. Unlike phones, a later
                // QQ or MSN row overwrites an earlier one, so the last row of each protocol wins.
                Cursor imCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection,
                        new String[] { contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE }, null);
                if (null != imCursor)
                {
                    if (imCursor.moveToFirst())
                    {
                        do
                        {
                            int imType = imCursor.getInt(imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
                            String id = imCursor.getString(imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                            if (imType == ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ)
                            {
                                contact.setQQ(id);
                            }
                            else if (imType == ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN)
                            {
                                contact.setMSN(id);
                            }
                        } while (imCursor.moveToNext());
                    }
                    imCursor.close();
                }

                // 读取Email
                Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
                // Only the first email row is used; any further addresses are ignored.
                if (null != emailCursor)
                {
                    if (emailCursor.moveToFirst())
                    {
                        contact.setEmail(emailCursor.getString(emailCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                    }
                    emailCursor.close();
                }

                // 读取地址
                selection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                Cursor addressCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection,
                        new String[] { contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE },
                        null);
                // Only the first postal row is read. Region, city and street are joined in that
                // order with no separator and empty parts skipped, so region "Zhejiang", city
                // "Hangzhou" and street "Wenyi Rd" give "ZhejiangHangzhouWenyi Rd". Country and
                // postcode are not read, and an empty string is still set when all three parts are
                // empty.
                if (null != addressCursor)
                {
                    if (addressCursor.moveToFirst())
                    {
                        String street = addressCursor.getString(addressCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                        String city = addressCursor.getString(addressCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                        String region = addressCursor.getString(addressCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                        String address = "";
                        if (!StringUtil.isEmpty(region))
                        {
                            address += region;
                        }
                        if (!StringUtil.isEmpty(city))
                        {
                            address += city;
                        }
                        if (!StringUtil.isEmpty(street))
                        {
                            address += street;
                        }

                        contact.setAddress(address);
                    }
                    addressCursor.close();
                }
            }
            // The main cursor stays open while the detail queries run and is closed last.
            cursor.close();
        }

        return contact;
    }

    /**
     * Returns true only from 00:00 through 00:03 local time, meaning hour 0 with minute below 4.
     * At 00:03:59 it gives true, at 00:04:00 false, and every other minute of the day also gives
     * false. The hour uses the 24-hour field, so noon does not count as hour 0.
     */
    public static boolean isDayTime()
    {
        boolean isDayTime = false;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (hour == 0 && minute < 4)
        {
            isDayTime = true;
        }
        else
        {
            isDayTime = false;
        }
        return isDayTime;
    }

    public static String getMessageTime(long time)
    {
        if(TimeUtil.isToday(time))
        {
            // Times on a day that TimeUtil.isToday accepts show only hour and minute.
            return TimeUtil.getFormatTimeByTimeMillis(time, "HH:mm");
        }
        else
        {
            // Other days show month-day, two spaces, then hour:minute, with no year. Two times
            // exactly a year apart therefore render the same.
            return TimeUtil.getFormatTimeByTimeMillis(time, "MM-dd  HH:mm");
        }
    }

    /**
     * 过滤收件人，用于模糊搜索
     */
    public static List<MessageEntity> filterMessages(List<MessageEntity> allReceiver, String filterStr)
    {
        // Public entry point; it only delegates to filter, which does the matching.
        return filter(allReceiver, filterStr);
    }

    /**
     * Returns a new Vector of the receivers whose getRecObjectName or getRecObjectPName fully
     * matches filterStr, read as a case-insensitive regular expression. A null or empty list gives
     * an empty result. The entities are shared, not copied, so changes made through the result
     * show in the source list.
     */
    private static List<MessageEntity> filter(List<MessageEntity> allReceiver, String filterStr)
    {
        List<MessageEntity> filterReceiver = new Vector<MessageEntity>();

        if (allReceiver != null && allReceiver.size() > 0)
        {
            // filterStr must be non-null at this point. A null filter throws NullPointerException,
            // but only when the list has entries.
            if (filterStr.length() > 0)
            {
                // The filter is compiled as a pattern, so characters such as '.', '*' or '(' keep
                // their regex meaning, and an unbalanced one throws PatternSyntaxException.
                // matches() requires the whole name to match: filter "li" matches "Li" but not
                // "Zhang li" unless the caller adds ".*".
                Pattern p = Pattern.compile(filterStr, Pattern.CASE_INSENSITIVE);

                for (MessageEntity receiver : allReceiver)
                {
                    String name = receiver.getRecObjectName();
                    // A null name is tested as the empty string, so it only passes a pattern that
                    // accepts "", such as ".*".
                    Matcher matcher = name != null ? p.matcher(name) : p.matcher("");
                    if (matcher.matches())
                    {
                        filterReceiver.add(receiver);
                        // continue keeps a receiver from being added twice when both of its names
                        // match.
                        continue;
                    }

                    // A receiver whose own name fails is still kept when getRecObjectPName
                    // matches; a null value there is skipped rather than matched.
                    if (receiver.getRecObjectPName() != null && p.matcher(receiver.getRecObjectPName()).matches())
                    {
                        filterReceiver.add(receiver);
                    }
                }
            }
            else
            {
                // An empty filter keeps every receiver in its original order.
                for (MessageEntity receiver : allReceiver)
                {
                    filterReceiver.add(receiver);
                }
            }
        }

        return filterReceiver;
    }

    /**
     * Linear search of the suishenlian_char array for an exact, case-sensitive match. The position
     * of the first equal entry is returned, or -1 when none matches. A null answer throws
     * NullPointerException as soon as the array has an entry to compare.
     */
    public static int getAnswerIndex(Context context, String answer)
    {
        String chars[] = context.getResources().getStringArray(R.array.suishenlian_char);

        for (int i = 0; i < chars.length; i++)
        {
            if (answer.equals(chars[i]))
            {
                return i;
            }
        }

        return -1;
    }

    public static String getAnswerString(Context context, int answerIndex)
    {
        // The index goes straight into the array, so -1 from getAnswerIndex, or any value past the
        // array's length, throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.suishenlian_char)[answerIndex];
    }

    /**
     * For judge and subjective questions, the stored answer is first located in suishenlian_char
     * and the same position is then read from suishenlian_char1 or suishenlian_char2, so the three
     * arrays must stay aligned entry for entry. An answer equal to the third entry of
     * suishenlian_char gives index 2 and returns the third entry of the other array. Other types
     * return the answer unchanged; an answer that is not found gives -1, and the array read
     * throws.
     */
    public static String getAnswerString(Context context, int answerType, String answer)
    {
        String answerStr = answer;

        if(answerType == QuestionEntity.TYPE_JUDGE)
        {
            int answerIndex = getAnswerIndex(context, answer);
            answerStr = context.getResources().getStringArray(R.array.suishenlian_char1)[answerIndex];
        }
        else if(answerType == QuestionEntity.TYPE_SUBJECTIVITY)
        {
            int answerIndex = getAnswerIndex(context, answer);
            answerStr = context.getResources().getStringArray(R.array.suishenlian_char2)[answerIndex];
        }

        return answerStr;
    }

    public static int getApplicationIcon(Context context, String appType, String appId)
    {
        // Compares the type string with each code followed by appId; with appId "5", the type
        // "00175" matches the home-work branch. A null appType throws NullPointerException, and a
        // null appId is appended as the text "null". isKindergarten runs only inside the matched
        // branch, so each call reads the account once.
        if (appType.equals(APP_TYPE_ONLINE_EDU + appId)) // 在线教育
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_app_default;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_app_default_kid;
            }
        }
        else if (appType.equals(APP_TYPE_EXERCISE + appId)) // 随身练
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_exercise;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_exercise_kid;
            }
        }
        else if (appType.equals(APP_TYPE_SUISHIXUE + appId)) // 随时学
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_suishixue;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_suishixue_kid;
            }
        }
        else if (appType.equals(APP_TYPE_SCHOOL_SVR + appId)) // 第三方服务
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_app_default;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_app_default_kid;
            }
        }
        else if (appType.equals(APP_TYPE_MY_SCHOOL + appId)) // 我的学校
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_my_school;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_my_school_kid;
            }
        }
        else if (appType.equals(APP_TYPE_OTHER_SCHOOL + appId)) // 其它学校
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_school_svr;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_school_svr_kid;
            }
        }
        else if (appType.equals(APP_TYPE_CLASS_QZONE + appId)) // 班级家园
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_class_qzone;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_class_qzone_kid;
            }
        }
        else if (appType.equals(APP_TYPE_FIND_TUTOR + appId)) // 家教信息
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_app_default;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_app_default_kid;
            }
        }
        else if (appType.equals(APP_TYPE_STUDY_ABROAD + appId)) // 留学咨询
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_app_default;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_app_default_kid;
            }
        }
        else if (appType.equals(APP_TYPE_TIMING + appId)) // 定时
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_timing;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_timing_kid;
            }
        }
        else if (appType.equals(APP_TYPE_KNOWLEDGE_SEARCH + appId)) // 知识点搜索
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_knowledge_search;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_knowledge_search_kid;
            }
        }
        else if (appType.equals(APP_TYPE_BRUSH_CARD + appId)) // 刷卡
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_accesscontrol_histroy;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_accesscontrol_histroy_kid;
            }
        }
        else if (appType.equals(APP_TYPE_PAY + appId)) // 支付
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_app_default;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_app_default_kid;
            }
        }
        else if (appType.equals(APP_TYPE_WRONG_BOOK + appId)) // 错题本
        {
            if (false == isKindergarten(context)) // 非幼儿园(中小学用户)
            {
                return R.drawable.ic_wrong_book;
            }
            else // 幼儿园用户
            {
                return R.drawable.ic_wrong_book_kid;
            }
        }
        else if (appType.equals(APP_TYPE_HOME_WORK + appId)) // 作业(老师)
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_home_work;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_home_work_kid;
            }
        }
        else if (appType.equals(APP_TYPE_CLASSBRAND_INTERACT + appId)) // 班牌互动
        {
            // Class-brand interaction shows the same leaving-message icons as
            // APP_TYPE_LEAVING_MESSAGE.
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_leaving_msg;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_leaving_msg_kid;
            }
        }
        else if (appType.equals(APP_TYPE_ONLINE_WORK + appId)) // 作业(家长)
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_online_work;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_online_work_kid;
            }
        }
        else if (appType.equals(APP_TYPE_ROSTER + appId)) // 花名册
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_roster;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_roster_kid;
            }
        }
        else if (appType.equals(APP_TYPE_XK + appId)) // 学考
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_xk;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_xk_kid;
            }
        }
        else if (appType.equals(APP_TYPE_COOK_BOOK + appId)) // 菜谱
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_cook_book;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_cook_book_kid;
            }
        }
        else if (appType.equals(APP_TYPE_BABY_VIDEO + appId)) // 宝贝影视集
        {
            // For non-kindergarten accounts, this type and the three after it fall back to the
            // generic app icon; only the kid variant has its own drawable.
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_app_default;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_baby_video_kid;
            }
        }
        else if (appType.equals(APP_TYPE_CHILD_KNOWLEDGE + appId)) // 宝贝知多少
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_app_default;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_knowledge_kid;
            }
        }
        else if (appType.equals(APP_TYPE_SONG + appId)) // 歌曲录播
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_app_default;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_song_kid;
            }
        }
        else if (appType.equals(APP_TYPE_BEDTIME_STORY + appId)) // 睡前故事
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_app_default;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_story_kid;
            }
        }
        else if (appType.equals(APP_TYPE_OPEN_CLASSROOM + appId)) // 公开课
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_open_classroom;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_open_classroom_kid;
            }
        }
        else if (appType.equals(APP_TYPE_VIDEO_ATTENDANCE + appId)) // 视频考勤
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_video_attendance;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_video_attendance_kid;
            }
        }
        else if (appType.equals(APP_TYPE_GROWTH_ARCHIVES + appId)) // 生长档案
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_growth_archives;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_growth_archives_kid;
            }
        }
        else if (appType.equals(APP_TYPE_PIC_ATTENDANCE + appId)) // 拍照考勤
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_pic_attendance;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_pic_attendance_kid;
            }
        }
        else if (appType.equals(APP_TYPE_ATTENDANCE_HISTORY + appId)) // 考勤历史
        {
            // Attendance history reuses the swipe-card history icons.
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_accesscontrol_histroy;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_accesscontrol_histroy_kid;
            }
        }
        else if (appType.equals(APP_TYPE_FK_APPLY + appId)) // 走访留守儿童
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_fk_apply;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_fk_apply_kid;
            }
        }
        else if (appType.equals(APP_TYPE_ACADEMIC + appId)) // 教务
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_academic;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_academic_kid;
            }
        }
        else if (appType.equals(APP_TYPE_ACCESSCONTROL + appId)) // 门禁
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_accesscontrol;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_accesscontrol_kid;
            }
        }
        else if (appType.equals(APP_TYPE_PROPERTY + appId)) // 楼宇对讲
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_property;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_property_kid;
            }
        }
        else if (appType.equals(APP_TYPE_BOOKING_EQUIPMENT + appId)) // 设备预约
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_booking_equipment;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_booking_equipment_kid;
            }
        }
        else if (appType.equals(APP_TYPE_REPAIR + appId)) // 报事维修
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_repair;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_repair_kid;
            }
        }
        else if (appType.equals(APP_TYPE_WAITTING_WROK + appId)) // 待办事宜
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_waitting_work;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_waitting_work_kid;
            }
        }
        else if (appType.equals(APP_TYPE_DOCUMENT + appId)) // 公文
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_document;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_document_kid;
            }
        }
        else if (appType.equals(APP_TYPE_LAEVE + appId)) // 请假
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_laeve;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_laeve_kid;
            }
        }
        else if (appType.equals(APP_TYPE_VOTE + appId)) // 调查表决
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_vote;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_vote_kid;
            }

        }
        else if (appType.equals(APP_TYPE_PAYROLL + appId)) // 工资条
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_payroll;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_payroll_kid;
            }
        }
        else if (appType.equals(APP_TYPE_CODE_ATTENDANCE + appId)) // 二维码考勤
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_attendance;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_attendance_kid;
            }

        }
        else if (appType.equals(APP_TYPE_VOTE_MANAGE + appId)) // 调查表决管理
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_vote_manage;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_vote_manage_kid;
            }

        }
        else if (appType.equals(APP_TYPE_QR_CODE_MANAGE + appId)) // 二维码管理
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_qrcode_manage;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_qrcode_manage_kid;
            }
        }
        else if (appType.equals(APP_TYPE_REPLACE_LAEVE + appId)) // 代课
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_replace_leave;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_replace_leave_kid;
            }

        }
        else if (appType.equals(APP_TYPE_REPLACE_CLASS_HISTORY + appId)) // 代课历史
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_replace_class_history;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_replace_class_history_kid;
            }

        }
        else if (appType.equals(APP_TYPE_CUSTOM + appId)) // 自定义
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_custom;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_custom_kid;
            }

        }
        else if (appType.equals(APP_TYPE_TEACHER_EVALUATION + appId)) // 老师评价
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_teacher_evaluation;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_teacher_evaluation_kid;
            }

        }
        else if (appType.equals(APP_TYPE_RENRARIX_BAG + appId)) // 掌上花海
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_renrarix_bag;
            }
            else//幼儿园用户
            {
                return R.drawable.ic_renrarix_bag_kid;
            }

        }
        else if (appType.equals(APP_TYPE_TEACHER_ASSESSMENT + appId)) // 老师考评
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_teacher_assessment;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_teacher_assessment_kid;
            }

        }
        else if (appType.equals(APP_TYPE_SCHOOL_DISCLOSURE + appId)) // 学校披露
        {
            // School disclosure returns the food-safety drawables, the same pair as
            // APP_TYPE_FOOD_SAFETY below.
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_food_safety;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_food_safety_kid;
            }

        }
        else if (appType.equals(APP_TYPE_READ_STORY + appId)) // 读名著
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_read_story;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_read_story_kid;
            }

        }
        else if (appType.equals(APP_TYPE_FOOD_SAFETY + appId)) // 食品安全
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_food_safety;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_food_safety_kid;
            }

        }
        else if (appType.equals(APP_TYPE_TRANSCRIPT + appId)) // 成绩单
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_transcript;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_transcript_kid;
            }
        }
        else if (appType.equals(APP_TYPE_EXAM_RESULTS + appId)) // 考试成绩
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_exam_results;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_exam_results_kid;
            }
        }
        else if (appType.equals(APP_TYPE_CONSUMABLE + appId)) // 一卡通
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_consumable;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_consumable_kid;
            }

        }
        else if (appType.equals(APP_TYPE_MAIL + appId)) // 邮件
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_mail;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_mail_kid;
            }

        }
        else if (appType.equals(APP_TYPE_TEACHER_TIMETABLE + appId)) // 老师课表
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_teacher_timetable;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_teacher_timetable_kid;
            }

        }
        else if (appType.equals(APP_TYPE_STUDENT_ABSENCE + appId)) // 学生缺勤
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_student_absence;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_student_absence_kid;
            }

        }
        else if (appType.equals(APP_TYPE_XK2 + appId)) // 学考
        {
            // XK2 maps to the same icons as APP_TYPE_XK, both here and in getCardFunctionIcon.
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_xk;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_xk_kid;
            }

        }
        else if (appType.equals(APP_TYPE_WEEKLY + appId)) // 周报
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_weekly;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_weekly_kid;
            }

        }
        else if (appType.equals(APP_TYPE_CHECK_AND_COMPARE + appId)) // 检查与评比
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_check_and_compare;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_check_and_compare_kid;
            }

        }
        else if (appType.equals(APP_TYPE_LOCATION_ATT + appId)) // 定位考勤
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_location_att;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_location_att_kid;
            }

        }
        else if (appType.equals(APP_TYPE_CLASS_BRAND + appId)) // 班牌
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_class_brand;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_class_brand_kid;
            }

        }
        else if (appType.equals(APP_TYPE_GOOD_HABIT + appId)) // 良好习惯
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_good_habit;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_good_habit_kid;
            }

        }
        else if (appType.equals(APP_TYPE_CLASS_TIMETABLE + appId)) // 班级课表
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_class_timetable;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_class_timetable_kid;
            }

        }
        else if (appType.equals(APP_TYPE_PURCHASE + appId)) // 采购
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_purchase;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_purchase_kid;
            }

        }
        else if (appType.equals(APP_TYPE_SMALL_LEAVE + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_small_leave;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_small_leave_kid;
            }

        }
        else if (appType.equals(APP_TYPE_HELP_LEAVE + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_help_leave;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_help_leave_kid;
            }

        }
        else if (appType.equals(APP_TYPE_COMMODITY_EDIT + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_commodity_edit;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_commodity_edit_kid;
            }

        }
        else if (appType.equals(APP_TYPE_CAR_MANAGE + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_car_manage;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_car_manage_kid;
            }

        }

        //--------------------xk 新 应用----------------------

        else if (appType.equals(APP_TYPE_SCORE_LIST + appId)) // 成绩列表
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_score_list;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_score_list_kid;
            }
        }
        else if (appType.equals(APP_TYPE_CHOICE_FOOD + appId)) // 选择食品
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_choice_food;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_choice_food_kid;
            }
        }
        else if (appType.equals(APP_TYPE_CHOICE_FOOD_EDIT + appId)) // 选择食品(编辑)
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_choice_food_edit;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_choice_food_edit_kid;
            }
        }
        else if (appType.equals(APP_TYPE_SXH + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_sxh;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_sxh_kid;
            }
        }
        else if (appType.equals(APP_TYPE_INJURED_MANAGE + appId)) // 伤病管理
        {
            if (false == isKindergarten(context)) // 非幼儿园(中小学用户)
            {
                return R.drawable.ic_injured_manage;
            }
            else // 幼儿园用户
            {
                return R.drawable.ic_injured_manage_kid;
            }

        }
        else if (appType.equals(APP_TYPE_FORM1 + appId)) // 表单1
        {
            // The three form types share one icon pair, so they cannot be told apart by icon.
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_form;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_form_kid;
            }
        }
        else if (appType.equals(APP_TYPE_FORM2 + appId)) // 表单2
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_form;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_form_kid;
            }
        }
        else if (appType.equals(APP_TYPE_FORM3 + appId)) // 表单3
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_form;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_form_kid;
            }
        }
        else if (appType.equals(APP_TYPE_LECTURE_HALL + appId)) // 大讲堂
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_lecture_hall;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_lecture_hall_kid;
            }
        }
        else if (appType.equals(APP_TYPE_BUDGET + appId)) // 预算
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_budget;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_budget_kid;
            }
        }
        else if (appType.equals(APP_TYPE_DEMOCRATIC1 + appId)) // 民主评议
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_democratic_appraisal;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_democratic_appraisal_kid;
            }
        }
        else if (appType.equals(APP_TYPE_DEMOCRATIC2 + appId)) // 民主
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_democratic;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_democratic_kid;
            }
        }
        else if (appType.equals(APP_TYPE_COMPILATION + appId)) // 选编
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_compilation;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_compilation_kid;
            }
        }
        else if (appType.equals(APP_TYPE_EXAMINATION + appId)) // 考试
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_examination;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_examination_kid;
            }
        }
        else if (appType.equals(APP_TYPE_ASK_QUESTION + appId)) // 问卷
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_ask_question;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_ask_question_kid;
            }
        }
        else if (appType.equals(APP_TYPE_PIONEER_ASSESSMENT + appId)) // 先进考评
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_pioneer_assessment;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_pioneer_assessment_kid;
            }
        }
        else if (appType.equals(APP_TYPE_EAT_SYSTEM + appId)) // 伙食管理
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_eat_system;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_eat_system_kid;
            }
        }
        else if (appType.equals(APP_TYPE_CREATE_FACE + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_create_face;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_create_face_kid;
            }
        }
        else if (appType.equals(APP_TYPE_NEW_PURCHASE + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_new_purchase;
            }
            else //幼儿园用户
            {
                    return R.drawable.ic_new_purchase_kid;
            }
        }
        else if (appType.equals(APP_TYPE_CHARGE + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_chargr;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_chargr_kid;
            }
        }
        else if (appType.equals(APP_TYPE_PROBLEM_COLLECTION + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_problem_collection;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_problem_collection_kid;
            }
        }
        else if (appType.equals(APP_TYPE_APARTMENT + appId)) // 公寓
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_apartment;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_apartment_kid;
            }
        }
        else if (appType.equals(APP_TYPE_SCHOOL_REMINDER + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_school_reminder;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_school_reminder_kid;
            }
        }
        else if (appType.equals(APP_TYPE_IN_OUT_RECORDS + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_in_out_recrds;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_in_out_recrds_kid;
            }
        }
        else if (appType.equals(APP_TYPE_LEAVING_MESSAGE + appId)) // 留言
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_leaving_msg;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_leaving_msg_kid;
            }
        }
        else if (appType.equals(APP_TYPE_ACADEMIC_SETTING + appId)) // 教务
        {
            // Academic setting and academic book both reuse the APP_TYPE_ACADEMIC icons.
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_academic;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_academic_kid;
            }
        }
        else if (appType.equals(APP_TYPE_ACADEMIC_BOOK + appId)) // 选课
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_academic;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_academic_kid;
            }
        }
        else if (appType.equals(APP_TYPE_STUDENT_EVALUATION + appId))
        {
            // Student evaluation shows the teacher-evaluation icons.
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_teacher_evaluation;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_teacher_evaluation_kid;
            }
        }
        else if (appType.equals(APP_TYPE_TODAY_PROTECT + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_today_protect;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_today_protect_kid;
            }
        }
        else if (appType.equals(APP_TYPE_STAR_YOUTH + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_star_youth;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_star_youth_kid;
            }
        }
        else if (appType.equals(APP_TYPE_SEATING_TABLE + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_seating_table;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_seating_table_kid;
            }
        }
        else if (appType.equals(APP_TYPE_CLASS_ALBUM + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_class_album;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_class_album_kid;
            }
        }
        else if (appType.equals(APP_TYPE_GROWTH_ARCHIVE + appId))
        {
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_growth_archive;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_growth_archive_kid;
            }
        }
        else
        {
            // Any type not matched above gets the generic app icon. That includes APP_TYPE_ADD and
            // APP_TYPE_MESSAGE, which no branch tests.
            if(false == isKindergarten(context)) //非幼儿园(中小学用户)
            {
                return R.drawable.ic_app_default;
            }
            else //幼儿园用户
            {
                return R.drawable.ic_app_default_kid;
            }
        }
    }

    /**
     * Picks a function-card icon using the same code + appId key as getApplicationIcon, but for
     * eleven types only and with no kindergarten variant, so no Context is needed. A null appType
     * throws NullPointerException.
     */
    public static int getCardFunctionIcon(String appType, String appId)
    {
        if (appType.equals(APP_TYPE_EXERCISE + appId)) // 随身练
        {
            return R.drawable.ic_exercise_fun;
        }
        else if (appType.equals(APP_TYPE_SUISHIXUE + appId)) // 随时学
        {
            return R.drawable.ic_suishixue_fun;
        }
        else if (appType.equals(APP_TYPE_MY_SCHOOL + appId)) // 我的学校
        {
            return R.drawable.ic_my_school_fun;
        }
        else if (appType.equals(APP_TYPE_HOME_WORK + appId)) // 作业(老师)
        {
            return R.drawable.ic_home_work_fun;
        }
        else if (appType.equals(APP_TYPE_CLASS_QZONE + appId)) // 班级家园
        {
            return R.drawable.ic_class_qzone_fun;
        }
        else if (appType.equals(APP_TYPE_XK + appId)) // 学考
        {
            return R.drawable.ic_xk_fun;
        }
        else if (appType.equals(APP_TYPE_ACADEMIC + appId)) // 教务
        {
            return R.drawable.ic_academic_fun;
        }
        else if (appType.equals(APP_TYPE_WAITTING_WROK + appId)) // 待办事宜
        {
            // Waiting work shows the online-work function icon here, although the app grid gives
            // it its own icon.
            return R.drawable.ic_online_work_fun;
        }
        else if (appType.equals(APP_TYPE_XK2 + appId)) // 学考
        {
            return R.drawable.ic_xk_fun;
        }
        else if (appType.equals(APP_TYPE_VOTE + appId)) // 调查表决
        {
            return R.drawable.ic_vote_fun;
        }

        else if (appType.equals(APP_TYPE_EXAMINATION + appId)) // 考试
        {
            return R.drawable.ic_examination_fun;
        }
        else
        {
            // Every other type, including ones that have their own icon in getApplicationIcon,
            // gets the generic function icon.
            return R.drawable.ic_fun_default_new;
        }
    }

    /**
     * Tears the session down in a fixed order. The HTTP, download and global managers are
     * destroyed first. Then the stored account and TCP connection info are overwritten,
     * notification 1 is cancelled and MessageService is stopped. Finally the logout broadcast is
     * sent and every saved account is deleted from HHAccountSet. The broadcast action comes from
     * BroadcastManager.getFullAction for this context, so listeners must use that same full action
     * name.
     */
    public static void doLogout(Context context)
    {
        HttpManager.destory();
        FileDownloadManager.destory();
        GlobalManager.destory();

        // Both values are overwritten with empty strings rather than removed.
        ShareManager.setAccount(context, "");
        ShareManager.setTcpConnectionInfo(context, "");

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with id 1 is removed; any other notification the app has posted
        // stays.
        manager.cancel(1);

        // Stopping the service and sending the broadcast come after the stored values are cleared,
        // so anything reacting to them reads the emptied account and connection info.
        context.stopService(new Intent(context, MessageService.class));
        context.sendBroadcast(new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_LOGOUT)));

        HHAccountSet.deleteAllAccount(context);
    }

    public static void startActivity(final Context context, int appId)
    {
        // Dispatches by numeric id. On Android, starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK, and no flag is added here, so callers pass an Activity.
        // Any id without a case, such as APP_ADD, APP_MESSAGE or APP_CODE_ATTENDANCE, shows the
        // update dialog instead.
        switch (appId)
        {
            case APP_EXERCISE: //随身练
                context.startActivity(new Intent(context, SuiShenLianActivity.class));
                break;

            case APP_SUISHIXUE: //随时学
                // For teacher accounts nothing opens and no message is shown; the request is
                // silently dropped.
                if(!isTeacherAccount(context))
                {
                    context.startActivity(new Intent(context, SuiShiXueActivity.class));
                }
                break;

            case APP_MY_SCHOOL: //我的学校
                // This id starts a network request instead of opening a screen; what happens next
                // depends on GetMySchoolResponse.
                requestGetMySchool(context);
                break;

            case APP_OTHER_SCHOOL: //其它学校
            {
                // The list title is taken from application_list at position appId - 1, so
                // APP_OTHER_SCHOOL (6) reads index 5. The array needs at least nine entries for
                // the largest such id, or this throws ArrayIndexOutOfBoundsException.
                String appList[] = context.getResources().getStringArray(R.array.application_list);
                String appName = appList[appId - 1];

                Intent intent = new Intent(context, SPListActivity.class);
                // SPListActivity receives the list kind and title under these string keys, and the
                // three list cases differ only in the kind constant.
                intent.putExtra("extra_sp_type", SPListActivity.SP_TYPE_SCHOOL);
                intent.putExtra("extra_sp_list_title", appName);
                context.startActivity(intent);
            }
            break;

            case APP_CLASS_QZONE: //班级家园
                context.startActivity(new Intent(context, GZHomeActivity.class));
                break;

            case APP_FIND_TUTOR: //家教
            {
                String appList[] = context.getResources().getStringArray(R.array.application_list);
                String appName = appList[appId - 1];

                Intent intent = new Intent(context, SPListActivity.class);
                intent.putExtra("extra_sp_type", SPListActivity.SP_TYPE_TEACHING);
                intent.putExtra("extra_sp_list_title", appName);
                context.startActivity(intent);
            }
            break;

            case APP_STUDY_ABROAD: //留学咨询
            {
                String appList[] = context.getResources().getStringArray(R.array.application_list);
                String appName = appList[appId - 1];

                Intent intent = new Intent(context, SPListActivity.class);
                intent.putExtra("extra_sp_type", SPListActivity.SP_TYPE_ABROAD);
                intent.putExtra("extra_sp_list_title", appName);
                context.startActivity(intent);
            }
            break;

            case APP_WRONG_BOOK: //错题本
                context.startActivity(new Intent(context, WrongCategoryActivity.class));
                break;

            case APP_TIMING: //定时上课
                context.startActivity(new Intent(context, TimingActivity.class));
                break;

            case APP_KNOWLEDGE_SEARCH: //知识点搜索
                context.startActivity(new Intent(context, KnowledgeSearchActivity.class));
                break;

            case APP_BRUSH_CARD: //刷卡
                context.startActivity(new Intent(context, BrushCardActivity.class));
                break;

            case APP_PAY: //支付
                context.startActivity(new Intent(context, OnlinePayActivity.class));
                break;

            case APP_CLASSBRAND_INTERACT: //班牌互动
                // The message target is the current user's own serial number and real name, so the
                // composer opens addressed to the sender. send and intent are declared in the
                // switch's shared scope without braces, so another case declaring a variable named
                // intent without a block would not compile.
                SendEntity send = new SendEntity();
                send.setSNs(GlobalManager.getSN(context));
                send.setNames(GlobalManager.getRealName(context));

                Intent intent = new Intent(context, SendMessageActivity.class);
                intent.putExtra("extra_sends", send);
                context.startActivity(intent);
                break;

            case APP_HOME_WORK: //作业
                context.startActivity(new Intent(context, HWHomeActivity.class));
                break;

            case APP_ACCESSCONTROL: //门禁
                context.startActivity(new Intent(context, SignPatrolListActivity.class));
                break;

            case APP_LOCATION_ATT: //定位考勤
                context.startActivity(new Intent(context, ClockActivity.class));
                break;

            case APP_FK_APPLY: //访客
                context.startActivity(new Intent(context, ACHomeActivity.class));
                break;
            default :
                // Unknown ids are treated as features this build lacks, and the user is offered an
                // update.
                showUpdateDialog(context);
                break;
        }
    }

    // 我的学校
    public static void requestGetMySchool(Context context)
    {
        // Sends the my-school request with the current session token and SpEntity.class, paired
        // with a response object built with false. The reply is handled by GetMySchoolResponse,
        // not here.
        GetMySchoolRequest request = new GetMySchoolRequest(SpEntity.class, GlobalManager.getToken(context));
        GetMySchoolResponse response = new GetMySchoolResponse(false);

        HttpManager.startRequest(context, request, response);
    }
    /**
     * Reads the account's kindergarten field: 1 means kindergarten, while 0, any other value, or
     * no account at all means not. Every "_kid" drawable choice in this class goes through this
     * method, so changing it switches all of them at once.
     */
    public static boolean isKindergarten(Context context) //0：中小学用户  1：幼儿园用户
    {
        if (null == GlobalManager.getAccount(context))
        {
            return false;
        }
        // The account is fetched again for each comparison, so both tests see GlobalManager's
        // current account.
        if(0 == GlobalManager.getAccount(context).getKindergarten())
        {
            return false;
        }
        if(1 == GlobalManager.getAccount(context).getKindergarten())
        {
            return true;
        }
        return false;
    }
    public static void resultCodeInfo(Context context, String msg, boolean success)
    {
        Intent intent = new Intent(context, QrCodeResultActivity.class);
        // success selects RESULR_TYPE_SUCCESS and failure selects RESULR_TYPE_FAIL, while msg
        // travels unchanged as the "extra_entity" string extra.
        intent.putExtra("extra_result_type", !success ? QrCodeResultActivity.RESULR_TYPE_FAIL : QrCodeResultActivity.RESULR_TYPE_SUCCESS);
        intent.putExtra("extra_entity", msg);

        context.startActivity(intent);
    }

    /**
     * Shows the version_err message with a version_update button that starts a download of the
     * app. It is reached from startActivity for ids this build does not handle. Building and
     * showing an AlertDialog needs an Activity context, since the dialog window requires an
     * activity's window token.
     */
    private static void showUpdateDialog(final Context context)
    {
        final AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        // Back presses and outside taps cannot close it; only the two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.show();

        // The custom layout is set after show() because AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_dialog_default);

        TextView title = window.findViewById(R.id.tv_message);
        title.setText(R.string.version_err);

        Button update = window.findViewById(R.id.btn_confirm);
        update.setText(R.string.version_update);
        update.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The download address is read from ShareManager at click time, not when the
                // dialog opens. DownloadService receives it under the "url" extra, and the dialog
                // closes right after the service is started.
                String url = ShareManager.getDownloadAppUrl(context);

                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("url", url);
                context.startService(intent);

                dialog.dismiss();
            }
        });

        // Cancel only closes the dialog; no download is started and the requested app stays
        // closed.
        Button cancelBtn = window.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }
}
