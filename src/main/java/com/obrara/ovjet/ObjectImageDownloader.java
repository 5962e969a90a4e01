/*
 * Fetches and decodes every image of an event object (type 100), then tells a listener once each
 * URL has produced a bitmap. reqDownload queues one download per URL, tagged with the object's
 * ObjectIndex, and records the object in mObjectMap. update turns each finished download into a
 * decode request limited to 200 by 200. onDecoderState appends each decoded bitmap to the object's
 * image list and fires the listener when the count reaches the URL count. init must run before
 * requests so that both notification sources reach this instance; release unregisters it.
 */
package com.obrara.ovjet;

import android.graphics.Bitmap;

import com.obrara.ovjet.Data.ObjectIndex;
import com.obrara.ovjet.Network.EventObject;
import com.obrara.ovjet.Network.HerbObject;
import com.obrara.ovjet.Network.ImageManager;
import com.obrara.ovjet.Network.ImageManager.ImageInfo;
import com.obrara.ovjet.Network.ImageManager.iImageManagerObserver;
import com.obrara.ovjet.Utilities.ImageDecoder;
import com.obrara.ovjet.Utilities.ImageDecoder.ImageDecoderListener;
import com.obrara.ovjet.Utilities.ImageDecoder.ImageDecodingInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ObjectImageDownloader implements ImageDecoderListener, iImageManagerObserver
{
	private HashMap<ObjectIndex, HerbObject> mObjectMap = new HashMap<ObjectIndex, HerbObject>();
	private ObjectImageDownloaderListener mListener;

	public void init()
	{
		ImageManager.getInstance().addObserver(this);
		ImageDecoder.getInstance().addListener(this);
	}

	public void release()
	{
		ImageManager.getInstance().removeObserver(this);
		ImageDecoder.getInstance().removeListener(this);
	}

	public void setListener(final ObjectImageDownloaderListener listener)
	{
		mListener = listener;
	}

	public void reqDownload(final HerbObject obj)
	{
		// Only type 100 is handled; requests for any other type do nothing.
		switch (obj.GetType())
		{
		case 100:
			final EventObject eventObj = (EventObject)obj;

			final ArrayList<String> urlList = eventObj.getImageUrlList();
			final int imageCount = urlList.size();

			// An event with no URLs is never recorded, so the listener is not called for it.
			if (imageCount == 0)
			{
				return;
			}

			final ObjectIndex index = new ObjectIndex(obj.GetType(), obj.GetID());
			// The old bitmaps are cleared so that the count check in onDecoderState starts from
			// zero when an object is requested again.
			eventObj.getImageList().clear();
			String url;
			ImageInfo image;
			final ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();

			for (int i = 0; i < imageCount; i++)
			{
				url = urlList.get(i);

				image = new ImageInfo();
				image._owner = this;
				image._imageType = 4;
				image._imageName = url;
				image._thumbnail = false;
				// _param1 is set but never carried into the decode request, so bitmaps are
				// appended in the order their decodes finish, not in URL order.
				image._param1 = i;
				image._param3 = index;
				imageList.add(image);
			}
			ImageManager.getInstance().ReqDownload(imageList);

			mObjectMap.put(index, obj);
			break;
		}
	}

	public void update(final String notification, final ImageInfo imageInfo)
	{
		if (notification == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE")
		{
			// Downloads requested by other owners, or with another image type, are ignored.
			if (imageInfo._owner != this || imageInfo._imageType != 4)
			{
				return;
			}

			final ImageDecodingInfo decInfo = new ImageDecodingInfo();
			decInfo.mOwner = this;
			decInfo.mFilePath = imageInfo._localPath;
			decInfo.mMaxHeight = 200;
			decInfo.mMaxWidth = 200;
			decInfo.mParam4 = imageInfo._param3;
			decInfo.mDeleteImageAfterDecoding = false;

			ImageDecoder.getInstance().reqImageDeconding(decInfo);
		}
		else
		{
			// Any other notification for this downloader's images stops tracking. Later completions
			// for that object find no entry and are dropped, so the listener is never called.
			if (imageInfo._owner == this)
			{
				mObjectMap.remove((ObjectIndex)imageInfo._param3);
			}
		}
	}

	public void onDecoderState(final String msg, final ImageDecodingInfo info)
	{
		if (msg == "IMAGE_DECODING_COMPLETE")
		{
			// Only decodes this instance requested for event objects are handled.
			if (info.mOwner != this || ((ObjectIndex)info.mParam4).mType != 100)
			{
				return;
			}

			final EventObject eventObj = (EventObject)mObjectMap.get((ObjectIndex)info.mParam4);
			if (eventObj != null)
			{
				final ArrayList<Bitmap> imageList = eventObj.getImageList();
				imageList.add(info.mResult);

				// 모든 이미지가 다운로드된 경우
				if (eventObj.getImageUrlList().size() == imageList.size())
				{
					// For example, with 3 URLs the third appended bitmap makes both sizes 3, so
					// the entry is removed before the listener is called and any later decode for
					// that index is dropped.
					mObjectMap.remove((ObjectIndex)info.mParam4);

					if (mListener != null)
					{
						mListener.imageDownloadComplete((HerbObject)eventObj);
					}
				}
			}
		}
		else
		{
			// A failed decode of this downloader's image stops tracking; bitmaps already appended
			// stay on the object until it is requested again.
			if (info.mOwner == this)
			{
				mObjectMap.remove((ObjectIndex)info.mParam4);
			}
		}
	}

	// --------------------------------------------------------------------------------------------------------
	public interface ObjectImageDownloaderListener
	{
		void imageDownloadComplete(final HerbObject obj);
	};
};
