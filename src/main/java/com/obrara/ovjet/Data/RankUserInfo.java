/*
 * A ranked user filled entirely from the JSON keys in its annotations and shown through the
 * preview-icon interface. parseDetail always returns false, so every unmapped key is skipped.
 */
package com.obrara.ovjet.data;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class RankUserInfo extends ParsableData implements PreviewIconInterface
{
	@InjectJson(value = "id")
	public int mId;
	@InjectJson(value = "name")
	public String mName;
	@InjectJson(value = "nickname")
	public String mNickName;
	@InjectJson(value = "image")
	public String mImage;
	@InjectJson(value = "is_master")
	public boolean mIsMaster;
	@InjectJson(value = "sex")
	public String mGender;
	@InjectJson(value = "master_point")
	public float mPoint;

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException
	{
		return false;
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public String getImageUrl()
	{
		return mImage;
	}

	@Override
	public String getName()
	{
		return mName;
	}

	@Override
	public String getVisualName()
	{
		// The nickname wins unless it is null or empty. For example, an empty nickname with the
		// name "Kim" yields "Kim".
		return (mNickName == null || mNickName.length() == 0) ? mName : mNickName;
	}

	@Override
	public String getTagName()
	{
		return null;
	}

	@Override
	public String getBadge()
	{
		return null;
	}
	
	public int getDefaultImageIndex(){
    	// Calling equals on the literal tolerates a null mGender. Only an exact "male" gives 1,
    	// and any other value, including null, gives 2.
    	return "male".equals(mGender) ? 1 : 2;
    }

}
