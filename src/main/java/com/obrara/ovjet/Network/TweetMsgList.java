/*
 * Keeps one TweetMsg per message ID and fills those messages from a Jackson streaming array of
 * message JSON objects. Parse and ParseChildMsg read each object field by field into a main
 * message, plus an original message and, in Parse only, a parent message. Every one of these goes
 * through addMsg, which keeps the first instance seen for an ID. A full record may update a stored
 * one that held only original info. The instance addMsg returns is the one linked as a child and
 * handed to the owner, so all references share the stored copy. Both parsers return 0 on success
 * and 3 after logging any exception.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.sql.Timestamp;
import java.util.HashMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TweetMsgList {

	private static final String TAG = TweetMsgList.class.getSimpleName();

	/**
	 * Maps a message ID to its single stored instance; addMsg is the only method here that puts
	 * into it.
	 */
	private HashMap<Integer, TweetMsg> mMsgList = new HashMap<Integer, TweetMsg>();

	public TweetMsgList() {}

	/**
	 * Returns the stored message for newMsg.mID, which is not always newMsg. For an unseen ID,
	 * newMsg is stored and returned. For a seen ID, the stored message is returned; newMsg is
	 * first passed to its update only when newMsg is a full record and the stored one is
	 * original-only. Example: ID 5 is stored as an original-only stub, then a full message 5
	 * updates it; a second full message 5 is dropped. Callers must keep the return value.
	 */
	public TweetMsg addMsg(TweetMsg newMsg) {
		TweetMsg preMsg = mMsgList.get(newMsg.mID);
		if (preMsg == null) {
			mMsgList.put(Integer.valueOf(newMsg.mID), newMsg);
			preMsg = newMsg;
		} else if (newMsg.mOnlyOriInfo == false && preMsg.mOnlyOriInfo == true) {
			preMsg.update(newMsg);
		}

		return preMsg;
	}

	/**
	 * Null when the ID was never added, or after clear.
	 */
	public TweetMsg getMsg(int msgID) {
		return mMsgList.get(Integer.valueOf(msgID));
	}

	public void clear() {
		mMsgList.clear();
	}

	/**
	 * Unprefixed keys fill the message itself; Original* keys fill a separate original message and
	 * Parent* keys a separate parent message.
	 */
	private static final String JSON_OBJECT_MSGID = "Id";
	private static final String JSON_OBJECT_ATOBJTYPE = "AtObjType";
	private static final String JSON_OBJECT_ATOBJID = "AtObjId";
	private static final String JSON_OBJECT_TOOBJID = "ToObjId";
	private static final String JSON_OBJECT_FROMOBJID = "FromObjId";
	private static final String JSON_OBJECT_FROMIMAGE = "FromObjImage";
	private static final String JSON_OBJECT_FROMICONINDEX = "FromObjIcon";

	private static final String JSON_OBJECT_ORIG_ATOBJTYPE = "OriginalAtObjType";
	private static final String JSON_OBJECT_ORIG_ATOBJID = "OriginalAtObjId";
	private static final String JSON_OBJECT_ORIG_FROMOBJID = "OriginalFromObjId";
	private static final String JSON_OBJECT_ORI_VALID = "OriginalValidMark";
	private static final String JSON_OBJECT_ORIG_ORIGMSGID = "OriginalId";
	private static final String JSON_OBJECT_ORIG_MSG_BODY = "OriginalMsg";
	private static final String JSON_OBJECT_ORIG_FROMNAME = "OriginalFromName";
	private static final String JSON_OBJECT_ORIG_ATNAME = "OriginalAtName";

	private static final String JSON_OBJECT_PARENT_ATOBJTYPE = "ParentAtObjType";
	private static final String JSON_OBJECT_PARENT_VALID = "ParentValidMark";
	private static final String JSON_OBJECT_PARENT_ATOBJID = "ParentAtObjId";
	private static final String JSON_OBJECT_PARENT_FROMOBJID = "ParentFromObjId";
	private static final String JSON_OBJECT_PARENT_TOOBJID = "ParentToObjId";
	private static final String JSON_OBJECT_PARENT_TONAME = "ParentToName";
	private static final String JSON_OBJECT_PARENT_FROMNAME = "ParentFromName";
	private static final String JSON_OBJECT_PARENT_ATNAME = "ParentAtName";

	private static final String JSON_OBJECT_PARENT_MSGID = "ParentMsgId";
	private static final String JSON_OBJECT_PARENT_MSG = "ParentMsg";

	private static final String JSON_OBJECT_MSG_TYPE = "MsgType";
	private static final String JSON_OBJECT_MSG_IMAGE_URL = "Image";
	private static final String JSON_OBJECT_CREATETIME = "CreateTime";
	private static final String JSON_OBJECT_FROMNAME = "FromName";
	private static final String JSON_OBJECT_TONAME = "ToName";
	private static final String JSON_OBJECT_ATNAME = "AtName";
	private static final String JSON_OBJECT_MSG_BODY = "Msg";

	// Message 파싱 함수
	// addChild : 	원본 객체에 대해 출력 간원객체를 설정할 것인가?
	// checkMore : 	더 받을 데이터가 있는지 체크할 것인가?
	public Integer Parse(JsonParser jp, HerbObject ownerObj, boolean addChild, boolean checkMore) {
		// jp must already be past the array's START_ARRAY, because each outer nextToken is taken
		// as the start of one element. oMsg and pMsg are created only when null and reset only
		// after being stored, so a later element never writes into a stored instance.
		TweetMsg iMsg = null;
		TweetMsg oMsg = null;
		TweetMsg pMsg = null;

		// preCount is the owner's list size before this batch and curCount the number of elements
		// read; together they decide the no-more flag.
		int preCount = 0;
		int curCount = 0;

		try {
			if (ownerObj != null) {
				preCount = ownerObj.getMsgList().size();
			}
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				iMsg = new TweetMsg();

				if (oMsg == null) {
					oMsg = new TweetMsg();
				}

				if (pMsg == null) {
					pMsg = new TweetMsg();
				}

				boolean addParent = false;
				boolean addOriginal = false;

				curCount++;
				// Each pass reads a field name and then moves to its value. A JSON null leaves
				// that field at its default, and unknown keys are ignored.
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					String fieldName = jp.getCurrentName();

					if (jp.nextToken() == JsonToken.VALUE_NULL) {
						continue;
					}

					if (fieldName.equals(JSON_OBJECT_MSGID)) {
						iMsg.mID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_CREATETIME)) {
						// Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form;
						// any other text throws and the whole parse returns 3.
						iMsg.mCreateTime = Timestamp.valueOf(jp.getText());
					} else if (fieldName.equals(JSON_OBJECT_ATOBJTYPE)) {
						iMsg.mAtObjectType = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_ATOBJID)) {
						iMsg.mAtObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_TOOBJID)) {
						iMsg.mToObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_FROMOBJID)) {
						iMsg.mFromObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_FROMIMAGE)) {
						iMsg.mFromImage = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_FROMICONINDEX)) {
						iMsg.mFromIconIndex = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_ORIG_ATOBJTYPE)) {
						oMsg.mAtObjectType = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_ORIG_ATOBJID)) {
						oMsg.mAtObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_ORIG_FROMOBJID)) {
						oMsg.mFromObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_ORIG_ORIGMSGID)) {
						// An OriginalId of 0 counts as no original: only a nonzero ID is recorded
						// on the message and causes the original to be stored.
						oMsg.mID = jp.getIntValue();
						if (oMsg.mID != 0) {
							iMsg.mOriginalID = oMsg.mID;
							addOriginal = true;
						}
					} else if (fieldName.equals(JSON_OBJECT_ORI_VALID)) {
						// Only 1 means valid; 0 or any other integer gives false.
						oMsg.mValid = jp.getIntValue() == 1 ? true : false;
					} else if (fieldName.equals(JSON_OBJECT_ORIG_MSG_BODY)) {
						String _msg = jp.getText();
						// Carriage returns are stripped, so "a\r\nb" is kept as "a\nb".
						_msg = _msg.replace("\r", "");
						oMsg.mMsg = _msg;
					} else if (fieldName.equals(JSON_OBJECT_ORIG_ATNAME)) {
						oMsg.mAtName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_ORIG_FROMNAME)) {
						oMsg.mFromName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_PARENT_ATOBJTYPE)) {
						pMsg.mAtObjectType = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_PARENT_ATOBJID)) {
						pMsg.mAtObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_PARENT_FROMOBJID)) {
						pMsg.mFromObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_PARENT_TOOBJID)) {
						pMsg.mToObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_PARENT_TONAME)) {
						pMsg.mToName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_PARENT_MSGID)) {
						// As with OriginalId, a ParentMsgId of 0 means no parent; only a nonzero
						// ID is recorded and causes the parent to be stored.
						pMsg.mID = jp.getIntValue();
						if (pMsg.mID != 0) {
							iMsg.mParentID = pMsg.mID;
							addParent = true;
						}
					} else if (fieldName.equals(JSON_OBJECT_PARENT_VALID)) {
						pMsg.mValid = jp.getIntValue() == 1 ? true : false;
					} else if (fieldName.equals(JSON_OBJECT_PARENT_MSG)) {
						String _msg = jp.getText();
						_msg = _msg.replace("\r", "");
						pMsg.mMsg = _msg;
					} else if (fieldName.equals(JSON_OBJECT_PARENT_ATNAME)) {
						pMsg.mAtName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_PARENT_FROMNAME)) {
						pMsg.mFromName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_MSG_TYPE)) {
						iMsg.mMsgType = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_MSG_BODY)) {
						String _msg = jp.getText();
						_msg = _msg.replace("\r", "");
						iMsg.mMsg = _msg;
					} else if (fieldName.equals(JSON_OBJECT_MSG_IMAGE_URL)) {
						iMsg.mImageUrl = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_ATNAME)) {
						iMsg.mAtName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_TONAME)) {
						iMsg.mToName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_FROMNAME)) {
						iMsg.mFromName = jp.getText();
					}
				}

				// From here on iMsg is the stored instance, possibly an earlier copy with the same
				// ID, so the child link and the owner share it.
				iMsg = addMsg(iMsg);

				if (addOriginal == true) {
					// Marked original-only before storing, so a later full record with this ID can
					// update it through addMsg.
					oMsg.mOnlyOriInfo = true;
					oMsg = addMsg(oMsg);
					if (oMsg != null) {
						// With addChild false the original is still stored but gets no link to
						// this message.
						if (addChild == true) {
							oMsg.addChild(iMsg);
						}
					}
					// Cleared after storing so the next element builds a fresh original instead of
					// overwriting the stored one.
					oMsg = null;
				}

				if (addParent == true) {

					if (iMsg.mOriginalID != pMsg.mID) // 원본과 부모가 같으면 중복으로 추가해주지 않는다.
					{
						pMsg.mOnlyOriInfo = true;
						// The return value is unused, and the parent gets no link to this message;
						// only the map entry is made or updated.
						addMsg(pMsg);
					}

					pMsg = null;
				}

				if (ownerObj != null) {
					ownerObj.addMsg(iMsg);
				}
			}

			if (ownerObj != null) {
				// Sorted once per batch, after all elements are added.
				ownerObj.sortMsg();

				// No-more is set only when checkMore is true and either the owner's list size did
				// not change or fewer than 10 elements came in. Example: 7 elements always set it.
				// 12 elements that grow the list from 20 to 25 leave it unset.
				if (preCount == ownerObj.getMsgList().size() || curCount < 10) {
					if (checkMore == true) {
						ownerObj.setNoMoreMsg(true);
					}
				}
			}

		} catch (Exception ex) {
			// Any failure ends the parse here, such as a bad timestamp or a non-numeric value read
			// with getIntValue. Messages stored before it stay in this list and the owner, but
			// sorting and the no-more check are skipped.
			SmartLog.getInstance().e(TAG, ex.toString());

			return 3;
		}
		return 0;
	}

	public Integer ParseChildMsg(JsonParser jp, int ownerMessageID) {
		// Same element walk as Parse, but Parent*, FromObjImage and FromObjIcon keys are ignored.
		// Every original found is always linked to its child, and no owner object is involved.
		TweetMsg iMsg = null;
		TweetMsg oMsg = null;

		int curCount = 0;

		try {
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				iMsg = new TweetMsg();

				if (oMsg == null) {
					oMsg = new TweetMsg();
				}

				boolean addOriginal = false;

				curCount++;
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					String fieldName = jp.getCurrentName();

					if (jp.nextToken() == JsonToken.VALUE_NULL) {
						continue;
					}

					if (fieldName.equals(JSON_OBJECT_MSGID)) {
						iMsg.mID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_CREATETIME)) {
						iMsg.mCreateTime = Timestamp.valueOf(jp.getText());
					} else if (fieldName.equals(JSON_OBJECT_ATOBJTYPE)) {
						iMsg.mAtObjectType = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_ATOBJID)) {
						iMsg.mAtObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_TOOBJID)) {
						iMsg.mToObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_FROMOBJID)) {
						iMsg.mFromObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_ORIG_ATOBJTYPE)) {
						oMsg.mAtObjectType = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_ORIG_ATOBJID)) {
						oMsg.mAtObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_ORIG_FROMOBJID)) {
						oMsg.mFromObjectID = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_ORIG_ORIGMSGID)) {
						oMsg.mID = jp.getIntValue();
						if (oMsg.mID != 0) {
							iMsg.mOriginalID = oMsg.mID;
							addOriginal = true;
						}
					} else if (fieldName.equals(JSON_OBJECT_ORI_VALID)) {
						oMsg.mValid = jp.getIntValue() == 1 ? true : false;
					} else if (fieldName.equals(JSON_OBJECT_ORIG_MSG_BODY)) {
						String _msg = jp.getText();
						_msg = _msg.replace("\r", "");
						oMsg.mMsg = _msg;
					} else if (fieldName.equals(JSON_OBJECT_ORIG_ATNAME)) {
						oMsg.mAtName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_ORIG_FROMNAME)) {
						oMsg.mFromName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_MSG_TYPE)) {
						iMsg.mMsgType = jp.getIntValue();
					} else if (fieldName.equals(JSON_OBJECT_MSG_BODY)) {
						String _msg = jp.getText();
						_msg = _msg.replace("\r", "");
						iMsg.mMsg = _msg;
					} else if (fieldName.equals(JSON_OBJECT_MSG_IMAGE_URL)) {
						iMsg.mImageUrl = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_ATNAME)) {
						iMsg.mAtName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_TONAME)) {
						iMsg.mToName = jp.getText();
					} else if (fieldName.equals(JSON_OBJECT_FROMNAME)) {
						iMsg.mFromName = jp.getText();
					}
				}

				iMsg = addMsg(iMsg);

				if (addOriginal == true) {
					oMsg.mOnlyOriInfo = true;
					oMsg = addMsg(oMsg);
					if (oMsg != null) {
						oMsg.addChild(iMsg);
					}
					oMsg = null;
				}
			}

			// Fewer than 10 elements marks the message with ownerMessageID as having no more
			// children. An ID not in this list is skipped, and 10 or more elements leave the flag
			// untouched.
			if (curCount < 10) {
				TweetMsg parentMsg = getMsg(ownerMessageID);
				if (parentMsg != null) {
					parentMsg.setNoMoreChild(true);
				}
			}

		} catch (Exception ex) {
			// Returns 3 like Parse, leaving already stored messages in place.
			SmartLog.getInstance().e(TAG, ex.toString());
			return 3;
		}
		return 0;
	}

}
