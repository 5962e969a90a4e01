package com.obrara.ovjet.data;

/** One row of LikePopupMenu: an id, a name and an image (with its default image index). */
public class LikeMenuItem {
    private int mItemId;
    private String mName;
    private String mImgUrl;
    private int mImgDefIndex;

    public void setItemId(int id) {
        mItemId = id;
    }

    public int getItemId() {
        return mItemId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setImgUrl(String url, int defIndex) {
        mImgUrl = url;
        mImgDefIndex = defIndex;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public int getImgDefIndex() {
        return mImgDefIndex;
    }
}
