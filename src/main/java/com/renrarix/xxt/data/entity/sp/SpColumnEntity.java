/*
 * Models a node in a tree of columns: each node has an id, a name, a developer type and content,
 * plus child columns of the same type. parseEntity reads a JSON object and recurses into its
 * SubColumn array. getJsonString walks the tree the other way, using the same keys that
 * parseEntity reads.
 */
package com.renrarix.xxt.data.entity.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpColumnEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mColumnID;

    // 列表名
    private String mName;

    private int mDeveloperType;

    private String mDeveloperContent;

    // 二级列表
    private List<SpColumnEntity> mSpSubColumns;

    public SpColumnEntity() {
        mName = "";

        mDeveloperContent = "";

        // Starts empty rather than null, so parseEntity and getJsonString can use the list without
        // null checks.
        mSpSubColumns = new ArrayList<SpColumnEntity>();
    }

    public int getColumnID() {
        return mColumnID;
    }

    public void setColumnID(int columnID) {
        mColumnID = columnID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getDeveloperType() {
        return mDeveloperType;
    }

    public void setDeveloperType(int developerType) {
        mDeveloperType = developerType;
    }

    public String getDeveloperContent() {
        return mDeveloperContent;
    }

    public void setDeveloperContent(String developerContent) {
        mDeveloperContent = developerContent;
    }

    public List<SpColumnEntity> getSpSubColumns() {
        return mSpSubColumns;
    }

    public void setSpSubColumns(List<SpColumnEntity> spSubColumns) {
        mSpSubColumns = spSubColumns;
    }

    /**
     * Only keys that are present and not null overwrite fields; the rest keep their current
     * values. Children are appended, so parsing twice into the same object duplicates them.
     */
    @Override
    public void parseEntity(String jsonS) throws JSONException {
        JSONObject jo = new JSONObject(jsonS);

        if (!jo.isNull("Name")) {
            mName = jo.getString("Name");
        }

        if (!jo.isNull("ColumnID")) {
            mColumnID = jo.getInt("ColumnID");
        }

        if (!jo.isNull("DeveloperType")) {
            mDeveloperType = jo.getInt("DeveloperType");
        }

        if (!jo.isNull("DeveloperContent")) {
            mDeveloperContent = jo.getString("DeveloperContent");
        }

        if (!jo.isNull("SubColumn")) {
            JSONArray ja = jo.getJSONArray("SubColumn");
            for (int i = 0; i < ja.length(); i++) {
                SpColumnEntity ce = new SpColumnEntity();
                // Each element is read with getString and parsed by a fresh child, so nesting goes
                // as deep as the JSON does.
                ce.parseEntity(ja.getString(i));
                mSpSubColumns.add(ce);
            }
        }
    }

    public JSONObject getJsonString() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("ColumnID", mColumnID);
        jo.put("Name", mName);
        jo.put("DeveloperType", mDeveloperType);
        jo.put("DeveloperContent", mDeveloperContent);
        // SubColumn is left out when there are no children. On parsing, an absent key leaves the
        // list empty, so an empty list round-trips as an empty list.
        if (mSpSubColumns.size() > 0) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < mSpSubColumns.size(); i++) {
                JSONObject joo = mSpSubColumns.get(i).getJsonString();
                ja.put(joo);
            }
            jo.put("SubColumn", ja);
        }

        return jo;
    }
}
