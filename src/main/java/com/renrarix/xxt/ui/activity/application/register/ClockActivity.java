/*
 * Lets the user clock in or out against a configured attendance location. On start it fetches the
 * location settings; a successful reply sets the server clock, starts a one-second tick and chains
 * a request for today's existing records, whose reply rebuilds the clock panel. Location fixes go
 * to reverse geocoding, whose places fill a popup list and whose distance check sets in-range or
 * field mode. Tapping the clock button submits a record typed from the ticking server time and
 * today's record count; on success the record is appended and the panel is redrawn. The first
 * settings entry, today's records, serverTime, the chosen place, the latest fix and isField are
 * shared by all of these paths.
 */
package com.renrarix.xxt.ui.activity.application.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.register.AttendRecordEntity;
import com.renrarix.xxt.data.entity.register.AttendRecordListEntity;
import com.renrarix.xxt.http.request.register.GetAttendenceLocationSetRequest;
import com.renrarix.xxt.http.request.register.GetLocationRecordDayRequest;
import com.renrarix.xxt.http.request.register.SubmitLocationAttendenceRequest;
import com.renrarix.xxt.http.response.register.GetAttendenceLocationSetResponse;
import com.renrarix.xxt.http.response.register.GetLocationRecordDayResponse;
import com.renrarix.xxt.http.response.register.SubmitLocationAttendenceResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.ui.adapter.MapPoiAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.FormulaUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for both location fixes and reverse-geocode replies itself, so both callbacks share its
 * fields; HTTP replies arrive through broadcastHttp and handler ticks through handleMessage.
 */
public class ClockActivity extends BaseActivity implements TencentLocationListener, HttpResponseListener {
    /**
     * 刷新时间Handle Msg
     */
    public static final int REFRESH_TIME = 1;

    /**
     * 腾讯位置管理
     */
    private TencentLocationManager mLocationManager;

    /**
     * 腾讯地图搜索
     */
    private TencentSearch mTencentSearch;

    //签到按钮布局
    private View clockView;
    /**
     * 地址列表
     */
    private List<Geo2AddressResultObject.ReverseAddressResult.Poi> mPois = new ArrayList<>();

    /**
     * Feeds the popup's place list; it is given mPois again after every geocode reply.
     */
    private MapPoiAdapter mMapPoiAdapter;

    /**
     * Built once in initPopwindow; the revise link shows it, and the close button or picking a
     * place dismisses it.
     */
    private PopupWindow mPopupWindow;

    /**
     * 是否外勤
     */
    private boolean isField;

    /**
     * 是否提交打卡中
     */
    private boolean mSubmitting;

    /**
     * 服务器返回的时间
     */
    private String serverTime;

    /**
     * 进入界面时的服务器日期
     */
    private String enterClockDate;

    /**
     * 获取的考勤时间设置列表
     */
    private List<AttendRecordEntity> mGetAttends = new ArrayList<>();
    /**
     * 已打卡信息
     */
    private List<AttendRecordEntity> mGetAttendBrushs = new ArrayList<>();

    /**
     * The place that will be submitted. startLocation clears it and refreshView sets it only when
     * given a non-null place, so submission is refused while locating or after an error.
     */
    private Geo2AddressResultObject.ReverseAddressResult.Poi mSelectPoi;

    /**
     * Latest raw fix; onSuccess uses it for the distance check and submitLocationRequest sends its
     * coordinates and accuracy.
     */
    private TencentLocation mSelectPoiLocation;

    /**
     * One listener serves buttons in the activity layout, in the inflated clock button view and in
     * the popup, dispatched on view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_close:
                    mPopupWindow.dismiss();
                    break;
                case R.id.ll_clock:
                    submitLocationRequest();
                    break;
                case R.id.tv_again:
                    // Retry clears the chosen place and requests updates again, so the button
                    // returns to its locating state.
                    startLocation();
                    break;
                case R.id.tv_history:
                    Intent enterStatisticsIntent = new Intent(mBaseActivity, AttendStatisticsActivity.class);
                    startActivity(enterStatisticsIntent);
                    break;
                case R.id.tv_revise:
                    // The anchor only supplies a window token; Gravity.BOTTOM with zero offsets
                    // places the popup at the bottom of the window.
                    mPopupWindow.showAtLocation((View) findViewById(R.id.tv_history), Gravity.BOTTOM, 0, 0);
                    // Dims the window to 60% opacity; the popup's dismiss listener restores it to
                    // 1.
                    darkenBackground(0.6f);
                    break;
                case R.id.tv_brush_again:
                    TextView tvBrushAgain = findViewById(R.id.tv_brush_again);
                    LinearLayout ll_clock_all = findViewById(R.id.ll_clock_all);
                    // Reveals the button container that refreshClockView hides once two or more
                    // records exist.
                    tvBrushAgain.setVisibility(View.GONE);
                    ll_clock_all.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionManager.choseLocation(this);
        setContentView(R.layout.activity_clock);
        StatusBarUtil.setRootViewFitsSystemWindows(mBaseActivity, true);
        //初始化定位内容
        mLocationManager = TencentLocationManager.getInstance(this);
        //初始化地图搜索
        mTencentSearch = new TencentSearch(this);
        // Must run before startLocation, which reaches into clockView's children.
        initViews();
        // Built before any geocode reply can arrive, since onSuccess hands places to
        // mMapPoiAdapter.
        initPopwindow();
        //获取打卡列表
        getAttendenceLocationSet();
        startLocation();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so at first launch updates are requested both here and in
        // onCreate.
        startLocation();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Updates stop while paused and restart in onResume.
        stopLocation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    /**
     * clockView is inflated without a parent; refreshClockView later attaches it to one of three
     * containers depending on how many records exist today.
     */
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_brush_again).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_history).setOnClickListener(mOnClickListener);
        clockView = mLayoutInflater.inflate(R.layout.item_clock_button, null);
        clockView.findViewById(R.id.ll_clock).setOnClickListener(mOnClickListener);
        clockView.findViewById(R.id.tv_revise).setOnClickListener(mOnClickListener);
        clockView.findViewById(R.id.tv_again).setOnClickListener(mOnClickListener);
    }

    /**
     * Stores the list as mGetAttendBrushs, so later submissions count it, then picks one of three
     * panels: none shows the morning block with the button, one shows the afternoon block with
     * that record, two or more show a summary of the first and last records. Every time label
     * reads mGetAttends.get(0), so settings must be loaded first.
     */
    private void refreshClockView(List<AttendRecordEntity> attendRecordEntities) {
        mGetAttendBrushs = attendRecordEntities;
        findViewById(R.id.ll_view_all).setVisibility(View.GONE);
        findViewById(R.id.ll_view_am).setVisibility(View.GONE);
        findViewById(R.id.ll_view_pm).setVisibility(View.GONE);
        LinearLayout ll_clock_am = findViewById(R.id.ll_clock_am);
        LinearLayout ll_clock_pm = findViewById(R.id.ll_clock_pm);
        LinearLayout ll_clock_all = findViewById(R.id.ll_clock_all);
        // Clearing all three containers detaches clockView from whichever one held it; adding a
        // view that still has a parent throws IllegalStateException.
        ll_clock_am.removeAllViews();
        ll_clock_pm.removeAllViews();
        ll_clock_all.removeAllViews();
        TextView tv_am_work_time = findViewById(R.id.tv_am_work_time);
        TextView tv_am_close_time = findViewById(R.id.tv_am_close_time);
        TextView tv_pm_work_time = findViewById(R.id.tv_pm_work_time);
        TextView tv_pm_close_time = findViewById(R.id.tv_pm_close_time);
        TextView tv_all_work_time = findViewById(R.id.tv_all_work_time);
        TextView tv_all_close_time = findViewById(R.id.tv_all_close_time);
        // All six start and end labels show the first settings entry's times.
        tv_am_work_time.setText(getString(R.string.register_work_time, mGetAttends.get(0).getStartTime()));
        tv_am_close_time.setText(getString(R.string.register_close_time, mGetAttends.get(0).getEndTime()));
        tv_pm_work_time.setText(getString(R.string.register_work_time, mGetAttends.get(0).getStartTime()));
        tv_pm_close_time.setText(getString(R.string.register_close_time, mGetAttends.get(0).getEndTime()));
        tv_all_work_time.setText(getString(R.string.register_work_time, mGetAttends.get(0).getStartTime()));
        tv_all_close_time.setText(getString(R.string.register_close_time, mGetAttends.get(0).getEndTime()));
        // State names are looked up by attendType minus one, so type 1 maps to the first entry and
        // type 4 to the fourth.
        String[] stringBrushArray = getResources().getStringArray(R.array.register_brush_state_list);
        if (mGetAttendBrushs.size() == 0) {
            findViewById(R.id.ll_view_am).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_clock_am.addView(clockView, params);
        } else if (mGetAttendBrushs.size() == 1) {
            findViewById(R.id.ll_view_pm).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_clock_pm.addView(clockView, params);
            ((TextView) findViewById(R.id.tv_pm_work_brush)).setText(getString(R.string.register_brush_time, TimeUtil.getFormatTimeByTimeMillis(TimeUtil.getTimestampByTime(mGetAttendBrushs.get(0).getBrushTime(), "yyyy/MM/dd HH:mm:ss"), "HH:mm")));
            // outsideWork is parsed as an int; 0 hides the field tag, and any other value shows
            // it.
            findViewById(R.id.tv_pm_work_field).setVisibility(Integer.parseInt(mGetAttendBrushs.get(0).getOutsideWork()) == 0 ? View.GONE : View.VISIBLE);
            TextView tv_pm_work_state = findViewById(R.id.tv_pm_work_state);
            // Types above 4 have no array entry and show register_err instead.
            if (Integer.parseInt(mGetAttendBrushs.get(0).getAttendType()) > 4) {
                tv_pm_work_state.setText(getString(R.string.register_err));
            } else {
                tv_pm_work_state.setText(stringBrushArray[Integer.parseInt(mGetAttendBrushs.get(0).getAttendType()) - 1]);
            }
        } else if (mGetAttendBrushs.size() >= 2) {
            findViewById(R.id.ll_view_all).setVisibility(View.VISIBLE);
            // The button container starts hidden in this case; tapping tv_brush_again shows it.
            ll_clock_all.setVisibility(View.GONE);
            findViewById(R.id.tv_brush_again).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_clock_all.addView(clockView, params);
            ((TextView) findViewById(R.id.tv_all_work_brush)).setText(getString(R.string.register_brush_time, TimeUtil.getFormatTimeByTimeMillis(TimeUtil.getTimestampByTime(mGetAttendBrushs.get(0).getBrushTime(), "yyyy/MM/dd HH:mm:ss"), "HH:mm")));
            ((TextView) findViewById(R.id.tv_all_close_brush)).setText(getString(R.string.register_brush_time, TimeUtil.getFormatTimeByTimeMillis(TimeUtil.getTimestampByTime(mGetAttendBrushs.get(mGetAttendBrushs.size() - 1).getBrushTime(), "yyyy/MM/dd HH:mm:ss"), "HH:mm")));
            findViewById(R.id.tv_all_work_field).setVisibility(Integer.parseInt(mGetAttendBrushs.get(0).getOutsideWork()) == 0 ? View.GONE : View.VISIBLE);
            findViewById(R.id.tv_all_close_field).setVisibility(Integer.parseInt(mGetAttendBrushs.get(mGetAttendBrushs.size() - 1).getOutsideWork()) == 0 ? View.GONE : View.VISIBLE);
            TextView tv_all_work_state = findViewById(R.id.tv_all_work_state);
            if (Integer.parseInt(mGetAttendBrushs.get(0).getAttendType()) > 4) {
                tv_all_work_state.setText(getString(R.string.register_err));
            } else {
                tv_all_work_state.setText(stringBrushArray[Integer.parseInt(mGetAttendBrushs.get(0).getAttendType()) - 1]);
            }
            TextView tv_all_close_state = findViewById(R.id.tv_all_close_state);
            // Type 8 is tested separately from the other types above 4: e.g. 8 shows
            // register_late_early_err, 6 shows register_err, and 2 shows array entry 1.
            if (Integer.parseInt(mGetAttendBrushs.get(mGetAttendBrushs.size() - 1).getAttendType()) > 4 && Integer.parseInt(mGetAttendBrushs.get(mGetAttendBrushs.size() - 1).getAttendType()) != 8) {
                tv_all_close_state.setText(getString(R.string.register_err));
            } else if (Integer.parseInt(mGetAttendBrushs.get(mGetAttendBrushs.size() - 1).getAttendType()) == 8) {
                tv_all_close_state.setText(getString(R.string.register_late_early_err));
            } else {
                tv_all_close_state.setText(stringBrushArray[Integer.parseInt(mGetAttendBrushs.get(mGetAttendBrushs.size() - 1).getAttendType()) - 1]);
            }
        }


    }

    /**
     * Ends the locating state and repaints the button for the current isField. In field mode,
     * selectable picks between the revise link (choose another place) and the retry link. A null
     * poi leaves mSelectPoi unchanged and shows add as plain text, which is how error messages
     * appear.
     */
    private void refreshView(boolean selectable, String add, Geo2AddressResultObject.ReverseAddressResult.Poi poi) {
        clockView.findViewById(R.id.pb).setVisibility(View.GONE);
        // Green background in field mode, blue in range.
        clockView.findViewById(R.id.ll_clock).setBackgroundResource(isField ? R.drawable.bg_circular_green : R.drawable.bg_circular_blue);
        clockView.findViewById(R.id.tv_add).setVisibility(View.VISIBLE);
        TextView tv_add = (clockView.findViewById(R.id.tv_add));
        TextView tv_title = (clockView.findViewById(R.id.tv_title));
        if (isField) {
            tv_title.setText(R.string.register_clocked_field);
            clockView.findViewById(R.id.tv_again).setVisibility(selectable ? View.GONE : View.VISIBLE);
            clockView.findViewById(R.id.tv_revise).setVisibility(selectable ? View.VISIBLE : View.GONE);
        } else {
            tv_title.setText(R.string.register_clocked);
            clockView.findViewById(R.id.tv_again).setVisibility(View.GONE);
            clockView.findViewById(R.id.tv_revise).setVisibility(View.GONE);
            tv_add.setText(R.string.register_not_field);
        }
        // In range, the label reads register_not_field whatever place is chosen; in field mode it
        // shows the place title through register_clocked_add.
        if (poi != null) {
            mSelectPoi = poi;
            if (isField) {
                tv_add.setText(getString(R.string.register_clocked_add, add));
            } else {
                tv_add.setText(R.string.register_not_field);
            }
        } else {
            // This overrides the register_not_field text set above, so error text shows in both
            // modes.
            tv_add.setText(add);
        }
    }

    private void initPopwindow() {
        View contentView = mLayoutInflater.inflate(R.layout.item_clock_add_listview, null);
        // The popup's height is a fixed dimension resource; its width matches the parent.
        int h = getResources().getDimensionPixelSize(R.dimen.size300);
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, h);
        mPopupWindow.setFocusable(true);
        // Any dismissal restores full window opacity, undoing darkenBackground(0.6f).
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        Button btn_close = contentView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(mOnClickListener);
        ListView lv = contentView.findViewById(R.id.lv);
        mMapPoiAdapter = new MapPoiAdapter(mBaseActivity);
        lv.setAdapter(mMapPoiAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps selectable true, so the revise link stays visible in field mode after
                // picking.
                refreshView(true, mPois.get(position).title, mPois.get(position));
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Non-cancelable confirm dialog whose only exit is its button. The content view is set after
     * show() so that AlertDialog's own layout, installed when it is first shown, does not replace
     * it.
     */
    private void showDialog(String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_dialog_confirm);

        TextView tv_message = (window.findViewById(R.id.tv_message));
        tv_message.setText(msg);

        Button btn_confirm = window.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same dialog, except confirming also finishes the activity; used for the clock-offset and
     * empty-settings cases.
     */
    private void showTimeOrDataErrDialog(String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_dialog_confirm);

        TextView tv_message = (window.findViewById(R.id.tv_message));
        tv_message.setText(msg);

        Button btn_confirm = window.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Same behaviour as showTimeOrDataErrDialog; used when the server date has moved past the date
     * seen on entry.
     */
    private void showDateErrDialog(String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_dialog_confirm);

        TextView tv_message = (window.findViewById(R.id.tv_message));
        tv_message.setText(msg);

        Button btn_confirm = window.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Puts the button into its locating state (spinner shown; address and links hidden) and clears
     * mSelectPoi, so nothing can be submitted until a geocode reply supplies a place.
     */
    private void startLocation() {
        mSelectPoi = null;
        clockView.findViewById(R.id.pb).setVisibility(View.VISIBLE);
        clockView.findViewById(R.id.tv_add).setVisibility(View.GONE);
        clockView.findViewById(R.id.tv_again).setVisibility(View.GONE);
        clockView.findViewById(R.id.tv_revise).setVisibility(View.GONE);

        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(4);
        // Asks for a fix every 30000 ms; each fix triggers a new reverse geocode.
        request.setInterval(30000L);
        int error = mLocationManager.requestLocationUpdates(request, this);
        // A non-zero return only shows a toast; the button stays in its locating state.
        if (error != 0) {
            NormalUtil.showToast(mBaseActivity, getString(R.string.register_update_error));
        }
    }

    private void stopLocation() {
        mLocationManager.removeUpdates(this);
    }

    /**
     * Sets the alpha of the whole activity window: 0.6 while the popup shows, 1 to restore.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().setAttributes(lp);
    }

    /**
     * 获取打卡设置
     */
    private void getAttendenceLocationSet() {
        // The loading view shown here is dismissed by the day-record response, or by a failed
        // settings response, so it covers both requests.
        showLoadingView();
        // broadcastHttp handles the reply and, on success, chains getLocationRecordDay.
        GetAttendenceLocationSetRequest request = new GetAttendenceLocationSetRequest(AttendRecordEntity.class, GlobalManager.getToken(mBaseActivity));
        GetAttendenceLocationSetResponse response = new GetAttendenceLocationSetResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 获取当日打卡信息
     */
    private void getLocationRecordDay(String signId) {
        // signId is the first settings entry's attendLocationId; the reply reaches
        // refreshClockView through broadcastHttp.
        GetLocationRecordDayRequest request = new GetLocationRecordDayRequest(AttendRecordListEntity.class, GlobalManager.getToken(mBaseActivity), signId);
        GetLocationRecordDayResponse response = new GetLocationRecordDayResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Builds and sends a record stamped with the ticking serverTime, not the device clock. It
     * refuses when serverTime's date differs from the date seen on entry, while a submission is
     * pending, or before a place is chosen.
     */
    private void submitLocationRequest() {
        if (!enterClockDate.equals(serverTime.split(" ")[0])) {
            showDateErrDialog(getString(R.string.register_date_err));
            return;
        }
        // The date check runs first, so a rolled-over day closes the screen even during a pending
        // submission.
        if (mSubmitting) return;
        if (mSelectPoi == null) {
            showDialog(getString(R.string.register_add_empty));
            return;
        }
        // mSubmitting and the loading view are both cleared in broadcastHttp once the reply
        // arrives.
        showLoadingView();
        mSubmitting = true;
        // serverTime uses dashes, but stored brush times use slashes; the converted form lets
        // refreshClockView parse the new record the same way as fetched ones.
        long serverTimestamp = TimeUtil.getTimestampByTime(serverTime, "yyyy-MM-dd HH:mm:ss");
        AttendRecordEntity attendRecord = new AttendRecordEntity();
        attendRecord.setBrushTime(TimeUtil.getFormatTimeByTimeMillis(serverTimestamp, "yyyy/MM/dd HH:mm:ss"));
        attendRecord.setOutsideWork(isField ? "1" : "0");
        long minute = 0;
        //上班时间
        long enterTimeStamp = TimeUtil.getTimestampByTime(mGetAttends.get(0).getStartTime(), "HH:mm");
        //下班时间
        long outTimeStamp = TimeUtil.getTimestampByTime(mGetAttends.get(0).getEndTime(), "HH:mm");
        //现在时间
        long nowTimeStamp = TimeUtil.getTimestampByTime(TimeUtil.getFormatTimeByTimeMillis(serverTimestamp, "HH:mm"), "HH:mm");
        // All three times are parsed from HH:mm alone, so they compare on one common day. E.g.
        // with start 09:00 and end 18:00: at 08:50 a first record is type 3; at 09:12 it is type 1
        // with minute 12; at 17:30 a later record is type 2 with minute -30.
        if (nowTimeStamp <= enterTimeStamp) {
            if (mGetAttendBrushs.size() == 0) {
                attendRecord.setAttendType("3");
            } else {
                attendRecord.setAttendType("2");
                minute = (nowTimeStamp - outTimeStamp) / (1000 * 60);
            }
        } else if (nowTimeStamp >= outTimeStamp) {
            if (mGetAttendBrushs.size() == 0) {
                attendRecord.setAttendType("1");
                minute = (nowTimeStamp - enterTimeStamp) / (1000 * 60);
            } else {
                // After the end time, a later record is type 4 unless any earlier record today is
                // type 2 or 8, in which case it becomes 8.
                attendRecord.setAttendType("4");
                for (AttendRecordEntity attendRecordEntity : mGetAttendBrushs
                ) {
                    if (Integer.parseInt(attendRecordEntity.getAttendType()) == 2 || Integer.parseInt(attendRecordEntity.getAttendType()) == 8) {
                        attendRecord.setAttendType("8");
                        break;
                    }
                }
            }
        } else {
            if (mGetAttendBrushs.size() == 0) {
                attendRecord.setAttendType("1");
                minute = (nowTimeStamp - enterTimeStamp) / (1000 * 60);
            } else {
                attendRecord.setAttendType("2");
                minute = (nowTimeStamp - outTimeStamp) / (1000 * 60);
            }
        }

        // Sends the server date and time, the chosen place's title, address and coordinates, the
        // fix's longitude, latitude and accuracy, an empty string, the first settings entry's
        // location id, the type, the field flag as 1 or 0, and minute.
        SubmitLocationAttendenceRequest request = new SubmitLocationAttendenceRequest(BaseEntity.class,
                GlobalManager.getToken(mBaseActivity),
                TimeUtil.getFormatTimeByTimeMillis(serverTimestamp, "yyyy-MM-dd"),
                TimeUtil.getFormatTimeByTimeMillis(serverTimestamp, "HH:mm:ss"),
                mSelectPoi.title, mSelectPoi.address, mSelectPoi.location.lng + "", mSelectPoi.location.lat + "",
                mSelectPoiLocation.getLongitude() + "", mSelectPoiLocation.getLatitude() + "", mSelectPoiLocation.getAccuracy() + "", "",
                mGetAttends.get(0).getAttendLocationId(), attendRecord.getAttendType(), isField ? 1 : 0, minute);
        // Carries the locally built record, so a success can be shown without reloading today's
        // records.
        SubmitLocationAttendenceResponse response = new SubmitLocationAttendenceResponse(attendRecord);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Routes each HTTP reply by its response class.
     */
    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof SubmitLocationAttendenceResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                SubmitLocationAttendenceResponse submitLocationAttendenceResponse = (SubmitLocationAttendenceResponse) response;
                BaseEntity basicInfoEntity = submitLocationAttendenceResponse.getBaseEntity();
                if (basicInfoEntity.getCode() == 0) {
                    // Shows the time part after the space in the brush time, e.g. 09:12:05.
                    showDialog(getString(R.string.register_success, submitLocationAttendenceResponse.getAttendRecord().getBrushTime().split(" ")[1]));
                    mGetAttendBrushs.add(submitLocationAttendenceResponse.getAttendRecord());
                    // Redrawing reattaches clockView to the panel that matches the new record
                    // count.
                    refreshClockView(mGetAttendBrushs);
                } else {
                    NormalUtil.showToast(mBaseActivity, basicInfoEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // These run on every outcome, so the button works again after a failure.
            dismissLoadingView();
            mSubmitting = false;
        } else if (response instanceof GetAttendenceLocationSetResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                AttendRecordEntity locationSet = (AttendRecordEntity) response.getBaseEntity();
                if (locationSet.getCode() == 0) {
                    // The first entry of this list drives every time label, the distance check and
                    // each submission.
                    mGetAttends = locationSet.getAttends();
                    // 服务器时间
                    serverTime = StringUtil.isEmpty(locationSet.getServerTime()) ? TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") : locationSet.getServerTime();
                    // 服务器日期
                    enterClockDate = StringUtil.isEmpty(serverTime) ? "" : serverTime.split(" ")[0];
                    //手机时间与服务器时间偏差大于三十分钟
                    if (Math.abs(System.currentTimeMillis() - TimeUtil.getTimestampByTime(serverTime, "yyyy-MM-dd HH:mm:ss")) > 30 * 60 * 1000) {
                        showTimeOrDataErrDialog(getString(R.string.register_server_time_err));
                    } else if (mGetAttends.size() == 0) {
                        showTimeOrDataErrDialog(getString(R.string.register_server_data_err));
                    } else {
                        // Removing pending ticks first keeps a single tick chain. The first tick
                        // shows serverTime unchanged because tv_time is still empty; later ticks
                        // add a second each.
                        mHandler.removeMessages(REFRESH_TIME);
                        mHandler.sendEmptyMessage(REFRESH_TIME);
                        getLocationRecordDay(mGetAttends.get(0).getAttendLocationId());
                    }

                } else {
                    NormalUtil.showToast(mBaseActivity, locationSet.getErrReason());
                    // The day-record request is not sent on this path, so the loading view is
                    // dismissed here.
                    dismissLoadingView();
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                dismissLoadingView();
            }

        } else if (response instanceof GetLocationRecordDayResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                AttendRecordListEntity locationRecordDayResponse = (AttendRecordListEntity) response.getBaseEntity();
                if (locationRecordDayResponse.getCode() == 0) {
                    refreshClockView(locationRecordDayResponse.getAttendRecordEntity());
                } else {
                    NormalUtil.showToast(mBaseActivity, locationRecordDayResponse.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // Dismisses the loading view opened in getAttendenceLocationSet, whatever the outcome.
            dismissLoadingView();
        }
    }

    /**
     * Advances serverTime by one second per tick, e.g. 08:59:59 becomes 09:00:00, and reschedules
     * itself 1000 ms later, giving submissions a clock based on the server.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case REFRESH_TIME: {
                mHandler.removeMessages(REFRESH_TIME);
                TextView tv_time = (clockView.findViewById(R.id.tv_time));
                //如果时间以刷新过，则系统时间累加一秒,
                if (!StringUtil.isEmpty(tv_time.getText().toString())) {
                    serverTime = TimeUtil.getFormatTimeByTimeMillis(TimeUtil.getTimestampByTime(serverTime, "yyyy-MM-dd HH:mm:ss") + 1000, "yyyy-MM-dd HH:mm:ss");
                }
                tv_time.setText(serverTime.split(" ")[1]);
                mHandler.sendEmptyMessageDelayed(REFRESH_TIME, 1000);
                break;
            }
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Fixes that arrive during a submission are ignored, so the place and fix being sent stay
        // unchanged.
        if (mSubmitting) return;
        if (error == 0) {
            // Coordinates are narrowed to float for the geocode parameters.
            float lat = (float) location.getLatitude();
            float lon = (float) location.getLongitude();
            Geo2AddressParam geo2AddressParam = new Geo2AddressParam().location(
                    new Location().lat(lat).lng(lon));
            // Asks for nearby places as well as the address, so the popup list can be filled.
            geo2AddressParam.get_poi(true);
            mTencentSearch.geo2address(geo2AddressParam, this);
            // Stored before the reply arrives; onSuccess reads it for the distance check.
            mSelectPoiLocation = location;
        } else if (error == 1) {
            // Errors repaint with selectable false, so field mode shows only the retry link, and
            // mSelectPoi stays null from startLocation.
            refreshView(false, getString(R.string.register_error_1), null);
        } else if (error == 2) {
            refreshView(false, getString(R.string.register_error_2), null);
        } else {
            refreshView(false, getString(R.string.register_error_3), null);
        }
    }

    @Override
    public void onStatusUpdate(String provider, int status, String desc) {
        // Only on Android 6.0 and later does a "wifi" provider reporting status 5 show a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (provider.equals("wifi") && status == 5) {
                NormalUtil.showToast(mBaseActivity, getString(R.string.register_wifi_error));
            }
        }
    }

    /**
     * Decides field or in-range mode before painting; with no settings loaded yet it restarts
     * locating.
     */
    @Override
    public void onSuccess(int statusCode, BaseObject baseObject) {
        if (mGetAttends.size() > 0) {

            double distance = FormulaUtil.getDistance(Double.parseDouble(mGetAttends.get(0).getLongitude()), Double.parseDouble(mGetAttends.get(0).getLatitude()), mSelectPoiLocation.getLongitude(), mSelectPoiLocation.getLatitude());
            // Both values are truncated to int before subtracting, e.g. distance 180.7 and
            // accuracy 40.2 give 140; with range 200 that is in range, while distance 260.0 gives
            // 220 and field mode.
            if (((int) distance - (int) mSelectPoiLocation.getAccuracy()) < Integer.parseInt(mGetAttends.get(0).getRange())) {
                isField = false;
            } else {
                isField = true;
            }
            Geo2AddressResultObject result = (Geo2AddressResultObject) baseObject;
            // mPois is cleared only when a result is present; otherwise the previous list is kept
            // and shown.
            if (result.result != null) {
                mPois.clear();
                for (Geo2AddressResultObject.ReverseAddressResult.Poi poi : result.result.pois
                ) {
                    mPois.add(poi);
                }

            }
            if (mPois.size() == 0) {
                refreshView(true, getString(R.string.register_add_unknow), null);
            } else {
                // The nearest listed place is chosen automatically, so the user can clock without
                // opening the popup.
                refreshView(true, mPois.get(0).title, mPois.get(0));
            }
            mMapPoiAdapter.setPois(mPois);
        } else {
            // Restarting clears the chosen place and waits for the next fix to retry.
            startLocation();
        }
    }

    @Override
    public void onFailure(int statusCode, String responseString, Throwable throwable) {
        // Geocode failure shows register_error_3 with selectable false, leaving no place chosen.
        refreshView(false, getString(R.string.register_error_3), null);
    }
}
