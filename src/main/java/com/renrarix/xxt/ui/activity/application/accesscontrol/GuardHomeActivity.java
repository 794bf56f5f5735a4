/*
 * Serves as the guard's home screen. On creation it requests startup permissions, builds the
 * header with avatar, name and school, and routes every button through one click listener that
 * opens other screens or starts a QR scan. It also starts MessageService if it is not already
 * running. Each onStart, and each link or print broadcast, calls openBluetoothPrint, which either
 * asks the user to enable Bluetooth or connects the shared static BluetoothService to the saved
 * printer. Scan and Bluetooth-enable results return through onActivityResult, and the user-info
 * reply returns through broadcastHttp.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.http.request.UserInfoRequest;
import com.renrarix.xxt.http.response.UserInfoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.service.BluetoothService;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.MoreActivity;
import com.renrarix.xxt.ui.activity.account.LoginActivity;
import com.renrarix.xxt.ui.activity.account.UserInfoActivity;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.io.BluetoothPrintUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.BluetoothPrintActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.ArrayList;
import java.util.List;

public class GuardHomeActivity extends BaseActivity
{
  /**
   * Assigned in startService during onCreate, which runs before onStart dereferences it in
   * openBluetoothPrint.
   */
  private         BluetoothAdapter mBluetoothAdapter = null;
  /**
   * Request code for the QR scan, matched in onActivityResult.
   */
  public          static final int REQUEST_CODE      = 1;
  /**
   * Request code for the system enable-Bluetooth prompt; onActivityResult lets it through even
   * when the result is not RESULT_OK, so a refusal can be reported.
   */
  public          static final int REQUEST_ENABLE_BT = 2;
  /**
   * Static, so one session is shared by every instance of this screen. It is created lazily in
   * openBluetoothPrint and stopped and cleared in onDestroy.
   */
  public          static BluetoothService mService;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    PermissionManager.choseInitializePermission(GuardHomeActivity.this);
    setContentView(R.layout.activity_guard_home);
    StatusBarUtil.setTopViewPandding(mBaseActivity);
    initViews();
    startService();
  }

  private void startService()
  {
    // The check uses MessageService's fully qualified class name as a string, so that string must
    // match the class if the class is renamed or moved.
    if(!AppInfoUtil.isServiceRunning(this, "com.renrarix.xxt.service.MessageService"))
    {
      startService(new Intent(this, MessageService.class));
    }
    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  }

  /**
   * Connects the shared service to the printer saved in ShareManager. It expects mService to be
   * non-null, which openBluetoothPrint ensures before calling it.
   */
  private void initBluetooth(){
    // An empty saved value means no printer is configured, so there is nothing to connect to.
    if (StringUtil.isEmpty(ShareManager.getBlueToothPrint(mBaseActivity, ""))) {
      return;
    }
    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // Discovery is cancelled before connecting, since Android recommends not connecting while
    // discovery is running.
    mBluetoothAdapter.cancelDiscovery();
    String link = ShareManager.getBlueToothPrint(mBaseActivity, "");
    // The saved value is split on ';' and its second field is used as the device address, so
    // "X;AA:BB:CC:DD:EE:FF" connects to AA:BB:CC:DD:EE:FF.
    String address = link.split(";")[1];
    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
    // A connection starts only when the service reports state 1 or STATE_NONE; in any other state
    // the existing session is left alone.
    if (mService.getState() == 1 ||
            mService.getState() == BluetoothService.STATE_NONE) {
      // Attempt to connect to the device
      mService.connect(device);
    }
  }

  /**
   * Shared by all the home buttons and the avatar; it picks the action by view id.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      Intent intent = null;
      switch(view.getId())
      {
        case R.id.btn_mail:
        {
          // 邮件收发
          intent = new Intent(mBaseActivity, ExpressListActivity.class);
          // The extra selects the guard variant of the express list.
          intent.putExtra("extra_express_type", ExpressListActivity.TYPE_EXPRESS_GUARD);
          startActivity(intent);
        }
        break;
        case R.id.btn_visitor:
        {
          // 访客预登记
          intent = new Intent(mBaseActivity, ACVisitorActivity.class);
          startActivity(intent);
        }
        break;
        case R.id.btn_student_in:
        {
          // 学生进校审批
          intent = new Intent(mBaseActivity, StudentInOrOutActivity.class);
          // The same activity handles both directions, and the extra picks entry here.
          intent.putExtra("extra_student_type", StudentInOrOutActivity.TYPE_STUDENT_IN);
          startActivity(intent);
        }
        break;
        case R.id.btn_student_out:
        {
          // 学生离校审批
          intent = new Intent(mBaseActivity, StudentInOrOutActivity.class);
          // The extra picks leaving here.
          intent.putExtra("extra_student_type", StudentInOrOutActivity.TYPE_STUDENT_OUT);
          startActivity(intent);
        }
        break;
        case R.id.btn_homepage:
        {
          // 首页
          intent = new Intent(mBaseActivity, GuardVisitorListActivity.class);
          startActivity(intent);
        }
        break;
        case R.id.btn_code:
        {
          // 二维码扫描
          if(PermissionManager.choseCameraCapture(mBaseActivity))
          {
            // The scanner is limited to QR codes, and its result arrives in onActivityResult under
            // REQUEST_CODE.
            ScanUtil.startScan(mBaseActivity, REQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
          }
        }
        break;
        case R.id.btn_inspect:
        {
          // 签到巡更记录
          intent = new Intent(mBaseActivity, SignPatrolListActivity.class);
          startActivity(intent);
        }
        break;
        case R.id.btn_setting:
        {
          // 更多
          intent = new Intent(mBaseActivity, MoreActivity.class);
          startActivity(intent);
        }
        break;
        case R.id.div_avatar:
        {
          // Only the request is sent here; the user-info screen opens later in broadcastHttp.
          requestUserInfo();
        }
        default:
          break;
      }
    }
  };

  private void initViews()
  {
    findViewById(R.id.btn_mail).setOnClickListener(mOnClickListener);
    findViewById(R.id.btn_visitor).setOnClickListener(mOnClickListener);
    findViewById(R.id.btn_student_in).setOnClickListener(mOnClickListener);
    findViewById(R.id.btn_student_out).setOnClickListener(mOnClickListener);
    findViewById(R.id.btn_homepage).setOnClickListener(mOnClickListener);
    findViewById(R.id.btn_code).setOnClickListener(mOnClickListener);
    findViewById(R.id.btn_inspect).setOnClickListener(mOnClickListener);
    findViewById(R.id.btn_setting).setOnClickListener(mOnClickListener);

    DynamicImageView divAvatar = findViewById(R.id.div_avatar);
    divAvatar.setOnClickListener(mOnClickListener);
    // The default avatar is set as the background, which stays behind the circular image requested
    // next.
    divAvatar.setBackgroundResource(XxtUtil.getDefaultAvatarResid(mBaseActivity, GlobalManager.getSN(mBaseActivity)));
    String url = XxtUtil.getAvatarUrl(mBaseActivity, GlobalManager.getSN(mBaseActivity), true);
    addBroadcastView(divAvatar);
    divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
    divAvatar.requestImage(url);

    TextView tvName = findViewById(R.id.tv_name);
    tvName.setText(GlobalManager.getRealName(mBaseActivity));

    TextView tvSchool = findViewById(R.id.tv_school);
    tvSchool.setText(GlobalManager.getAccount(mBaseActivity).getSchoolName());

    // The prompt appears at most once, because the first-run flag is cleared right after it is
    // shown, whatever the user picks.
    if(ShareManager.isBlueToothFirst(mBaseActivity) && StringUtil.isEmpty(ShareManager.getBlueToothPrint(mBaseActivity, ""))){
      showPromptDialog();
      ShareManager.setBlueToothFirst(mBaseActivity, false);
    }

  }

  /**
   * Shows the loading view, which broadcastHttp dismisses. The request type 1 given to the
   * response is what broadcastHttp matches on.
   */
  private void requestUserInfo()
  {
    showLoadingView();
    UserInfoRequest request = new UserInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity));
    UserInfoResponse response = new UserInfoResponse(1);
    HttpManager.startRequest(mBaseActivity, request, response);
  }

  /**
   * Runs from onStart, from the link and print broadcasts, and again after the user enables
   * Bluetooth.
   */
  private void openBluetoothPrint(){
    // If BT is not on, request that it be enabled.
    if (!mBluetoothAdapter.isEnabled()) {
      Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      // On success, onActivityResult calls this method again to finish the setup.
      startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
      // Otherwise, setup the session
    } else {
      // The service is created once and reused until onDestroy clears it.
      if (mService == null) {
        mService = new BluetoothService(this, mHandler);
      }
      initBluetooth();
    }
  }
  @Override
  public void onStart() {
    super.onStart();
    openBluetoothPrint();
  }
  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    // Stopping and clearing the static session lets the next openBluetoothPrint build a new one
    // bound to the new screen.
    if(mService != null){
      mService.stop();
      mService = null;
    }
  }

  @Override
  protected void broadcastLogout(){
    Intent intent = new Intent(mBaseActivity, LoginActivity.class);
    startActivity(intent);
    // Finishing keeps the back button from returning to this screen after logout.
    finish();
  }

  @Override
  protected void broadcastBluetoothLink(){
    openBluetoothPrint();
  }

  /**
   * Makes sure a connection is attempted, then splits the message on ';' into separate lines, so
   * "A;B;C" becomes three entries sent to the printer through mService.
   */
  @Override
  protected void broadcastBluetoothPrint(String message){
    openBluetoothPrint();
    List<String>  splitStr = new ArrayList<>();
    String[] strs=message.split(";");
    for(int i=0;i<strs.length;i++){
      splitStr.add(strs[i]);
    }
    BluetoothPrintUtil.sendBlueMessage(mBaseActivity, splitStr, mService);
  }
  private void showPromptDialog(){
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
      @Override
      /**
       * 打印设置
       */
      public void onClick(DialogInterface dialog, int which)
      {
        Intent intent = new Intent(mBaseActivity, BluetoothPrintActivity.class);
        startActivity(intent);
      }
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(GuardHomeActivity.this);
    builder.setTitle(R.string.msg_alert_title);
    builder.setMessage(R.string.bluetooth_empty);
    builder.setNegativeButton(R.string.cancel, null);
    builder.setPositiveButton(R.string.confirm, listener);
    builder.create().show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Any result other than RESULT_OK returns here, except for the Bluetooth-enable request.
    if(resultCode != Activity.RESULT_OK && requestCode != REQUEST_ENABLE_BT)
    {
      return;
    }
    switch(requestCode)
    {
      case REQUEST_CODE:
      {
        // The scan kit returns an HmsScan under the "SCAN_RESULT" key.
        HmsScan hmsScan = (HmsScan) data.getParcelableExtra("SCAN_RESULT");
        String code = hmsScan.originalValue;
        // A valid code contains "002;" and its second ';'-separated field parses as a long, so
        // "002;15" opens the reserve detail for id 15. A missing or non-numeric second field falls
        // into the catch and shows the same error as a code without the marker.
        if (!StringUtil.isEmpty(code) && code.contains("002;")) {
          long id;
          try {
            id = Long.parseLong(code.split(";")[1]);
          } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.qrcode_err), false);
            // The break leaves the switch from inside the catch, so no detail screen is opened.
            break;
          }
          Intent intent = new Intent(mBaseActivity, GuardReserveDetailActivity.class);
          intent.putExtra("extra_entity", id);
          startActivity(intent);
        } else {
          XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.qrcode_err), false);
        }
      }
      break;
      case REQUEST_ENABLE_BT:
        // If the user agreed, the connection setup is retried; a refusal only shows a toast.
        if(resultCode == Activity.RESULT_OK) {
          NormalUtil.showToast(mBaseActivity, R.string.bluetooth_open);
          openBluetoothPrint();
        } else {
          NormalUtil.showToast(mBaseActivity, R.string.bluetooth_un_open);
        }
    }
  }

  @Override
  protected void broadcastHttp(HttpResponse response)
  {
    // Only user-info replies of request type 1, sent by requestUserInfo, are handled here.
    if(response instanceof UserInfoResponse)
    {
      UserInfoResponse r = (UserInfoResponse)response;
      int type = r.getRequestType();
      switch(type)
      {
        case 1:
        {
          AsyncTask.TaskError error = response.getTaskError();
          if(error == AsyncTask.TaskError.NONE)
          {
            PersonEntity person = (PersonEntity)response.getBaseEntity();
            // A code of 0 means success and opens the user-info screen; any other code shows the
            // server's error reason.
            if(person.getCode() == 0)
            {
              Intent intent = new Intent(mBaseActivity, UserInfoActivity.class);
              intent.putExtra("extra_person", person);
              startActivity(intent);
            }
            else
            {
              NormalUtil.showToast(mBaseActivity, person.getErrReason());
            }
          }
          else
          {
            NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
          }
          // The loading view is dismissed on both success and failure.
          dismissLoadingView();
        }
        break;
      }
    }
  }
}
