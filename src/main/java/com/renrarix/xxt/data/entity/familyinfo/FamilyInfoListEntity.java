/*
 * Turns a JSON array string into FamilyInfoEntity objects, one per element in array order. They
 * are kept in a list created in the constructor, and getFamilyInfos returns that list itself.
 */
package com.renrarix.xxt.data.entity.familyinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FamilyInfoListEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FamilyInfoEntity> mFamilyInfos;

    public FamilyInfoListEntity() {
        mFamilyInfos = new ArrayList<FamilyInfoEntity>();
    }


    public List<FamilyInfoEntity> getFamilyInfos() {
        return mFamilyInfos;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        // Results are appended, so parsing twice into one instance duplicates entries; a string
        // that is not an array throws before anything is added.
        JSONArray jsonArray = new JSONArray(json);
        int count = jsonArray.length();
        for (int index = 0; index < count; index++) {
            FamilyInfoEntity familyInfo = new FamilyInfoEntity();
            familyInfo.parseEntity(jsonArray.getString(index));
            mFamilyInfos.add(familyInfo);
        }
    }
}
