/*
 * Shows an address book with up to three tabbed lists (department or teacher, class, personal),
 * each backed by a list held in GlobalManager under the tab's index, plus a keyword search whose
 * results are held under TYPE_SEARCH_USER. Switching tabs, pulling to refresh, tapping a group or
 * changing personal entries starts an HttpManager request. broadcastHttp receives each reply and
 * routes it by response class to dowithABHttp, dowithABItemHttp or an inline branch, which store
 * the data in GlobalManager and redraw the adapters. The mode read from extra_type decides which
 * buttons and tabs show, and whether picked people are sent as a message or returned to the
 * caller. Check states live in GlobalManager, are gathered into a SendEntity, and are cleared when
 * the activity is destroyed.
 */
package com.renrarix.xxt.ui.activity.addressbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ABGroupEntity;
import com.renrarix.xxt.data.entity.ABGroupListEntity;
import com.renrarix.xxt.data.entity.ACABGroupListEntity;
import com.renrarix.xxt.data.entity.ACPersonListEntity;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.PersonListEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.http.request.ABClassItemsRequest;
import com.renrarix.xxt.http.request.ABClassRequest;
import com.renrarix.xxt.http.request.ABDepartmentItemsRequest;
import com.renrarix.xxt.http.request.ABDepartmentRequest;
import com.renrarix.xxt.http.request.ABPersonalRequest;
import com.renrarix.xxt.http.request.GetClassTeacherTelBookRequest;
import com.renrarix.xxt.http.request.GetMyClassmatesRequest;
import com.renrarix.xxt.http.request.GetPersonInfoRequest;
import com.renrarix.xxt.http.request.PersonDetailInfoRequest;
import com.renrarix.xxt.http.request.SearchClassStudentRequest;
import com.renrarix.xxt.http.request.SearchDeptTeacherRequest;
import com.renrarix.xxt.http.response.ABClassItemsResponse;
import com.renrarix.xxt.http.response.ABClassResponse;
import com.renrarix.xxt.http.response.ABDepartmentItemsResponse;
import com.renrarix.xxt.http.response.ABDepartmentResponse;
import com.renrarix.xxt.http.response.ABPersonalResponse;
import com.renrarix.xxt.http.response.AddPersonResponse;
import com.renrarix.xxt.http.response.ChangePersonResponse;
import com.renrarix.xxt.http.response.DeletePersonResponse;
import com.renrarix.xxt.http.response.GetClassTeacherTelBookResponse;
import com.renrarix.xxt.http.response.GetMyClassmatesResponse;
import com.renrarix.xxt.http.response.GetPersonInfoResponse;
import com.renrarix.xxt.http.response.PersonDetailInfoResponse;
import com.renrarix.xxt.http.response.SearchClassStudentResponse;
import com.renrarix.xxt.http.response.SearchDeptTeacherResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.ui.adapter.ABGroupAdapter;
import com.renrarix.xxt.ui.adapter.ABPersonalAdapter;
import com.renrarix.xxt.ui.adapter.OnAbListener;
import com.renrarix.xxt.ui.adapter.SearchPersonAdapter;
import com.renrarix.xxt.ui.widget.PullToRefreshBaseView;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.FastSearchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：通讯录界面<br>
 */
public class AddressBookActivity extends BaseActivity {

    /**
     * 扩展字段，保存界面类型
     */
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * Intent extra key for an image URL; when the caller supplies one, sending a message forwards
     * it and the screen closes instead of waiting for a result.
     */
    public static String SHARE_IMAGE_URL = "share_image_url";

    /**
     * 普通查看模式
     */
    public static final int TYPE_NORMAL = 0;
    /**
     * 选择用户模式，可多选
     */
    public static final int TYPE_SELECT_USER = 1;

    /**
     * Used both as a screen mode and as the index of the personal tab, of its entry in
     * mAddressBookItemList and of its GlobalManager cache.
     */
    public static final int TYPE_PERSON = 2;

    /**
     * Screen mode that opens on the class tab with the tab bar hidden; also the GlobalManager key
     * under which search results and their check states are stored.
     */
    public static final int TYPE_SEARCH_USER = 3;

    /**
     * Shares the value 2 with TYPE_PERSON, so any comparison against one also matches the other.
     */
    public static final int TYPE_AC_SELECT_TEACHER = 2;

    /**
     * Shares the value 3 with TYPE_SEARCH_USER, so any comparison against one also matches the
     * other.
     */
    public static final int TYPE_AC_SELECT_STUDENT = 3;

    /**
     * 添加人员：从系统通讯录选择
     */
    private static final int TYPE_ANDROID_CONTACTS = 0;
    /**
     * 添加人员：手动填写
     */
    private static final int TYPE_MYSELF = 1;

    /**
     * 打开发送消息界面
     */
    private static final int REQUEST_SEND_MESSAGE = 1;
    /**
     * 添加人员时选择系统通讯录联系人
     */
    private static final int REQUEST_ANDROID_CONTACTS = 2;

    /**
     * 隐藏快速索引提示
     */
    public static final int MSG_FSV_PROMPT_INVISIABLE = 2;

    /**
     * 通讯录标签类型
     */
    public static final int TYPE_DEPARTMENT = 0;
    /**
     * Tab indices double as child positions in rl_content, positions in mAddressBookItemList and
     * GlobalManager cache keys, with TYPE_PERSON as the third.
     */
    public static final int TYPE_CLASS = 1;
    /**
     * 界面类型
     */
    private int mType;

    /**
     * Stays empty unless the caller passed SHARE_IMAGE_URL; a non-empty value changes how
     * sendMessage and onBackPressed end the screen.
     */
    private String shareImageUrl = "";

    /**
     * Per-tab bundle of views built once in initViews; its position in mAddressBookItemList is the
     * tab index.
     */
    public class AddressBookItem {
        /**
         * 空视图
         */
        private View empty;
        /**
         * ListView中底部，实现查看所有和取消所有
         */
        private View foot;
        /**
         * 可刷新ListView
         */
        private PullToRefreshListView ptrl;
        /**
         * 实际列表
         */
        private ListView lv;
        /**
         * 附加到lv中的适配器
         */
        private BaseAdapter adapter;
    }

    /**
     * Filled in rl_content child order, so get(TYPE_DEPARTMENT), get(TYPE_CLASS) and
     * get(TYPE_PERSON) reach the matching panes.
     */
    private List<AddressBookItem> mAddressBookItemList = new ArrayList<AddressBookItem>();
    /**
     * Backs the search result list; its data is replaced each time a search succeeds.
     */
    private SearchPersonAdapter mSearchPersonAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initDatas must run before initViews, because the views take their visibility and adapter
        // modes from mType.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressbook);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initDatas();
        initViews();
    }

    /**
     * 初始化页面数据
     */
    private void initDatas() {
        shareImageUrl = getIntent().getStringExtra(SHARE_IMAGE_URL);
        if (!StringUtil.isEmpty(shareImageUrl)) {
            NormalUtil.showToast(this, shareImageUrl + "GZHomeActivity");
        }

        // A missing extra falls back to TYPE_NORMAL, the plain browsing mode.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_NORMAL);
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        findViewById(R.id.btn_add).setOnClickListener(mOnClickListener);

        View backView = findViewById(R.id.btn_back);
        // Back shows only in the select, person and search modes; in normal mode the screen acts
        // as a top-level page.
        backView.setVisibility(mType == TYPE_SELECT_USER || mType == TYPE_PERSON || mType== TYPE_SEARCH_USER ? View.VISIBLE : View.INVISIBLE);
        backView.setOnClickListener(mOnClickListener);

        View completeView = findViewById(R.id.btn_complete);
        // The complete button, which returns the checked people, exists only in multi-select mode.
        completeView.setVisibility(mType == TYPE_SELECT_USER ? View.VISIBLE : View.INVISIBLE);
        completeView.setOnClickListener(mOnClickListener);

        findViewById(R.id.btn_search).setOnClickListener(mOnClickListener);
        findViewById(R.id.ib_search_clear).setOnClickListener(mOnClickListener);

        View sendView = findViewById(R.id.btn_send_message);
        sendView.setOnClickListener(mOnClickListener);
        // Group messaging is offered only to teacher accounts in normal mode; the selection modes
        // return people instead of sending to them.
        if (!XxtUtil.isTeacherAccount(mBaseActivity) || mType == TYPE_SELECT_USER||mType == TYPE_PERSON|| mType==TYPE_SEARCH_USER) {
            sendView.setVisibility(View.INVISIBLE);
        }
        EditText searchView = findViewById(R.id.et_search);
        searchView.addTextChangedListener(mTextWatcher);

        FastSearchView fsv = findViewById(R.id.fsv);
        // The letter index jumps within the personal list only, see mOnLetterChangedListener.
        fsv.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.INVISIBLE);
        fsv.setOnLetterChangedListener(mOnLetterChangedListener);

        ListView lv = findViewById(R.id.lv);
        mSearchPersonAdapter = new SearchPersonAdapter(mBaseActivity);
        // Passes mType as the listener's type, unlike the tab lists below, which pass their tab
        // index.
        mSearchPersonAdapter.setOnAbListener(new MyOnAbListener(mType));
        lv.setAdapter(mSearchPersonAdapter);

        ViewGroup contentLayout = findViewById(R.id.rl_content);
        int count = contentLayout.getChildCount();
        // Each child of rl_content is one tab pane whose first child is the empty-state view and
        // whose second is the pull-to-refresh list; the loop index becomes the tab index for every
        // listener built here.
        for (int i = 0; i < count; i++) {
            ViewGroup abItemLayout = (ViewGroup) contentLayout.getChildAt(i);
            AddressBookItem item = new AddressBookItem();
            item.empty = abItemLayout.getChildAt(0);
            item.ptrl = (PullToRefreshListView) abItemLayout.getChildAt(1);
            item.ptrl.setOnRefreshListener(new MyOnRefreshListener(i));
            item.lv = item.ptrl.getRefreshableView();

            item.foot = mLayoutInflater.inflate(R.layout.item_ab_foot, null);
            item.foot.findViewById(R.id.btn_checkall).setOnClickListener(new MyOnClickListener(i));

            // Non-teacher accounts get flat person lists on every tab; teachers get group lists on
            // every tab except the personal one, which lists people.
            if (!XxtUtil.isTeacherAccount(mBaseActivity) || i == TYPE_PERSON) {
                item.lv.addFooterView(item.foot);
                ABPersonalAdapter adapter = new ABPersonalAdapter(mBaseActivity);
                item.adapter = adapter;
                // The raw List cast lets the wildcard list from GlobalManager be handed to an
                // adapter that expects a concrete element type.
                adapter.setPersons((List) GlobalManager.getABEntity(i), mType);
                adapter.setOnAbListener(new MyOnAbListener(i));
            } else {
                item.lv.addFooterView(item.foot);
                ABGroupAdapter adapter = new ABGroupAdapter(mBaseActivity);
                item.adapter = adapter;
                adapter.setGroups((List) GlobalManager.getABEntity(i), mType);
                adapter.setOnAbListener(new MyOnAbListener(i));
            }
            // The footer is attached before setAdapter so the ListView wraps the adapter with
            // header/footer support, which older Android releases need before addFooterView can be
            // used later; removing it right after leaves the list footer-less until enough rows
            // load.
            item.lv.setAdapter(item.adapter);
            item.lv.removeFooterView(item.foot);
            mAddressBookItemList.add(item);
        }

        // The listener is registered after the panes exist and before a tab is checked, because
        // setChecked below fires it and it reads mAddressBookItemList.
        RadioGroup rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // In person and search modes the tab bar is hidden, leaving whichever tab is checked
        // below.
        rg.setVisibility(mType == TYPE_PERSON||mType==TYPE_SEARCH_USER ? View.INVISIBLE : View.VISIBLE);

        RadioButton personTab = findViewById(R.id.rb_personal);
        // Shown only when the stored personal-add flag is true (default false) and the account is
        // a teacher.
        personTab.setVisibility(!ShareManager.isShowPersonalAdd(mBaseActivity, false) ||
                !XxtUtil.isTeacherAccount(mBaseActivity) ? View.GONE : View.VISIBLE);

        RadioButton departmentTab = findViewById(R.id.rb_department);
        if (!XxtUtil.isTeacherAccount(mBaseActivity)) {
            // Non-teacher accounts see the first tab labelled with the teacher string, matching
            // the teacher phone book loaded for them.
            departmentTab.setText(R.string.addressbook_teacher);
        }

        // Checking a button fires mOnCheckedChangeListener, which shows that pane and loads its
        // data; search mode opens on the class tab, the other modes on the first tab.
        if (mType == TYPE_SEARCH_USER) {
            ((RadioButton) findViewById(R.id.rb_class)).setChecked(true);
        } else {
            departmentTab.setChecked(true);
        }
    }

    /**
     * 全选或取消全选指定标签下的数据
     */
    private void checkAll(int item, boolean isCheckAll) {
        // item is a tab index; the footer label is set first, then GlobalManager's check flags for
        // that tab, then the redraw so the rows reflect the new flags.
        AddressBookItem addressBookItem = mAddressBookItemList.get(item);
        refreshCheckAllView(item, isCheckAll);
        GlobalManager.checkAll(item, isCheckAll);
        addressBookItem.adapter.notifyDataSetChanged();
    }

    /**
     * 刷新全选按钮
     */
    private void refreshCheckAllView(int item, boolean isCheckAll) {
        // The button's selected state mirrors isCheckAll so MyOnClickListener can toggle from it;
        // true shows the cancel-all label.
        AddressBookItem addressBookItem = mAddressBookItemList.get(item);
        TextView checkAllButton = addressBookItem.foot.findViewById(R.id.btn_checkall);
        checkAllButton.setText(isCheckAll ? R.string.cancelall : R.string.checkall);
        checkAllButton.setSelected(isCheckAll);
    }

    /**
     * 点击部门标签后，请求网络数据
     */
    private void requestABDepartment(boolean forceRequest) {
        // No request is sent when cached groups can be reused.
        if (beforeLoadAB(TYPE_DEPARTMENT, forceRequest)) {
            ABDepartmentRequest request = null;
            // Guard accounts get the reply parsed as ACABGroupListEntity; dowithABSuccess makes
            // the same guard check before casting, so the two must stay in step.
            if (XxtUtil.isGuardAccount(mBaseActivity)) {
                request = new ABDepartmentRequest(ACABGroupListEntity.class, GlobalManager.getToken(mBaseActivity));
            } else {
                request = new ABDepartmentRequest(ABGroupListEntity.class, GlobalManager.getToken(mBaseActivity));
            }
            ABDepartmentResponse response = new ABDepartmentResponse();
            HttpManager.startRequest(mBaseActivity, request, response);
        }
    }

    /**
     * 已有缓存数据且不强制刷新时直接刷新列表并返回false，否则进入刷新状态并返回true
     */
    private boolean beforeLoadAB(int item, boolean forceRequest) {
        // Worked case: with forceRequest false, a cached list of 3 groups, a teacher and normal
        // mode, the footer is re-added, all checks reset, the adapter redrawn and false returned,
        // so no request goes out. With forceRequest true, or a null or empty list, the pane shows
        // its refreshing header and true tells the caller to send a request; dowithABHttp ends the
        // refresh.
        AddressBookItem addressBookItem = mAddressBookItemList.get(item);
        List<? extends BaseEntity> innerList = GlobalManager.getABEntity(item);
        if (forceRequest || innerList == null || innerList.size() <= 0) {
            addressBookItem.ptrl.setRefreshingInternal(true);
            return true;
        } else {
            if (innerList.size() > 1 && (XxtUtil.isTeacherAccount(mBaseActivity))) {
                if (!(mType == TYPE_PERSON||mType==TYPE_SEARCH_USER)) {
                    // Removing before adding keeps at most one copy of the footer, since this
                    // branch runs on every switch back to the tab.
                    addressBookItem.lv.removeFooterView(addressBookItem.foot);
                    addressBookItem.lv.addFooterView(addressBookItem.foot);
                }
            }
            // Cached data shown again in normal mode starts with nothing checked, for example
            // after returning from sending a message.
            if (mType == TYPE_NORMAL && XxtUtil.isTeacherAccount(mBaseActivity)) {
                checkAll(item, false);
            }
            addressBookItem.adapter.notifyDataSetChanged();
        }
        return false;
    }

    /**
     * 点击部门的item后，请求该部门下人员数据
     */
    private void requestABDepartmentItems(String sn) {
        // The loading view is dismissed in dowithABItemHttp once the reply arrives.
        showLoadingView();
        ABDepartmentItemsRequest request = new ABDepartmentItemsRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), sn, -1);
        // The response object keeps the group SN so the members can be filed under the right group
        // when the reply returns.
        ABDepartmentItemsResponse response = new ABDepartmentItemsResponse(sn);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void requestABClass(boolean forceRequest) {
        // Same caching and guard-account rules as requestABDepartment, applied to the class tab.
        if (beforeLoadAB(TYPE_CLASS, forceRequest)) {
            ABClassRequest request = null;
            if (XxtUtil.isGuardAccount(mBaseActivity)) {
                request = new ABClassRequest(ACABGroupListEntity.class, GlobalManager.getToken(mBaseActivity), "5");
            } else {
                request = new ABClassRequest(ABGroupListEntity.class, GlobalManager.getToken(mBaseActivity), "5");
            }
            ABClassResponse response = new ABClassResponse();
            HttpManager.startRequest(mBaseActivity, request, response);
        }
    }

    /**
     * Class counterpart of requestABDepartmentItems; the reply reaches dowithABItemHttp with
     * TYPE_CLASS.
     */
    private void requestABClassItems(String sn) {
        showLoadingView();
        ABClassItemsRequest request = new ABClassItemsRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), sn, -1);
        ABClassItemsResponse response = new ABClassItemsResponse(sn);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Teacher-only personal list; broadcastHttp also forces it after each successful add, change
     * or delete reply.
     */
    private void requestABPersonal(boolean forceRequest) {
        if (beforeLoadAB(TYPE_PERSON, forceRequest)) {
            ABPersonalRequest request = new ABPersonalRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1);
            ABPersonalResponse response = new ABPersonalResponse();
            HttpManager.startRequest(mBaseActivity, request, response);
        }
    }

    /**
     * Non-teacher version of the first tab: its reply is routed to TYPE_DEPARTMENT just like
     * ABDepartmentResponse, but is parsed as a person list.
     */
    private void requestGetClassTeacherTelBook(boolean forceRequest) {
        if (beforeLoadAB(TYPE_DEPARTMENT, forceRequest)) {
            GetClassTeacherTelBookRequest request = new GetClassTeacherTelBookRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1);
            GetClassTeacherTelBookResponse response = new GetClassTeacherTelBookResponse();
            HttpManager.startRequest(mBaseActivity, request, response);
        }
    }

    /**
     * Non-teacher version of the class tab, routed to TYPE_CLASS.
     */
    private void requestGetMyClassmates(boolean forceRequest) {
        if (beforeLoadAB(TYPE_CLASS, forceRequest)) {
            GetMyClassmatesRequest request = new GetMyClassmatesRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1);
            GetMyClassmatesResponse response = new GetMyClassmatesResponse();
            HttpManager.startRequest(mBaseActivity, request, response);
        }
    }

    /**
     * The reply is handled in broadcastHttp, which opens StudentInfoActivity unless the activity
     * is paused.
     */
    private void requestPersonInfo(String personSn) {
        showLoadingView();
        GetPersonInfoRequest request = new GetPersonInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity), personSn);
        GetPersonInfoResponse response = new GetPersonInfoResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Requests by ID but hands the SN to the response, so PersonInfoActivity receives both the
     * details and the SN.
     */
    private void requestPersonDetailInfo(PersonEntity personEntity) {
        showLoadingView();
        PersonDetailInfoRequest request = new PersonDetailInfoRequest(PersonListEntity.class,
                GlobalManager.getToken(mBaseActivity), personEntity.getID());
        PersonDetailInfoResponse response = new PersonDetailInfoResponse(personEntity.getSN());
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void requestDeptTeacher(String keyWord) {
        // Builds a comma-terminated SN list of every cached department group, for example groups
        // with SNs A and B give "A,B,", so the search covers all of them.
        List<? extends BaseEntity> department = GlobalManager.getABEntity(TYPE_DEPARTMENT);
        String sn = "";
        for (BaseEntity obj : department) {
            sn += ((ABGroupEntity) obj).getSN() + ",";
        }
        SearchDeptTeacherRequest request = null;
        if (XxtUtil.isGuardAccount(mBaseActivity)) {
            request = new SearchDeptTeacherRequest(ACPersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1, sn, keyWord);
        } else {
            request = new SearchDeptTeacherRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1, sn, keyWord);
        }
        SearchDeptTeacherResponse response = new SearchDeptTeacherResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void requestClassStudent(String keyWord) {
        // Same SN joining as requestDeptTeacher, over the cached class groups (index 1 is
        // TYPE_CLASS).
        List<? extends BaseEntity> classEntityList = GlobalManager.getABEntity(1);
        String sn = "";
        for (BaseEntity obj : classEntityList) {
            sn += ((ABGroupEntity) obj).getSN() + ",";
        }
        SearchClassStudentRequest request = null;
        if (XxtUtil.isGuardAccount(mBaseActivity)) {
            request = new SearchClassStudentRequest(ACPersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1, sn, keyWord);
        } else {
            request = new SearchClassStudentRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1, sn, keyWord);
        }
        SearchClassStudentResponse response = new SearchClassStudentResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 点击（老师/家长）/班级后，网络结果回调
     */
    private void dowithABHttp(int type, HttpResponse response) {
        // type is the tab index; a transport error and a non-zero server code each end in a toast.
        AddressBookItem item = mAddressBookItemList.get(type);
        if (response.getTaskError() == AsyncTask.TaskError.NONE) {
            BaseEntity baseEntity = response.getBaseEntity();
            if (baseEntity.getCode() == 0) {
                dowithABSuccess(type, baseEntity);
            } else {
                NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
            }
        } else {
            NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
        }
        // Runs on every outcome, so the pull-to-refresh header started by beforeLoadAB stops even
        // after a failure.
        item.ptrl.onRefreshComplete();
    }

    private void dowithABSuccess(int type, BaseEntity baseEntity) {
        AddressBookItem item = mAddressBookItemList.get(type);
        // Personal tab: the cache and adapter data are replaced, then the footer and empty view
        // are set from the row count; one row gets no footer, two or more get it.
        if (type == TYPE_PERSON) {
            PersonListEntity personListEntity = (PersonListEntity) baseEntity;
            GlobalManager.setABEntity(type, personListEntity.getPersons());
            ((ABPersonalAdapter) item.adapter).setPersons(personListEntity.getPersons(), mType);
            // The footer is removed first so the add below never stacks a second copy.
            item.lv.removeFooterView(item.foot);
            if (personListEntity.getPersons().size() > 0) {
                if (XxtUtil.isTeacherAccount(mBaseActivity)) {
                    item.empty.setVisibility(View.INVISIBLE);
                    if (personListEntity.getPersons().size() > 1) {
                        item.lv.addFooterView(item.foot);
                    }
                    // Fresh data starts with nothing checked and the footer reading check-all.
                    checkAll(type, false);
                }

            } else {
                item.empty.setVisibility(View.VISIBLE);
            }
        } else {
            // Teacher accounts receive groups; the cast target follows the same guard check that
            // chose the entity class when the request was built.
            if (XxtUtil.isTeacherAccount(mBaseActivity)) {
                View searchView = findViewById(R.id.btn_search);
                item.lv.removeFooterView(item.foot);
                if (XxtUtil.isGuardAccount(mBaseActivity)) {
                    ACABGroupListEntity groupListEntity = (ACABGroupListEntity) baseEntity;
                    GlobalManager.setABEntity(type, groupListEntity.getABGroupEntity());
                    ((ABGroupAdapter) item.adapter).setGroups(groupListEntity.getABGroupEntity(), mType);
                    if (groupListEntity.getABGroupEntity().size() > 0) {
                        // The search button is enabled only while groups exist, because the search
                        // requests join their SNs.
                        searchView.setEnabled(true);
                        item.empty.setVisibility(View.INVISIBLE);
                        // The footer is shown only for two or more groups and never in the person
                        // or search modes.
                        if (groupListEntity.getABGroupEntity().size() > 1 && !(mType == TYPE_PERSON||mType==TYPE_SEARCH_USER)) {
                            item.lv.addFooterView(item.foot);
                        }
                        checkAll(type, false);
                    } else {
                        searchView.setEnabled(false);
                        item.empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    ABGroupListEntity groupListEntity = (ABGroupListEntity) baseEntity;
                    GlobalManager.setABEntity(type, groupListEntity.getABGroupEntity());
                    ((ABGroupAdapter) item.adapter).setGroups(groupListEntity.getABGroupEntity(), mType);
                    if (groupListEntity.getABGroupEntity().size() > 0) {
                        searchView.setEnabled(true);
                        item.empty.setVisibility(View.INVISIBLE);
                        if (groupListEntity.getABGroupEntity().size() > 1 && !(mType == TYPE_PERSON||mType==TYPE_SEARCH_USER)) {
                            item.lv.addFooterView(item.foot);
                        }
                        checkAll(type, false);
                    } else {
                        searchView.setEnabled(false);
                        item.empty.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Non-teacher accounts receive flat person lists on every tab, with no footer and
                // no check-all reset.
                PersonListEntity personListEntity = (PersonListEntity) baseEntity;
                GlobalManager.setABEntity(type, personListEntity.getPersons());
                ((ABPersonalAdapter) item.adapter).setPersons(personListEntity.getPersons(), mType);
                item.lv.removeFooterView(item.foot);
                if (personListEntity.getPersons().size() > 0) {
                    item.empty.setVisibility(View.INVISIBLE);
                } else {
                    item.empty.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 点击部门或班级子项后，网络结果回调
     */
    private void dowithABItemHttp(int type, HttpResponse response) {
        // Member lists for one group are cached by tab and group SN, then the tab's adapter is
        // redrawn to show them.
        AddressBookItem item = mAddressBookItemList.get(type);
        if (response.getTaskError() == AsyncTask.TaskError.NONE) {
            PersonListEntity personListEntity = (PersonListEntity) response.getBaseEntity();
            if (personListEntity.getCode() == 0) {
                if (type == TYPE_DEPARTMENT) {
                    // The downcast follows from the routing in broadcastHttp, which sends
                    // ABDepartmentItemsResponse here with TYPE_DEPARTMENT and ABClassItemsResponse
                    // with TYPE_CLASS.
                    ABDepartmentItemsResponse desp = (ABDepartmentItemsResponse) response;
                    GlobalManager.setGroupItems(type, desp.getSN(), personListEntity.getPersons());
                } else {
                    ABClassItemsResponse csp = (ABClassItemsResponse) response;
                    GlobalManager.setGroupItems(type, csp.getSN(), personListEntity.getPersons());
                }
                item.adapter.notifyDataSetChanged();
            } else {
                NormalUtil.showToast(mBaseActivity, personListEntity.getErrReason());
            }
        } else {
            NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
        }
        // Pairs with showLoadingView in requestABDepartmentItems and requestABClassItems.
        dismissLoadingView();
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        // Every request started here reports back through this method; the two first-tab response
        // types share one handler because both fill the same pane.
        if (response instanceof ABDepartmentResponse || response instanceof GetClassTeacherTelBookResponse) {  //如果response对象是ABDepartmentResponse类型或者GetClassTeacherTelBookResponse类型
            dowithABHttp(TYPE_DEPARTMENT, response);
        } else if (response instanceof ABClassResponse || response instanceof GetMyClassmatesResponse) {   //如果response对象是ABClassResponse类型或者GetMyClassmatesResponse类型
            dowithABHttp(TYPE_CLASS, response);
        } else if (response instanceof ABPersonalResponse) {   //如果response对象是ABPersonalResponse类型
            dowithABHttp(TYPE_PERSON, response);
        } else if (response instanceof ABDepartmentItemsResponse) {  //如果response对象是ABDepartmentItemsResponse类型
            dowithABItemHttp(TYPE_DEPARTMENT, response);
        } else if (response instanceof ABClassItemsResponse) {    //如果response对象是ABClassItemsResponse类型
            dowithABItemHttp(TYPE_CLASS, response);
        } else if (response instanceof PersonDetailInfoResponse) {  //如果response对象是PersonDetailInfoResponse类型
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                // Cast to PersonListEntity to match the class given to PersonDetailInfoRequest;
                // only the first person of the list is passed on.
                PersonListEntity personDetailInfoEntity = (PersonListEntity) response.getBaseEntity();
                if (personDetailInfoEntity.getCode() == 0) {
                    PersonDetailInfoResponse personDetailInfoResponse = (PersonDetailInfoResponse) response;
                    Intent intent = new Intent(mBaseActivity, PersonInfoActivity.class);
                    intent.putExtra("extra_person_info", (Serializable) personDetailInfoEntity.getPersons().get(0));
                    intent.putExtra("extra_person_sn", personDetailInfoResponse.getSN());
                    startActivity(intent);
                } else {
                    NormalUtil.showToast(mBaseActivity, personDetailInfoEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        } else if (response instanceof GetPersonInfoResponse) {   //如果response对象是GetPersonInfoResponse类型
            // While the activity is paused the reply is dropped after hiding the loading view, so
            // no screen opens while the user is away.
            if (mPause) {
                dismissLoadingView();
                return;
            }
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity studentInfoEntity = response.getBaseEntity();
                if (studentInfoEntity.getCode() == 0) {
                    Intent intent = new Intent(mBaseActivity, StudentInfoActivity.class);
                    intent.putExtra("extra_student_info", studentInfoEntity);
                    startActivity(intent);
                } else {
                    NormalUtil.showToast(mBaseActivity, studentInfoEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        } else if (response instanceof AddPersonResponse || response instanceof ChangePersonResponse ||
                response instanceof DeletePersonResponse) {    //如果response对象是AddPersonResponse类型或者ChangePersonResponse类型或者DeletePersonResponse类型
            // Only successful changes trigger a forced reload of the personal tab.
            if (response.getTaskError() == AsyncTask.TaskError.NONE && response.getBaseEntity().getCode() == 0) {
                requestABPersonal(true);
            }
        } else if (response instanceof SearchDeptTeacherResponse || response instanceof SearchClassStudentResponse) {    //如果response对象是SearchDeptTeacherResponse类型或者SearchClassStudentResponse类型
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity personListBaseEntity = response.getBaseEntity();
                if (personListBaseEntity.getCode() == 0) {
                    // Tab checks are cleared and all adapters redrawn so checks made before the
                    // search can't mix with checks in the results.
                    GlobalManager.clearCheckedStatus(TYPE_DEPARTMENT, TYPE_CLASS, TYPE_PERSON);   //清除选择状态
                    refreshABDatas();   //刷新此类调用的adapter

                    View searchResult = findViewById(R.id.rl_search_result);

                    searchResult.setVisibility(View.VISIBLE);
                    View empty = findViewById(R.id.iv_empty_search);
                    // Guard accounts' results arrive as ACPersonListEntity, matching the class
                    // chosen in requestDeptTeacher and requestClassStudent.
                    if (XxtUtil.isGuardAccount(mBaseActivity)) {
                        ACPersonListEntity personListEntity = (ACPersonListEntity) personListBaseEntity;
                        empty.setVisibility(personListEntity.getPersons().size() > 0 ? View.INVISIBLE : View.VISIBLE);
                        // Stored under TYPE_SEARCH_USER, which sendMessage and selectUsers read
                        // while the results panel is shown.
                        GlobalManager.setABEntity(TYPE_SEARCH_USER, personListEntity.getPersons());
                        mSearchPersonAdapter.setPersons(personListEntity.getPersons(), mType);
                    } else {
                        PersonListEntity personListEntity = (PersonListEntity) personListBaseEntity;
                        empty.setVisibility(personListEntity.getPersons().size() > 0 ? View.INVISIBLE : View.VISIBLE);
                        GlobalManager.setABEntity(TYPE_SEARCH_USER, personListEntity.getPersons());
                        mSearchPersonAdapter.setPersons(personListEntity.getPersons(), mType);
                    }

                } else {
                    NormalUtil.showToast(mBaseActivity, personListBaseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SEND_MESSAGE:
                RadioGroup rg = findViewById(R.id.rg);
                // Re-running the tab listener clears the search and reloads the current tab from
                // cache; in normal teacher mode beforeLoadAB then unchecks everyone who was just
                // sent to.
                mOnCheckedChangeListener.onCheckedChanged(rg, rg.getCheckedRadioButtonId());
                break;
            case REQUEST_ANDROID_CONTACTS:
                if (data == null) {
                    return;
                }
                // The last segment of the picked contact URI is the contact id passed to
                // XxtUtil.getContact.
                String contactId = data.getData().getLastPathSegment();
                PersonEntity contactPerson = XxtUtil.getContact(mBaseActivity, contactId);
                // A non-null match means the address book already has this contact, so a toast
                // naming that entry replaces the add form.
                PersonEntity contanctEntity = GlobalManager.getContactPerson(contactPerson);
                if (contanctEntity == null) {
                    Intent intent = new Intent(mBaseActivity, PersonInfoActivity.class);
                    intent.putExtra("extra_person_info", contactPerson);
                    intent.putExtra("extra_add", true);
                    startActivity(intent);
                } else {
                    String prompt = getString(R.string.addressbook_same_mobil_prompt, contanctEntity.getRealName());
                    NormalUtil.showToast(mBaseActivity, prompt);
                }
                break;
            default:
                break;
        }
    }

    private void showSelectDialog() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position in addressbook_select_add_type, so that array's
                // order must match TYPE_ANDROID_CONTACTS (0) and TYPE_MYSELF (1).
                switch (which) {
                    case TYPE_ANDROID_CONTACTS:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        // The picked contact comes back in onActivityResult under
                        // REQUEST_ANDROID_CONTACTS.
                        startActivityForResult(intent, REQUEST_ANDROID_CONTACTS);
                        break;
                    case TYPE_MYSELF:
                        Intent addIntent = new Intent(mBaseActivity, PersonInfoActivity.class);
                        addIntent.putExtra("extra_add", true);
                        // Opens an empty add form with no result expected; broadcastHttp reloads
                        // the personal tab when an AddPersonResponse arrives.
                        startActivity(addIntent);
                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.selecte);
        String[] array = getResources().getStringArray(R.array.addressbook_select_add_type);
        builder.setItems(array, clickListener);
        builder.create().show();
    }

    private void sendMessage() {
        RadioGroup rg = findViewById(R.id.rg);
        SendEntity sends = null;
        View rlSearchResult = findViewById(R.id.rl_search_result);
        // The search results panel, when on screen, takes priority over the checked tab.
        if (rlSearchResult.isShown()) {
            sends = GlobalManager.getSends(TYPE_SEARCH_USER);
        } else if (rg.getCheckedRadioButtonId() == R.id.rb_department) {
            sends = GlobalManager.getSends(TYPE_DEPARTMENT);
        } else if (rg.getCheckedRadioButtonId() == R.id.rb_class) {
            sends = GlobalManager.getSends(TYPE_CLASS);
        } else if (rg.getCheckedRadioButtonId() == R.id.rb_personal) {
            sends = GlobalManager.getSends(TYPE_PERSON);
        }
        // sends stays null when nothing matches; the overload then shows the none-checked toast.
        sendMessage(sends);

    }

    private void sendMessage(SendEntity sends) {
        if (sends == null) {
            NormalUtil.showToast(mBaseActivity, R.string.addressbook_checked_none);
        } else {
            Intent intent = new Intent(mBaseActivity, SendMessageActivity.class);
            // With a share image the message screen is started without waiting for a result and
            // this screen closes; otherwise a returning RESULT_OK reloads the tab through
            // onActivityResult.
            if (!StringUtil.isEmpty(shareImageUrl)) {
                intent.putExtra(SendMessageActivity.MESSAGE_SHARE_IMAGE_URL, shareImageUrl);
                intent.putExtra("extra_sends", sends);
                startActivity(intent);
                finish();
            } else {
                intent.putExtra("extra_sends", sends);
                startActivityForResult(intent, REQUEST_SEND_MESSAGE);
            }
        }
    }

    private void selectUsers() {
        // 完成时检查搜索结果或各标签是否有选择数据，返回所有数据
        View rlSearchResult = findViewById(R.id.rl_search_result);
        SendEntity sends;
        // While the search panel shows, only its checks count; otherwise checks from all three
        // tabs are combined into one SendEntity.
        if (rlSearchResult.isShown()) {
            sends = GlobalManager.getSends(TYPE_SEARCH_USER);
        } else {
            sends = GlobalManager.getSends(TYPE_DEPARTMENT, TYPE_CLASS, TYPE_PERSON);

        }

        if (sends == null) {
            // Finishing without setResult hands the caller RESULT_CANCELED.
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_sends", sends);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void doSearch() {
        EditText text = findViewById(R.id.et_search);
        // Trimmed, so a key of only spaces counts as empty and triggers the hint toast.
        String key = text.getText().toString().trim();

        if (StringUtil.isEmpty(key)) {
            NormalUtil.showToast(mBaseActivity, R.string.search_person_hint);
            return;
        }
        NormalUtil.hideSoftInput(mBaseActivity, text);
        showLoadingView();
        startSearch(key);
    }

    private void startSearch(String key) {

        RadioGroup rg = findViewById(R.id.rg);

        // Only the department and class tabs have a search; the search bar is hidden on the
        // personal tab.
        if (rg.getCheckedRadioButtonId() == R.id.rb_department) {
            requestDeptTeacher(key);
        } else if (rg.getCheckedRadioButtonId() == R.id.rb_class) {
            requestClassStudent(key);
        }

    }

    private void clearSearch() {
        EditText text = findViewById(R.id.et_search);
        // Clearing the text fires mTextWatcher, which hides the clear button and the results
        // panel.
        text.setText("");
        NormalUtil.hideSoftInput(mBaseActivity, text);
    }

    private void refreshABDatas() {
        // Redraws every tab so the rows reflect check states changed in GlobalManager.
        for (int i = 0; i < mAddressBookItemList.size(); i++) {
            AddressBookItem item = mAddressBookItemList.get(i);
            item.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter callback bound to one list; type is the tab index for the tab lists and mType for
     * the search list.
     */
    public class MyOnAbListener implements OnAbListener {
        private int type;

        public MyOnAbListener(int type) {
            this.type = type;
        }

        /**
         * 点击部门或班级后，请求子人员
         */
        @Override
        public void onClickGroup(ABGroupEntity abGroupEntity) {
            // Group taps fetch department members when type is TYPE_DEPARTMENT; any other type
            // loads class members.
            if (type == TYPE_DEPARTMENT) {
                requestABDepartmentItems(abGroupEntity.getSN());
            } else {
                requestABClassItems(abGroupEntity.getSN());
            }
        }

        /**
         * 点击老师/家长头像逻辑处理
         */

        @Override
        public void onClickAvatar(PersonEntity personEntity) {
            // Profiles open only for teacher accounts in normal mode; personal entries use the
            // detail request by ID, others the info request by SN.
            if (XxtUtil.isTeacherAccount(mBaseActivity) && mType == TYPE_NORMAL) {
                if (type == TYPE_PERSON) {
                    requestPersonDetailInfo(personEntity);
                } else {
                    requestPersonInfo(personEntity.getSN());
                }
            }
        }

        @Override
        public void onNotifyCheckStatusChanged() {
            // Keeps the footer label in step when single rows change, for example checking the
            // last unchecked row flips it to cancel-all.
            boolean isCheckAll = GlobalManager.isCheckAll(type);
            refreshCheckAllView(type, isCheckAll);
        }

        /**
         * 点击消息按钮逻辑处理
         */
        @Override
        public void onSendMessage(PersonEntity personEntity) {
            // A one-person SendEntity goes through the same send path as group sends, including
            // the share-image case.
            SendEntity sends = new SendEntity();
            sends.setSNs(personEntity.getSN());
            sends.setNames(personEntity.getRealName());
            sends.setClassNames(personEntity.getClassName());
            sendMessage(sends);
        }

        /**
         * 选择单个人员后返回结果
         */
        @Override
        public void onSelectPerson(PersonEntity personEntity) {
            // Returns one person at once and closes, without waiting for the complete button.
            SendEntity sends = new SendEntity();
            sends.setSNs(personEntity.getSN());
            sends.setNames(personEntity.getRealName());
            sends.setClassNames(personEntity.getClassName());
            Intent intent = new Intent();
            intent.putExtra("extra_sends", sends);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * One per tab, created in initViews with the tab index.
     */
    public class MyOnRefreshListener implements PullToRefreshBaseView.OnRefreshListener {
        private int type;

        public MyOnRefreshListener(int type) {
            this.type = type;
        }

        @Override
        public void onRefresh() {
            // Every pull forces a request; non-teacher endpoints feed the first two tabs, and the
            // personal tab refreshes only for teachers.
            switch (type) {
                case TYPE_DEPARTMENT:
                    if (XxtUtil.isTeacherAccount(mBaseActivity)) {

                        requestABDepartment(true);
                    } else {
                        requestGetClassTeacherTelBook(true);
                    }
                    break;
                case TYPE_CLASS:
                    if (XxtUtil.isTeacherAccount(mBaseActivity)) {
                        requestABClass(true);
                    } else {
                        requestGetMyClassmates(true);
                    }
                    break;
                case TYPE_PERSON:
                    if (XxtUtil.isTeacherAccount(mBaseActivity)) {
                        requestABPersonal(true);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Bound to one tab's check-all footer button through the tab index.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int type;

        public MyOnClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            //点击btn_checkall按钮后，根据当前选中状态切换全选或全不选
            checkAll(type, !v.isSelected());
        }

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes the toolbar and search buttons; the per-tab footer buttons use
            // MyOnClickListener instead.
            switch (v.getId()) {
                case R.id.btn_back:
                    back();
                    break;
                case R.id.btn_add:
                    showSelectDialog();
                    break;
                case R.id.btn_send_message:
                    sendMessage();
                    break;
                case R.id.btn_complete:
                    selectUsers();
                    break;
                case R.id.btn_search:
                    doSearch();
                    break;
                case R.id.ib_search_clear:
                    clearSearch();
                    break;
                default:
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Also called directly from onActivityResult to reload the current tab.
            View addView = findViewById(R.id.btn_add);
            View searchLayout = findViewById(R.id.rl_search);
            // Leaving a tab drops any typed search and, through mTextWatcher, the results panel.
            clearSearch();
            ViewGroup contentLayout = findViewById(R.id.rl_content);
            int contentCount = contentLayout.getChildCount();
            //先把所有切换出去的内容设为不可见
            for (int i = 0; i < contentCount; i++) {
                // Every pane and its empty view are hidden first, so only the pane chosen below
                // ends up visible.
                ViewGroup abItemLayout = (ViewGroup) contentLayout.getChildAt(i);
                abItemLayout.setVisibility(View.INVISIBLE);
                abItemLayout.getChildAt(0).setVisibility(View.INVISIBLE);
            }
            // Each case shows one pane, sets the add and search controls, then loads with
            // forceRequest false so cached data is reused.
            switch (checkedId) {
                case R.id.rb_department:
                    //切换到部门标签，老师显示搜索框
                    addView.setVisibility(View.INVISIBLE);
                    searchLayout.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.GONE);

                    contentLayout.getChildAt(TYPE_DEPARTMENT).setVisibility(View.VISIBLE);
                    View searchDept = findViewById(R.id.btn_search);
                    List<? extends BaseEntity> innerList = GlobalManager.getABEntity(0);
                    // Search stays disabled while no groups are cached; dowithABSuccess enables it
                    // once groups arrive.
                    searchDept.setEnabled(innerList.isEmpty() ? false : true);
                    if (XxtUtil.isTeacherAccount(mBaseActivity)) {
                        requestABDepartment(false);
                    } else {
                        requestGetClassTeacherTelBook(false);
                    }
                    break;
                case R.id.rb_class:
                    //切换到班级标签，老师显示搜索框
                    addView.setVisibility(View.INVISIBLE);
                    searchLayout.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.GONE);
                    contentLayout.getChildAt(TYPE_CLASS).setVisibility(View.VISIBLE);
                    View searchClass = findViewById(R.id.btn_search);
                    List<? extends BaseEntity> innerClassList = GlobalManager.getABEntity(1);
                    searchClass.setEnabled(innerClassList.isEmpty() ? false : true);
                    if (XxtUtil.isTeacherAccount(mBaseActivity)) {
                        requestABClass(false);
                    } else {
                        requestGetMyClassmates(false);
                    }
                    break;
                case R.id.rb_personal:
                    searchLayout.setVisibility(View.GONE);
                    if (XxtUtil.isTeacherAccount(mBaseActivity)) {
                        // The add button is offered only to teachers in normal mode.
                        addView.setVisibility(mType == TYPE_NORMAL ? View.VISIBLE : View.INVISIBLE);
                        requestABPersonal(false);
                    }
                    // The pane is shown for every account, though only teachers request its data.
                    contentLayout.getChildAt(TYPE_PERSON).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    private FastSearchView.OnLetterChangedListener mOnLetterChangedListener = new FastSearchView.OnLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            TextView promptLabel = findViewById(R.id.tv_fsv_prompt);
            promptLabel.setVisibility(View.VISIBLE);
            promptLabel.setText(s.substring(0, 1));
            // Dropping the pending hide message restarts the 1000 ms timer, so the prompt stays
            // while the finger keeps moving and hides one second after the last change.
            mHandler.removeMessages(MSG_FSV_PROMPT_INVISIABLE);
            mHandler.sendEmptyMessageDelayed(MSG_FSV_PROMPT_INVISIABLE, 1000);
            // Worked example: letter "C" gives 'c'; with pinyin names an, bo, chen, du the first
            // name whose first char is at or above 'c' is chen, so index 2 is selected. If no name
            // reaches the letter, selection stays 0 and the list jumps to the top; the scan relies
            // on the list being sorted by pinyin.
            char fsvLetter = s.toLowerCase().charAt(0);
            AddressBookItem item = mAddressBookItemList.get(TYPE_PERSON);
            List<? extends BaseEntity> innerList = GlobalManager.getABEntity(TYPE_PERSON);
            int selection = 0;
            for (int i = 0; i < innerList.size(); i++) {
                char entityLetter = ((PersonEntity) innerList.get(i)).getPinyinName().charAt(0);
                if (entityLetter >= fsvLetter) {
                    selection = i;
                    break;
                }
            }
            item.lv.setSelection(selection);
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the after-change hook acts; it reads the field again instead of using s.
            View clearView = findViewById(R.id.ib_search_clear);

            EditText searchView = findViewById(R.id.et_search);
            boolean isEmpty = StringUtil.isEmpty(searchView.getText().toString());
            // An emptied field hides the clear button and any shown results, leaving the tab list
            // in view.
            if (isEmpty) {
                clearView.setVisibility(View.INVISIBLE);
                View searchResult = findViewById(R.id.rl_search_result);
                searchResult.setVisibility(View.INVISIBLE);
            } else {
                clearView.setVisibility(View.VISIBLE);
            }
        }

    };

    @Override
    protected void onDestroy() {

        // Check states are held in GlobalManager rather than in this activity, so they are reset
        // for all three tabs and the search results when the screen goes away.
        GlobalManager.clearCheckedStatus(TYPE_DEPARTMENT, TYPE_CLASS, TYPE_PERSON, TYPE_SEARCH_USER);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; back() decides between going home and finishing.
        back();
        // In the share flow a cancel toast shows and the screen closes even in normal mode.
        if (!StringUtil.isEmpty(shareImageUrl)) {
            NormalUtil.showToast(this, R.string.umeng_share_cancle);
            finish();
        }

    }

    private void back() {
        // Normal mode sends the user to the home screen with this activity left in its task
        // instead of closing it; the other modes finish and return to the caller.
        if (mType == AddressBookActivity.TYPE_NORMAL) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Posted with a one-second delay by mOnLetterChangedListener.
            case MSG_FSV_PROMPT_INVISIABLE:
                TextView promptLabel = findViewById(R.id.tv_fsv_prompt);
                promptLabel.setVisibility(View.INVISIBLE);
                break;
            default:
                break;

        }
    }
}
