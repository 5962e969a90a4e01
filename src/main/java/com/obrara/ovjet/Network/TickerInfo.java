/*
 * Holds one ticker entry, either a notice or an object mention, read field by field from a JSON
 * object. parse fills the public fields from the matching keys and leaves unknown keys and
 * untouched defaults as they are. TickerList then reads the fields directly and switches
 * mTickerType to notice for notice lists.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TickerInfo implements Serializable{
	public static final int TICKER_TYPE_NOTICE	= 1;
	public static final int TICKER_TYPE_OBJECT	= 2;
	
	public static final int NOTICE_TYPE_NORMAL = 1;   
	public static final int NOTICE_TYPE_LINK = 2; 

	private static final String TAG = TickerInfo.class.getSimpleName();
	
	private static final String JSON_OBJECT_OBJ_TYPE	= "Type";
	private static final String JSON_OBJECT_OBJ_ID		= "Id";
	private static final String JSON_OBJECT_NAME		= "Name";
	private static final String JSON_OBJECT_IMAGE		= "Image";
	private static final String JSON_OBJECT_MSG 		= "Message";
	private static final String JSON_OBJECT_ICON		= "Icon";
	private static final String JSON_OBJECT_TITLE		= "Title";
	private static final String JSON_OBJECT_LINK 		= "Link";
	
	public String	mObjectName 	= "";
	public String	mObjectImageUrl	= "";
	public String 	mMsg			= "";
	public String	mTitle			= "";
	public String 	mLink			= "";
	public int		mObjectType;
	public int		mObjectId;
	public int		mIconIndex;
	public int		mNoticeType;
	public int		mTickerType		= TICKER_TYPE_OBJECT;

	public int parse(JsonParser jp)
	{
		try{
			// The parser must sit on the object's opening brace. Each pass reads a key, steps to
			// its value and stops at the closing brace, so every value is expected to be a single
			// token.
			while(jp.nextToken() != JsonToken.END_OBJECT){
				String fieldName = jp.getCurrentName();
				jp.nextToken();
				if(fieldName.equals(JSON_OBJECT_OBJ_TYPE)){
					mObjectType = jp.getIntValue();
					// The one Type value serves as both the object type and the notice type.
					mNoticeType = mObjectType;
				}
				else if(fieldName.equals(JSON_OBJECT_OBJ_ID)){
					mObjectId = jp.getIntValue();
				}
				else if(fieldName.equals(JSON_OBJECT_NAME)){
		        	mObjectName = jp.getText();
		        }
				else if(fieldName.equals(JSON_OBJECT_IMAGE)){
		        	mObjectImageUrl = jp.getText();
		        }
				else if(fieldName.equals(JSON_OBJECT_MSG)){
					mMsg = jp.getText();
		        }
				else if(fieldName.equals(JSON_OBJECT_ICON)){
					mIconIndex = jp.getIntValue();
				}
				else if(fieldName.equals(JSON_OBJECT_TITLE)){
					mTitle = jp.getText();
				}
				else if(fieldName.equals(JSON_OBJECT_LINK)) {
					mLink = jp.getText();
				}
			}
			
			return 0;
		}
		catch(Exception e){
			// A failure returns 3 and leaves in place the fields read so far.
			SmartLog.getInstance().e(TAG, e.toString());
			return 3;
		}
	}
}
