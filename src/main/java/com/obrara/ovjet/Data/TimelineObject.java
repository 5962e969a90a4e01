/*
 * Holds one object, user or invite entry from timeline JSON, along with the helpers a list row
 * uses for display: a visible name, a joined address and a default image slot. Several fields
 * accept alternative JSON keys, so the same class can carry either an object payload or an invite
 * payload.
 */
package com.obrara.ovjet.data;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class TimelineObject extends ParsableData {

    /**
     * 해쉬태그에서 사용하는 object 객체
     * 
     * type은 2가지 성격을 가진다.
     * 1. 오브젝트 타입
     * 2. 초대 타입
     */
    
    // 아이디는 두개의 명칭으로 사용한다.
    @InjectJson("id, tag_id")
    public int     mId;

    @InjectJson("name, invite_name")
    public String  mName;

    @InjectJson("nickname")
    public String  mNickName;

    // 아래는 오브젝트에서 사용하는 인자
    @InjectJson("tag_title")
    public String  mTagTitle;

    /**
     * Holds either an object type such as poi or star or an invite type, depending on which key
     * the payload used. getDefaultImageIndex recognises only the object values.
     */
    @InjectJson("object_type, invite_type")
    public String  mType;

    @InjectJson("category_name")
    public String  mCateName;

    @InjectJson("category_id")
    public int     mCateId;

    @InjectJson("address1")
    public String  mAddress1;

    @InjectJson("address2")
    public String  mAddress2;

    @InjectJson("address3")
    public String  mAddress3;

    @InjectJson("description")
    public String  mDesc;

    @InjectJson("image, invite_image")
    public String  mImage;

    @InjectJson("sex")
    public String  mGenger;

    @InjectJson("verification")
    public String  mVerification;

    /**
     * The coordinates are stored as float, which keeps about seven significant digits.
     */
    @InjectJson("lat")
    public float   mLat;

    @InjectJson("long")
    public float   mLon;

    /**
     * A non-empty nickname wins. Otherwise the name is returned as it is, which may be null.
     */
    public String getVisualName() {
        String name = "";

        if (mNickName != null && mNickName.length() > 0) {
            name = mNickName;
        } else {
            name = mName;
        }

        return name;
    }

    public String getAddress() {
        // Each present part is followed by a space, so parts A, null and C give "A C " with a
        // trailing space, and all null parts give an empty string.
        StringBuilder sb = new StringBuilder();
        if (mAddress1 != null) {
            sb.append(mAddress1);
            sb.append(" ");
        }

        if (mAddress2 != null) {
            sb.append(mAddress2);
            sb.append(" ");
        }

        if (mAddress3 != null) {
            sb.append(mAddress3);
            sb.append(" ");
        }

        return sb.toString();
    }

    public int getDefaultImageIndex() {
        // Object type takes priority over gender: poi gives 3 and star gives 4. Any other type
        // falls back to 1 for male, 2 for female and 0 otherwise, and all of these matches are
        // case-sensitive.
        if (TimelineItem.O_TYPE_POI.equals(mType)) {
            return 3;
        } else if (TimelineItem.O_TYPE_STAR.equals(mType)) {
            return 4;
        } else {
            if ("male".equals(mGenger)) {
                return 1;
            } else if ("female".equals(mGenger)) {
                return 2;
            } else {
                // 0 : 유저 이미지가 아무것도 없을 경우에 보여질 디폴트 이미지
                return 0;
            }
        }

    }

    @Override
    protected boolean parseDetail(String field, JsonParser jp) throws IOException {
        // Returns false for every field without touching the parser.
        return false;
    }
}
