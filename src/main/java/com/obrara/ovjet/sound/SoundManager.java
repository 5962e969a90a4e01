/*
 * Plays one sound resource at a time through an eagerly created singleton that holds a single
 * MediaPlayer. init must store a Context first. play then checks the sound preference, any active
 * music and the ringer mode before it replaces the earlier player.
 */
package com.obrara.ovjet.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obrara.ovjet.preference.SharedPreferenceManager;

public class SoundManager
{
	private static final String TAG = "SoundManager";
	private static SoundManager mInstance = null;
	
	static 
	{
		mInstance = new SoundManager();
	}
	
	SoundManager()
	{}
	
	public static SoundManager getInstance()
	{
		return mInstance;
	}
	
	private MediaPlayer _mp = null;
	private Context mContext = null;
	
	public void init(Context _cContext)
	{
		this.mContext = _cContext;
	}
	
	public void play(int _iSoundId)
	{
		if(null == this.mContext)
			return;
		
		if(!SharedPreferenceManager.getInstance().isSoundOn())
			return;
		
		AudioManager am = null;
		am = (AudioManager)this.mContext.getSystemService(Context.AUDIO_SERVICE);
		
		if(am.isMusicActive())
			return;
		
		// Silent and vibrate ringer modes both suppress the sound, in addition to the preference
		// and active-music checks above.
		if(am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
		{
			return;
		}
		
		// The previous player is stopped and released before a new one is created, so at most one
		// player is held at a time.
		if(_mp != null)
		{
			if(_mp.isPlaying())
				_mp.stop();
			_mp.release();
			_mp = null;
		}
		
		_mp = MediaPlayer.create(this.mContext, _iSoundId);
		
		if(_mp != null)
		{
			_mp.start();
		}
	}
}
