package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The address book (SSL.svc and DCS.svc): the departments of the seed's "addressbook" section and
 * the stored classes as groups, their teachers and students from the stored accounts, a person's
 * info with the numbers of the people linked to them, and each account's own personal contacts,
 * which are added, edited and deleted here. Lists are paged as asked (PageIndex below 1: all).
 */
public class AddressBookRoutes
{
	private final StubServer		mServer;
	private final Store				mStore;
	/** [{SN, Name, OrgCode, Teachers: [SN]}] */
	private final JSONArray			mDepartments;
	/** Personal contacts, each with Owner (the SN of the account it belongs to). */
	private final List<JSONObject>	mContacts	= new ArrayList<JSONObject>();
	private int						mNextContactID	= 1;

	public AddressBookRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		JSONObject seed = (JSONObject) mStore.getSeed("addressbook");
		try
		{
			mDepartments = seed.getJSONArray("departments");
			JSONArray contacts = seed.getJSONArray("contacts");
			for (int i = 0; i < contacts.length(); i++)
			{
				addContact(contacts.getJSONObject(i));
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException("seed section addressbook", e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetSmsDept", this::getSmsDept);
		mServer.addRoute("GetSmsClass", this::getSmsClass);
		mServer.addRoute("GetDeptTeacher", this::getDeptTeacher);
		mServer.addRoute("GetClassStudent", this::getClassStudent);
		mServer.addRoute("GetClassTeacherTelBook", this::getClassTeacherTelBook);
		mServer.addRoute("GetMyClassmates", this::getMyClassmates);
		mServer.addRoute("SearchDeptTeacher", this::searchDeptTeacher);
		mServer.addRoute("SearchClassStudent", this::searchClassStudent);
		mServer.addRoute("GetPersonInfo", this::getPersonInfo);
		mServer.addRoute("GetXXTTelBook", this::getXXTTelBook);
		mServer.addRoute("GetContact", this::getContact);
		mServer.addRoute("AddContact", this::addContact);
		mServer.addRoute("EditContact", this::editContact);
		mServer.addRoute("DeleteContact", this::deleteContact);
	}

	/** An answer of one page of the list: PageIndex 1 and up, PageSize rows; below 1 all of it. */
	public static JSONObject paged(StubServer.Request request, List<JSONObject> rows) throws JSONException
	{
		int pageIndex = (int) request.getLong("PageIndex");
		int pageSize = (int) request.getLong("PageSize");
		JSONArray page = new JSONArray();
		for (int i = 0; i < rows.size(); i++)
		{
			if (pageIndex < 1 || pageSize < 1 || (i >= (pageIndex - 1) * pageSize && i < pageIndex * pageSize))
			{
				page.put(rows.get(i));
			}
		}
		JSONObject answer = StubServer.ok(page);
		JSONObject header = answer.getJSONObject("Header");
		header.put("PageIndex", pageIndex);
		header.put("PageSize", pageSize);
		header.put("Total", rows.size());
		return answer;
	}

	/**
	 * The SNs a group stands for (a department's teachers, a class's students), or the SN itself
	 * when it names no group. For senders to groups.
	 */
	public static List<String> members(Store store, String sn) throws JSONException
	{
		JSONArray departments = ((JSONObject) store.getSeed("addressbook")).getJSONArray("departments");
		for (JSONObject group : groups(departments, null))
		{
			if (group.getString("SN").equals(sn))
			{
				return strings(group.getJSONArray("Teachers"));
			}
		}
		JSONObject schoolClass = findClass(store, sn);
		return schoolClass == null ? Arrays.asList(sn) : strings(schoolClass.getJSONArray("Students"));
	}

	private static List<String> strings(JSONArray array) throws JSONException
	{
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++)
		{
			result.add(array.getString(i));
		}
		return result;
	}

	/** The groups of a school (null: of every school). */
	private static List<JSONObject> groups(JSONArray all, String orgCode) throws JSONException
	{
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++)
		{
			JSONObject group = all.getJSONObject(i);
			if (orgCode == null || orgCode.equals(group.getString("OrgCode")))
			{
				result.add(group);
			}
		}
		return result;
	}

	private static JSONObject findClass(Store store, String classSN) throws JSONException
	{
		for (JSONObject schoolClass : groups(store.getClasses(), null))
		{
			if (schoolClass.getString("ClassSN").equals(classSN))
			{
				return schoolClass;
			}
		}
		return null;
	}

	/** A group row: {SN, Name, ClassID}. */
	private static JSONObject group(String sn, String name, int classID) throws JSONException
	{
		JSONObject group = new JSONObject();
		group.put("SN", sn);
		group.put("Name", name);
		group.put("ClassID", classID);
		return group;
	}

	/** The Person of an account as the address book lists it (no home page data). */
	private JSONObject person(String sn) throws JSONException
	{
		Store.Account account = mStore.getAccountBySN(sn);
		if (account == null)
		{
			return null;
		}
		JSONObject person = new JSONObject(account.person.toString());
		person.remove("mainPageUserInfo");
		person.remove("SchoolFunction");
		return person;
	}

	/** The persons of these SNs that exist, in order, each once; with a name filter when not empty. */
	private List<JSONObject> persons(List<String> sns, String nameKey) throws JSONException
	{
		List<JSONObject> result = new ArrayList<JSONObject>();
		List<String> seen = new ArrayList<String>();
		for (String sn : sns)
		{
			JSONObject person = person(sn);
			if (person != null && !seen.contains(sn) && person.getString("RealName").contains(nameKey))
			{
				seen.add(sn);
				result.add(person);
			}
		}
		return result;
	}

	private JSONObject getSmsDept(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONArray data = new JSONArray();
		for (JSONObject department : groups(mDepartments, account.orgCode))
		{
			data.put(group(department.getString("SN"), department.getString("Name"), 0));
		}
		return StubServer.ok(data);
	}

	private JSONObject getSmsClass(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONArray data = new JSONArray();
		for (JSONObject schoolClass : groups(mStore.getClasses(), account.orgCode))
		{
			data.put(group(schoolClass.getString("ClassSN"), schoolClass.getString("ClassName"), schoolClass.getInt("ClassID")));
		}
		return StubServer.ok(data);
	}

	/** The department of this SN in the token's school, or null. */
	private JSONObject department(Store.Account account, String sn) throws JSONException
	{
		for (JSONObject department : groups(mDepartments, account.orgCode))
		{
			if (department.getString("SN").equals(sn))
			{
				return department;
			}
		}
		return null;
	}

	/** The class of this SN in the token's school, or null. */
	private JSONObject schoolClass(Store.Account account, String sn) throws JSONException
	{
		JSONObject schoolClass = findClass(mStore, sn);
		return schoolClass == null || !account.orgCode.equals(schoolClass.getString("OrgCode")) ? null : schoolClass;
	}

	private JSONObject getDeptTeacher(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject department = department(account, request.get("DeptSN"));
		if (department == null)
		{
			return StubServer.fail(1, "部门不存在", null);
		}
		return paged(request, persons(strings(department.getJSONArray("Teachers")), ""));
	}

	private JSONObject getClassStudent(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject schoolClass = schoolClass(account, request.get("ClassSN"));
		if (schoolClass == null)
		{
			return StubServer.fail(1, "班级不存在", null);
		}
		return paged(request, persons(strings(schoolClass.getJSONArray("Students")), ""));
	}

	/** The teachers of the class of a parent or student. */
	private JSONObject getClassTeacherTelBook(StubServer.Request request) throws JSONException
	{
		return classPeople(request, "Teachers");
	}

	/** The students of the class of a parent or student. */
	private JSONObject getMyClassmates(StubServer.Request request) throws JSONException
	{
		return classPeople(request, "Students");
	}

	private JSONObject classPeople(StubServer.Request request, String key) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject schoolClass = schoolClass(account, account.person.optString("ClassSN"));
		List<String> sns = schoolClass == null ? new ArrayList<String>() : strings(schoolClass.getJSONArray(key));
		return paged(request, persons(sns, ""));
	}

	/** Teachers of the departments in DeptSNs ("A,B,") whose name holds RealName. */
	private JSONObject searchDeptTeacher(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<String> sns = new ArrayList<String>();
		for (String deptSN : request.get("DeptSNs").split(","))
		{
			JSONObject department = department(account, deptSN);
			if (department != null)
			{
				sns.addAll(strings(department.getJSONArray("Teachers")));
			}
		}
		return search(request, sns);
	}

	/** Students of the classes in ClassSNs ("A,B,") whose name holds RealName. */
	private JSONObject searchClassStudent(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<String> sns = new ArrayList<String>();
		for (String classSN : request.get("ClassSNs").split(","))
		{
			JSONObject schoolClass = schoolClass(account, classSN);
			if (schoolClass != null)
			{
				sns.addAll(strings(schoolClass.getJSONArray("Students")));
			}
		}
		return search(request, sns);
	}

	private JSONObject search(StubServer.Request request, List<String> sns) throws JSONException
	{
		String key = request.get("RealName").trim();
		if (key.isEmpty())
		{
			return StubServer.fail(1, "请输入要搜索的姓名", null);
		}
		return paged(request, persons(sns, key));
	}

	/**
	 * A person of the token's school with, as PersonList, the numbers to call: a student's parents
	 * (the accounts whose StudentSN is the student), anyone else their own mobile.
	 */
	private JSONObject getPersonInfo(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		Store.Account other = mStore.getAccountBySN(request.get("SN"));
		if (other == null || !other.orgCode.equals(account.orgCode))
		{
			return StubServer.fail(1, "用户不存在", null);
		}
		JSONObject person = person(other.sn);
		JSONArray relations = new JSONArray();
		for (Store.Account parent : mStore.getAccounts())
		{
			if (other.sn.equals(parent.seed.optString("StudentSN")) && relations.length() < 3)
			{
				relations.put(relation(parent.person.getString("RealName"), parent.person.optString("Mobile")));
			}
		}
		if (relations.length() == 0 && !person.optString("Mobile").isEmpty())
		{
			relations.put(relation(person.getString("RealName"), person.getString("Mobile")));
		}
		person.put("PersonList", relations);
		return StubServer.ok(person);
	}

	private static JSONObject relation(String header, String mobile) throws JSONException
	{
		JSONObject relation = new JSONObject();
		relation.put("Header", header);
		relation.put("Mobile", mobile);
		return relation;
	}

	// ---------------------------------------------------------------------------------------------
	// Personal contacts

	/**
	 * Stores a contact under the next ID, with an SN of its own (contacts are told apart by SN)
	 * and, unless given, PinYin for the letter index: a Latin name lower-cased, else "#".
	 */
	private synchronized JSONObject addContact(JSONObject contact) throws JSONException
	{
		String id = String.valueOf(mNextContactID++);
		contact.put("ID", id);
		contact.put("SN", contact.getString("OrgCode") + "99" + String.format("%06d", Integer.parseInt(id)));
		if (!contact.has("PinYin"))
		{
			contact.put("PinYin", pinYin(contact.getString("RealName")));
		}
		mContacts.add(contact);
		return contact;
	}

	private static String pinYin(String name)
	{
		return name.matches("[A-Za-z].*") ? name.toLowerCase() : "#";
	}

	/** The token account's contact with this id, or null. */
	private synchronized JSONObject contact(Store.Account account, String id)
	{
		for (JSONObject contact : mContacts)
		{
			if (contact.optString("ID").equals(id) && contact.optString("Owner").equals(account.sn))
			{
				return contact;
			}
		}
		return null;
	}

	/** The token account's contacts in PinYin order. */
	private synchronized JSONObject getXXTTelBook(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<JSONObject> own = new ArrayList<JSONObject>();
		for (JSONObject contact : mContacts)
		{
			if (contact.getString("Owner").equals(account.sn))
			{
				own.add(contact);
			}
		}
		own.sort(Comparator.comparing((JSONObject contact) -> contact.optString("PinYin")));
		return paged(request, own);
	}

	/** One contact, as a list of one. */
	private JSONObject getContact(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject contact = contact(account, request.get("id"));
		if (contact == null)
		{
			return StubServer.fail(1, "联系人不存在", null);
		}
		return StubServer.ok(new JSONArray().put(contact));
	}

	/** Copies the fields of the form (realName, mobile, ...) into the contact; name and mobile are needed. */
	private static String fill(JSONObject contact, StubServer.Request request) throws JSONException
	{
		if (request.get("realName").trim().isEmpty() || request.get("mobile").trim().isEmpty())
		{
			return "姓名和手机号码不能为空";
		}
		for (String key : new String[] { "RealName", "Mobile", "Tel", "QQ", "MSN", "Email", "Homepage", "Address", "Memo" })
		{
			contact.put(key, request.get(key).trim());
		}
		return null;
	}

	private JSONObject addContact(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject contact = new JSONObject();
		String reason = fill(contact, request);
		if (reason != null)
		{
			return StubServer.fail(1, reason, null);
		}
		contact.put("Owner", account.sn);
		contact.put("OrgCode", account.orgCode);
		contact.put("UserID", account.sn);
		contact.put("CreateData", StubServer.now());
		addContact(contact);
		return StubServer.ok(null);
	}

	private synchronized JSONObject editContact(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject contact = contact(account, request.get("id"));
		if (contact == null)
		{
			return StubServer.fail(1, "联系人不存在", null);
		}
		String reason = fill(contact, request);
		if (reason != null)
		{
			return StubServer.fail(1, reason, null);
		}
		contact.put("PinYin", pinYin(contact.getString("RealName")));
		return StubServer.ok(null);
	}

	private synchronized JSONObject deleteContact(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject contact = contact(account, request.get("id"));
		if (contact == null)
		{
			return StubServer.fail(1, "联系人不存在", null);
		}
		mContacts.remove(contact);
		return StubServer.ok(null);
	}
}
