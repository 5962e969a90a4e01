/*
 * Reads a settings response into public fields and copies each third-party flag into the shared
 * UserInfo singleton as soon as it is read. The caller passes one named value at a time, with the
 * parser positioned on that value. "setting" is read as an int. "third_party" is walked as an
 * object of boolean flags.
 */
package com.obrara.ovjet.parser;

import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SettingParser implements DataParser {

  /**
   * Raw integer from the "setting" key; it stays 0 when that key never arrives.
   */
  public int mSetting;  
  public boolean mTwitter;
  public boolean mMe2Day;
  public boolean mFacebook;
  public boolean mTel;

  @Override
  public int parse(String jsonName, JsonParser jp) throws JsonParseException,
      IOException {
    if (jsonName.equals("setting")) {
      mSetting = jp.getIntValue();
    } else if (jsonName.equals("third_party")) {
      // Each pass reads a field name and then its value until the object closes. The second
      // nextToken moves from the name onto its value, so getBooleanValue reads the right token.
      while(jp.nextToken() != JsonToken.END_OBJECT) {
        String fieldName = jp.getCurrentName();
        JsonToken token = jp.nextToken();          
        // A null flag is passed over, so both this field and UserInfo keep their previous value.
        if (token != JsonToken.VALUE_NULL) {
          if (fieldName.equals("twitter")) {
        	  mTwitter = jp.getBooleanValue();
        	  UserInfo.getInstance().setTwitter(mTwitter);
          } else if (fieldName.equals("me2day")) {
        	  mMe2Day = jp.getBooleanValue();
        	  UserInfo.getInstance().setMe2Day(mMe2Day);
          } else if (fieldName.equals("facebook")) {
        	  mFacebook = jp.getBooleanValue();
        	  UserInfo.getInstance().setFacebook(mFacebook);
          } else if (fieldName.equals("tel")) {
        	  mTel = jp.getBooleanValue();
        	  UserInfo.getInstance().setTel(mTel);
          } else {
        	  // Unknown keys are skipped whole, so a nested object or array under them cannot
        	  // throw off the name/value loop.
        	  jp.skipChildren();
          }
        }
      }
    }
    return 0;
  }

}
