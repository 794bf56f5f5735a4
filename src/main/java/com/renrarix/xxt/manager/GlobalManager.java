/*
 * Keeps app-wide data in one lazily created instance reached through static methods, each of which
 * calls getInstance first so mInstance is set before its fields are used. It caches the signed-in
 * account (read once from ShareManager as JSON, then held in memory), a new-version flag, four
 * selectable contact lists used to pick message recipients, and home-page lists. The selection
 * methods set and read check flags on groups and persons, and getSends turns what is checked into
 * comma-separated ids and names. destory drops the instance, so the next call starts with empty
 * state.
 */
package com.renrarix.xxt.manager;

import android.content.Context;

import com.renrarix.xxt.data.entity.ABGroupEntity;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.data.entity.homepageinfo.AdvertisementEntity;
import com.renrarix.xxt.data.entity.homepageinfo.HomeCardFunctionEntity;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有数据管理类
 */
public class GlobalManager {

	/**
	 * Created on the first getInstance call and reset to null by destory.
	 */
	private static GlobalManager mInstance;

	/**
	 * In-memory account; null until setAccount runs or getAccount first loads it.
	 */
	private PersonEntity mPersonEntity;

	/**
	 * Exactly four slots, indexes 0 to 3, made in the constructor; setABEntity only replaces a
	 * slot, so any other index throws IndexOutOfBoundsException. Going by getSends, slots 2 and 3
	 * hold PersonEntity items and the others ABGroupEntity items.
	 */
	private List<List<? extends BaseEntity>> mABEntitys;

	/**
	 * False on every new instance until setNewVersion is called.
	 */
	private boolean mNewVersion;

	/***** Start **** 我的班级Activitiy中数据维护 ****/
	private List<ABGroupEntity> mABGroupLists;

	/** 首页九宫格功能 **/
	private List<HomeCardFunctionEntity> mHomeCardFunctions;

	/** 首页广告 **/
	private List<AdvertisementEntity> mAdvertisements;

	/** 首页九宫格分类 **/
	private Map<String, List<HomeCardFunctionEntity>> mHomeCardFunctionGroup;

	/***** End **** 我的班级Activitiy中数据维护 ****/

	private GlobalManager() {
		super();
		mABEntitys = new ArrayList<List<? extends BaseEntity>>();
		mABGroupLists = new ArrayList<ABGroupEntity>();
		// Four empty lists are added so get and set on indexes 0 to 3 work before any data is
		// loaded.
		mABEntitys.add(new ArrayList<BaseEntity>());
		mABEntitys.add(new ArrayList<BaseEntity>());
		mABEntitys.add(new ArrayList<BaseEntity>());
		mABEntitys.add(new ArrayList<BaseEntity>());
		mHomeCardFunctions = new ArrayList<HomeCardFunctionEntity>();
		mAdvertisements = new ArrayList<AdvertisementEntity>();
		mHomeCardFunctionGroup = new HashMap<String, List<HomeCardFunctionEntity>>();
	}

	/**
	 * Synchronized so concurrent first calls share one instance; the static accessors that use it
	 * are not synchronized.
	 */
	public static synchronized GlobalManager getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalManager();
		}
		return mInstance;
	}

	public synchronized static void destory() {
		// After this, the next accessor builds a fresh empty instance, so cached lists are lost
		// and getAccount reloads from ShareManager.
		mInstance = null;
	}

	/********* Start **** 账号信息管理 **** *********/
	public static void setAccount(Context context, PersonEntity pe) {
		if (context == null) {
			return;
		}
		getInstance();
		try {
			// The cache is updated before persisting, so it holds pe even if jsonToString throws
			// JSONException.
			mInstance.mPersonEntity = pe;
			ShareManager.setAccount(context, pe.jsonToString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static PersonEntity getAccount(Context context) {
		if (context == null) {
			return null;
		}
		getInstance();
		// Once loaded or set, the account comes from memory without reading storage.
		if (mInstance.mPersonEntity != null) {
			return mInstance.mPersonEntity;
		}
		try {
			PersonEntity pe = new PersonEntity();
			String account = ShareManager.getAccount(context);
			// The stored text must be a JSON object whose Data field holds the account; a missing
			// or null Data returns null and caches nothing, so the next call reads storage again.
			JSONObject jsonObject = new JSONObject(account);
			if (jsonObject.isNull("Data")) {
				return null;
			}
			pe.parseEntity(jsonObject.getString("Data"));
			mInstance.mPersonEntity = pe;
			return pe;
		} catch (JSONException e) {
			// Malformed stored JSON is printed and treated as no account.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns an empty string when there is no context or no account; getRealName, getUserMobile
	 * and getToken follow the same pattern for their fields.
	 */
	public static String getSN(Context context) {
		if (context == null) {
			return "";
		}
		getInstance();
		PersonEntity pe = getAccount(context);
		if (pe == null) {
			return "";
		}
		return pe.getSN();
	}

	public static String getRealName(Context context) {
		if (context == null) {
			return "";
		}
		getInstance();
		PersonEntity pe = getAccount(context);
		if (pe == null) {
			return "";
		}
		return pe.getRealName();
	}

	public static String getUserMobile(Context context) {
		if (context == null) {
			return "";
		}
		getInstance();
		PersonEntity pe = getAccount(context);
		if (pe == null) {
			return "";
		}
		return pe.getMobile();
	}

	public static String getToken(Context context) {
		if (context == null) {
			return "";
		}
		getInstance();
		PersonEntity pe = getAccount(context);
		if (pe == null) {
			return "";
		}
		return pe.getToken();
	}

	/********* End **** 账号信息管理 **** *********/

	/*********** Start ***** 版本管理 ***** ***********/

	public static boolean isNewVersion() {
		getInstance();
		return mInstance.mNewVersion;
	}

	public static void setNewVersion(boolean hasNew) {
		getInstance();
		mInstance.mNewVersion = hasNew;
	}

	/*********** End ***** 版本管理 ***** ***********/

	/************** Start **** 班级架构管理 **** ***********/

	public static List<? extends BaseEntity> getABEntity(int valueType) {
		getInstance();
		// Returns the shared list itself, not a copy, so changes by the caller change the stored
		// state.
		return mInstance.mABEntitys.get(valueType);
	}

	public static void setABEntity(int valueType, List<? extends BaseEntity> entitys) {
		getInstance();
		// Replaces the whole slot with the caller's list reference.
		mInstance.mABEntitys.set(valueType, entitys);
	}

	/**
	 * 设置全选状态
	 */
	public static void checkAll(int valueType, boolean isCheck) {
		// Sets the flag on every group and on each person already loaded into it, and on every
		// top-level person; a group with no loaded persons only gets its own flag.
		getInstance();
		List<? extends BaseEntity> entitys = mInstance.mABEntitys.get(valueType);
		for (BaseEntity be : entitys) {
			if (be instanceof ABGroupEntity) {
				ABGroupEntity group = (ABGroupEntity) be;
				group.setCheck(isCheck);
				List<PersonEntity> persons = group.getPersons();
				if (persons == null) {
					continue;
				}
				for (PersonEntity pe : persons) {
					pe.setChecked(isCheck);
				}
			} else if (be instanceof PersonEntity) {
				PersonEntity pe = (PersonEntity) be;
				pe.setChecked(isCheck);
			}
		}
	}

	public static void setGroupItems(int valueType, String groupId, List<PersonEntity> items) {
		getInstance();
		List<? extends BaseEntity> entitys = mInstance.mABEntitys.get(valueType);
		for (BaseEntity entity : entitys) {
			if (entity instanceof ABGroupEntity) {
				ABGroupEntity group = (ABGroupEntity) entity;
				// Every group whose SN equals groupId is updated, not only the first match.
				if (group.getSN().equals(groupId)) {
					group.setOpen(true);
					group.setPersons(items);
					// New members take on a checked group's selection; under an unchecked group
					// they keep their own flags.
					if (group.isCheck()) {
						for (PersonEntity pe : items) {
							pe.setChecked(true);
						}
					}
				}
			}
		}
	}

	public static boolean isCheckAll(int valueType) {
		// Returns false at the first unchecked group or person; a group counts only by its own
		// flag, and an empty slot gives true.
		getInstance();
		List<? extends BaseEntity> entitys = mInstance.mABEntitys.get(valueType);
		for (BaseEntity be : entitys) {
			if (be instanceof ABGroupEntity) {
				ABGroupEntity group = (ABGroupEntity) be;
				if (!group.isCheck()) {
					return false;
				}
			} else if (be instanceof PersonEntity) {
				PersonEntity pe = (PersonEntity) be;
				if (!pe.isChecked()) {
					return false;
				}
			}
		}
		return true;
	}

	public static SendEntity getSends(int... valueTypes) {
		// Slots are read in the order passed. Example: getSends(2, 0) with persons SN "11" and
		// "12" checked in slot 2, and an unchecked group in slot 0 whose loaded member SN "31" is
		// checked, gives SNs "11,12,31", with names in the same order.
		getInstance();
		String sns = "";
		String names = "";
		for (int i = 0; i < valueTypes.length; i++) {
			int valueType = valueTypes[i];
			List<? extends BaseEntity> entitys = mInstance.mABEntitys.get(valueType);
			for (BaseEntity be : entitys) {
				// 类型2、3为人员列表，其余为分组列表
				if (valueType == 2 || valueType == 3) {
					PersonEntity pe = (PersonEntity) be;
					if (pe.isChecked()) {
						sns += pe.getSN() + ",";
						names += pe.getRealName() + ",";
					}
				} else {
					ABGroupEntity group = (ABGroupEntity) be;
					// A checked group adds only its own SN and name, not its members; an unchecked
					// group adds each checked member instead.
					if (group.isCheck()) {
						sns += group.getSN() + ",";
						names += group.getName() + ",";
					} else {
						List<PersonEntity> persons = group.getPersons();
						if (persons == null) {
							continue;
						}
						for (PersonEntity pe : persons) {
							if (pe.isChecked()) {
								sns += pe.getSN() + ",";
								names += pe.getRealName() + ",";
							}
						}
					}
				}
			}
		}
		// Each entry ended with a comma, so the last character is dropped from both strings; with
		// nothing selected the result is null, not an empty SendEntity.
		if (!StringUtil.isEmpty(sns)) {
			sns = sns.substring(0, sns.length() - 1);
			names = names.substring(0, names.length() - 1);
			SendEntity se = new SendEntity();
			se.setSNs(sns);
			se.setNames(names);
			return se;
		}
		return null;
	}

	public static PersonEntity getContactPerson(PersonEntity pe) {
		getInstance();
		// Searches only slot 2, matching on mobile number, and returns the first person whose
		// mobile equals that of pe, or null.
		List<? extends BaseEntity> entitys = mInstance.mABEntitys.get(2);
		for (BaseEntity be : entitys) {
			PersonEntity cpe = (PersonEntity) be;
			if (cpe.getMobile().equals(pe.getMobile())) {
				return cpe;
			}
		}
		return null;
	}

	public static void clearCheckedStatus(int... valueTypes) {
		for (int i = 0; i < valueTypes.length; i++) {
			// Unchecks every group and person in each given slot through checkAll.
			checkAll(valueTypes[i], false);
		}
	}

	/************** End ***** 班级架构管理 **** ***********/

	public static void setTClassInfo(List<ABGroupEntity> entitys) {
		getInstance();
		// Stores the caller's list reference, so later changes to that list show through
		// getTClassInfo.
		mInstance.mABGroupLists = entitys;
	}

	public static List<ABGroupEntity> getTClassInfo() {
		getInstance();
		return mInstance.mABGroupLists;
	}

	public static void setHomeCardFunction(List<HomeCardFunctionEntity> list) {
		getInstance();
		// Like the other home-page setters, this replaces the reference; a null passed in is
		// returned as null by the matching getter.
		mInstance.mHomeCardFunctions = list;
	}

	public static List<HomeCardFunctionEntity> getHomeCardFunction() {
		getInstance();
		return mInstance.mHomeCardFunctions;
	}

	public static void setAdvertisement(List<AdvertisementEntity> list) {
		getInstance();
		mInstance.mAdvertisements = list;
	}

	public static List<AdvertisementEntity> getAdvertisement() {
		getInstance();
		return mInstance.mAdvertisements;
	}

	public static void setHomeCardFunctionGroup(Map<String, List<HomeCardFunctionEntity>> mapList) {
		getInstance();
		mInstance.mHomeCardFunctionGroup = mapList;
	}

	public static Map<String, List<HomeCardFunctionEntity>> getHomeCardFunctionGroup() {
		getInstance();
		return mInstance.mHomeCardFunctionGroup;
	}

}
