package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Homework (HW.svc): a teacher's own homework and a parent's or student's homework of the child's
 * class, newest first and paged by the id of the last loaded one (AddHomework after its photos are
 * uploaded as raw bytes). The data is the seed's "homework" section, kept
 * and changed in place: "homeworks" holds {Id, SN, ClassIds, CourseId, Content, ImageIds,
 * CreateDate, BatchNumber, Readers}, "images" the seeded photos by id (served by GetImage).
 * A class's readers are its students; one counts as read when the student or a parent
 * (an account whose StudentSN is the student) has read the homework.
 */
public class HomeworkRoutes
{
	private final StubServer	mServer;
	private final Store			mStore;
	private final JSONArray		mHomeworks;
	private long				mNextId	= 1;

	public HomeworkRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		try
		{
			JSONObject seed = (JSONObject) mStore.getSeed("homework");
			if (!seed.has("homeworks"))
			{
				seed.put("homeworks", new JSONArray());
			}
			mHomeworks = seed.getJSONArray("homeworks");
			for (int i = 0; i < mHomeworks.length(); i++)
			{
				mNextId = Math.max(mNextId, mHomeworks.getJSONObject(i).getLong("Id") + 1);
			}
			JSONObject images = seed.optJSONObject("images");
			for (int i = 0; images != null && i < images.names().length(); i++)
			{
				String id = images.names().getString(i);
				mStore.putMedia(id, Base64.getDecoder().decode(images.getString(id)), "image/png");
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetHomework", this::getHomework);
		mServer.addRoute("GetHW", this::getHW);
		mServer.addRoute("GetCourse", this::getCourse);
		mServer.addRoute("GetClassAndCourse", this::getClassAndCourse);
		mServer.addRoute("AddHomework", this::addHomework);
		mServer.addRoute("ReadHomework", this::readHomework);
		mServer.addRoute("DelHomework", this::delHomework);
		mServer.addRoute("GetNoRead", this::getNoRead);
	}

	/** A teacher's own homework, with each class's read count (ClassList "name,read/all;…"). */
	private synchronized JSONObject getHomework(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < mHomeworks.length(); i++)
		{
			if (account.sn.equals(mHomeworks.getJSONObject(i).getString("SN")))
			{
				found.add(mHomeworks.getJSONObject(i));
			}
		}
		return page(found, request, account);
	}

	/** Homework of the classes of the account's student (itself or its child), of course Cid when given. */
	private synchronized JSONObject getHW(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String student = account.seed.optString("StudentSN", account.sn);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < mHomeworks.length(); i++)
		{
			JSONObject homework = mHomeworks.getJSONObject(i);
			boolean course = request.get("Cid").isEmpty() || request.get("Cid").equals(homework.getString("CourseId"));
			JSONArray classIds = homework.getJSONArray("ClassIds");
			for (int j = 0; course && j < classIds.length(); j++)
			{
				if (contains(mStore.getClassByID(classIds.getInt(j)).getJSONArray("Students"), student))
				{
					found.add(homework);
					break;
				}
			}
		}
		return page(found, request, account);
	}

	/** Newest first; id -1 starts at the top, another id after that homework. Header.Total counts all. */
	private JSONObject page(List<JSONObject> found, StubServer.Request request, Store.Account account) throws JSONException
	{
		long cursor = request.getLong("id");
		long size = request.getLong("pageSize") > 0 ? request.getLong("pageSize") : 10;
		found.sort((a, b) -> Long.compare(b.optLong("Id"), a.optLong("Id")));
		JSONArray data = new JSONArray();
		for (JSONObject homework : found)
		{
			if (data.length() < size && (cursor < 0 || homework.getLong("Id") < cursor))
			{
				data.put(answer(homework, account));
			}
		}
		JSONObject answer = StubServer.ok(data);
		answer.getJSONObject("Header").put("Total", found.size()).put("PageSize", size);
		return answer;
	}

	/** A homework as HomeworkEntity reads it, IsRead for this account. */
	private JSONObject answer(JSONObject homework, Store.Account account) throws JSONException
	{
		Store.Account teacher = mStore.getAccountBySN(homework.getString("SN"));
		JSONObject answer = new JSONObject();
		answer.put("Id", homework.getString("Id"));
		answer.put("CreateDate", homework.getString("CreateDate"));
		answer.put("Content", homework.getString("Content"));
		answer.put("Alias", mStore.getCourseName(homework.getInt("CourseId")));
		answer.put("SN", homework.getString("SN"));
		answer.put("Name", teacher == null ? "" : teacher.person.optString("RealName"));
		answer.put("IsRead", contains(homework.getJSONArray("Readers"), account.sn));
		JSONArray images = new JSONArray();
		JSONArray imageIds = homework.getJSONArray("ImageIds");
		for (int i = 0; i < imageIds.length(); i++)
		{
			images.put(new JSONObject().put("Id", imageIds.getString(i)));
		}
		answer.put("ImageIds", images);
		String classList = "";
		JSONArray classIds = homework.getJSONArray("ClassIds");
		for (int i = 0; i < classIds.length(); i++)
		{
			JSONObject classInfo = mStore.getClassByID(classIds.getInt(i));
			JSONArray students = classInfo.getJSONArray("Students");
			int read = students.length() - unread(homework, students).size();
			classList += (i > 0 ? ";" : "") + classInfo.getString("ClassName") + "," + read + "/" + students.length();
		}
		answer.put("ClassList", classList);
		return answer;
	}

	/** The school's courses as {Id, Name}. */
	private JSONObject getCourse(StubServer.Request request) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.noToken();
		}
		JSONArray courses = new JSONArray();
		for (int i = 0; i < mStore.getCourses().length(); i++)
		{
			JSONObject course = mStore.getCourses().getJSONObject(i);
			courses.put(new JSONObject().put("Id", course.getString("ID")).put("Name", course.getString("Name")));
		}
		return StubServer.ok(courses);
	}

	/** The teacher's classes and the school's courses, each as [{ID, Name}]. */
	private JSONObject getClassAndCourse(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONArray classes = new JSONArray();
		for (int i = 0; i < mStore.getClasses().length(); i++)
		{
			JSONObject classInfo = mStore.getClasses().getJSONObject(i);
			if (contains(classInfo.getJSONArray("Teachers"), account.sn))
			{
				classes.put(new JSONObject().put("ID", classInfo.getInt("ClassID")).put("Name", classInfo.getString("ClassName")));
			}
		}
		JSONArray courses = new JSONArray();
		for (int i = 0; i < mStore.getCourses().length(); i++)
		{
			JSONObject course = mStore.getCourses().getJSONObject(i);
			courses.put(new JSONObject().put("ID", course.getInt("ID")).put("Name", course.getString("Name")));
		}
		return StubServer.ok(new JSONObject().put("ClassInfos", classes).put("CourseInfos", courses));
	}

	/**
	 * Stores a teacher's homework for own classes. A BatchNumber the teacher already sent (a
	 * retry) answers 0 without storing it twice.
	 */
	private synchronized JSONObject addHomework(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String content = request.get("Content").trim();
		String picids = request.get("Picids").trim();
		if (content.isEmpty() && picids.isEmpty())
		{
			return StubServer.fail(1, "作业内容不能为空", null);
		}
		if (mStore.getCourseName(request.getLong("Courseid")).isEmpty())
		{
			return StubServer.fail(1, "科目不存在", null);
		}
		JSONArray classIds = new JSONArray();
		for (String classId : request.get("Classids").split(","))
		{
			JSONObject classInfo = classId.trim().isEmpty() ? null : mStore.getClassByID(Integer.parseInt(classId.trim()));
			if (classInfo == null || !contains(classInfo.getJSONArray("Teachers"), account.sn))
			{
				return StubServer.fail(1, "请选择您任教的班级", null);
			}
			classIds.put(classInfo.getInt("ClassID"));
		}
		for (int i = 0; i < mHomeworks.length(); i++)
		{
			JSONObject homework = mHomeworks.getJSONObject(i);
			if (account.sn.equals(homework.getString("SN")) && request.get("BatchNumber").equals(homework.optString("BatchNumber")))
			{
				return StubServer.ok(null);
			}
		}
		JSONArray imageIds = new JSONArray();
		for (String picid : picids.split(","))
		{
			if (!picid.trim().isEmpty())
			{
				imageIds.put(picid.trim());
			}
		}
		JSONObject homework = new JSONObject();
		homework.put("Id", mNextId++);
		homework.put("SN", account.sn);
		homework.put("ClassIds", classIds);
		homework.put("CourseId", request.getLong("Courseid"));
		homework.put("Content", content);
		homework.put("ImageIds", imageIds);
		homework.put("CreateDate", StubServer.now());
		homework.put("BatchNumber", request.get("BatchNumber"));
		homework.put("Readers", new JSONArray());
		mHomeworks.put(homework);
		return StubServer.ok(null);
	}

	/** Marks the homework read by the token's account, which must be one it is given to. */
	private synchronized JSONObject readHomework(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject homework = find(request.get("Id"));
		if (homework == null)
		{
			return StubServer.fail(1, "作业不存在", null);
		}
		if (!contains(homework.getJSONArray("Readers"), account.sn))
		{
			homework.getJSONArray("Readers").put(account.sn);
		}
		return StubServer.ok(null);
	}

	/** Deletes a homework of the token's teacher. */
	private synchronized JSONObject delHomework(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject homework = find(request.get("Id"));
		if (homework == null || !account.sn.equals(homework.getString("SN")))
		{
			return StubServer.fail(1, "作业不存在", null);
		}
		for (int i = 0; i < mHomeworks.length(); i++)
		{
			if (mHomeworks.getJSONObject(i) == homework)
			{
				mHomeworks.remove(i);
				break;
			}
		}
		return StubServer.ok(null);
	}

	/** The students of the homework's classes who have not read it, as [{SN, RealName, ClassName}]. */
	private synchronized JSONObject getNoRead(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONObject homework = find(request.get("Id"));
		if (homework == null || !account.sn.equals(homework.getString("SN")))
		{
			return StubServer.fail(1, "作业不存在", null);
		}
		JSONArray persons = new JSONArray();
		JSONArray classIds = homework.getJSONArray("ClassIds");
		for (int i = 0; i < classIds.length(); i++)
		{
			JSONObject classInfo = mStore.getClassByID(classIds.getInt(i));
			for (String sn : unread(homework, classInfo.getJSONArray("Students")))
			{
				Store.Account student = mStore.getAccountBySN(sn);
				persons.put(new JSONObject().put("SN", sn).put("ClassName", classInfo.getString("ClassName"))
						.put("RealName", student == null ? sn : student.person.optString("RealName")));
			}
		}
		return StubServer.ok(persons);
	}

	/** The students of the list for whom neither they nor a parent has read the homework. */
	private List<String> unread(JSONObject homework, JSONArray students) throws JSONException
	{
		JSONArray readers = homework.getJSONArray("Readers");
		List<String> unread = new ArrayList<String>();
		for (int i = 0; i < students.length(); i++)
		{
			String student = students.getString(i);
			boolean read = contains(readers, student);
			for (Store.Account parent : mStore.getAccounts())
			{
				read |= student.equals(parent.seed.optString("StudentSN")) && contains(readers, parent.sn);
			}
			if (!read)
			{
				unread.add(student);
			}
		}
		return unread;
	}

	private JSONObject find(String id) throws JSONException
	{
		for (int i = 0; i < mHomeworks.length(); i++)
		{
			if (mHomeworks.getJSONObject(i).getString("Id").equals(id))
			{
				return mHomeworks.getJSONObject(i);
			}
		}
		return null;
	}


	private static boolean contains(JSONArray array, String value) throws JSONException
	{
		for (int i = 0; i < array.length(); i++)
		{
			if (array.getString(i).equals(value))
			{
				return true;
			}
		}
		return false;
	}
}
