/*
 * Manages temporary and picture files. It builds time-stamped names, creates a temp folder under
 * internal files storage and a picture folder on external storage, copies files into either,
 * writes byte arrays and deletes files. Copies to the picture folder also start a media scan
 * through a client that scans the new path once connected and disconnects when done. Temp names
 * carry a shared counter, so names made within the same second still differ.
 */
package com.obrara.ovjet.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.obrara.ovjet.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FileUtils
{
	/**
	 * Incremented for every temp name and never reset; it is printed with at least two digits, so
	 * the name grows wider past 99.
	 */
	static int fileIndex = 0;
	
	/**
	 * Returns true when the file existed, whatever delete returned; a missing file or an exception
	 * gives false.
	 */
	public static final boolean deleteFile(String _strFileName)
	{
		boolean bResult = false;
		
		try
		{
			File f = new File(_strFileName);
			if(f.exists())
			{
				f.delete();
				bResult = true;
			}
		}
		catch(Exception e){}
		
		return bResult;
	}
	
	public static String createTempFileName()
	{
		String strTempFileName = "";
		GregorianCalendar date = new GregorianCalendar();
		// The year field is the year minus 1900. The name is tmp_, then that offset, then
		// two-digit month, day, hour, minute and second, then an underscore and the counter.
		strTempFileName = String.format("%s%d%02d%02d%02d%02d%02d_%02d", "tmp_",
										  date.get(Calendar.YEAR) - 1900, //year
										  date.get(Calendar.MONTH) + 1, //month
										  date.get(Calendar.DATE), //day
										  date.get(Calendar.HOUR_OF_DAY), //hour
										  date.get(Calendar.MINUTE), //minute
										  date.get(Calendar.SECOND), //second
										  fileIndex++); //extra
		
		return strTempFileName;
	}
	
	/**
	 * Builds a path in the app cache directory without creating any folder or file.
	 */
	public static final String getTmpFileName(Context _cContext)
	{
		File f = _cContext.getCacheDir();
		String strFileName = "/".concat(createTempFileName());
		
		strFileName = f.getAbsolutePath().concat(strFileName);
		
		return strFileName;
	}
	
	public static final String getTempFolderFileName(Context _cContext)
	{
		String strFileName = "";
		
		strFileName = createTempFolder(_cContext).concat("/").concat(createTempFileName());
		
		return strFileName;
	}
	
	/**
	 * Creates a temp folder under the app's files directory if it is missing, and returns its
	 * absolute path.
	 */
	private static final String createTempFolder(Context _cContext)
	{
		File f = _cContext.getFilesDir();
		String strPath = f.getAbsolutePath().concat("/temp");
		
		f = new File(strPath);
		if(!f.exists()) 
		{
			f.mkdir();
		}
		
		strPath = f.getAbsolutePath();
		
		return strPath;
	}
	
	/**
	 * Deletes only plain files directly inside the temp folder, leaving subfolders. Any exception,
	 * such as a null listing, is printed and ends the loop.
	 */
	public static final void clearTempFolder(Context _cContext)
	{
		final String strTempFolder = createTempFolder(_cContext);
		
		File f = null;
		File fList[] = null;
		File fDel = null;
		
		try
		{
			f = new File(strTempFolder);
			fList = f.listFiles();
			
			for(int i = 0; i < fList.length; i++)
			{
				fDel = fList[i];
				if(fDel.isFile())
				{
					fDel.delete();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the source in 1 KB chunks to a new temp name. It returns the destination path, or
	 * null if the source is missing or any step throws. The destination name, and the counter
	 * step, are taken before the existence check.
	 */
	public static final String saveFileToTempFolder(Context _cContext, String _strFileName)
	{
		String strDestFilePath = "";
		boolean isCopySuccessed = true;
		
		strDestFilePath = createTempFolder(_cContext).concat("/").concat(createTempFileName());
		
		File fileOri = new File(_strFileName);
		if(!fileOri.exists())
			return null;
		
		File fileDest = new File(strDestFilePath);
		FileInputStream is = null;
		FileOutputStream os = null;
		
		int count;
		byte[] buffer = new byte[1024];
		
		try
		{
			is = new FileInputStream(fileOri);
			os = new FileOutputStream(fileDest);
			
			while(true)
			{
				count = is.read(buffer);
				if(count == -1)
					break;
				
				os.write(buffer, 0, count);
			}
			
			is.close();
			os.close();	
		}
		catch(Exception e)
		{
			isCopySuccessed = false;
		}
		finally
		{
			try { if(is != null) is.close(); } catch(Exception e) {}
			try { if(os != null) os.close(); } catch(Exception e) {}
		}
		
		if(isCopySuccessed)
		{
			return strDestFilePath;
		}
		return null;
	}
	
	/**
	 * Creates or truncates the file and returns true only after the whole array is written; any
	 * failure is printed and gives false.
	 */
	public static final boolean saveDataToFile(byte[] _data, String _strFilePath)
	{
		boolean isSuccessedWriteFile = false;
		FileOutputStream fos = null;
		File file = new File(_strFilePath);
		
		try
		{
			fos = new FileOutputStream(file);
			fos.write(_data);
	
			isSuccessedWriteFile = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		finally
		{
			try
			{
				fos.close();
			}
			catch (Exception e)
			{}				
		}
		
		return isSuccessedWriteFile;
	}
	
	/**
	 * A single mkdir under the external storage root, so the folder is created only when that root
	 * exists.
	 */
	private static final String createPictureFolder()
	{
		String strPath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/").concat("com.obrara.ovjet");
		
		File f = new File(strPath);
		if(!f.exists())
		{
			f.mkdir();
		}
		
		strPath = f.getAbsolutePath();
		
		return strPath;
	}
	
	/**
	 * The name is the local time to the second followed by .jpg, so two saves within the same
	 * second produce the same name.
	 */
	private static String createPictureFileName()
	{
		String strFileName = "";
		GregorianCalendar date = new GregorianCalendar();
		strFileName = String.format("%d%02d%02d%02d%02d%02d.jpg",  
										  date.get(Calendar.YEAR), //year
										  date.get(Calendar.MONTH) + 1, //month
										  date.get(Calendar.DATE), //day
										  date.get(Calendar.HOUR_OF_DAY), //hour
										  date.get(Calendar.MINUTE), //minute
										  date.get(Calendar.SECOND)); //second
		return strFileName;
	}
	
	/**
	 * Same copy as saveFileToTempFolder but into the picture folder. On success a media scan is
	 * started, and the path is returned while that scan still runs asynchronously.
	 */
	public static final String saveFileToPictureFolder(String _strFileName)
	{
		String strDestFilePath = "";
		boolean isCopySuccessed = true;
		
		strDestFilePath = createPictureFolder().concat("/").concat(createPictureFileName());
		
		File fileOri = new File(_strFileName);
		if(!fileOri.exists())
			return null;
		
		File fileDest = new File(strDestFilePath);
		FileInputStream is = null;
		FileOutputStream os = null;
		
		int count;
		byte[] buffer = new byte[1024];
		
		try
		{
			is = new FileInputStream(fileOri);
			os = new FileOutputStream(fileDest);
			
			while(true)
			{
				count = is.read(buffer);
				if(count == -1)
					break;
				
				os.write(buffer, 0, count);
			}
			
			is.close();
			os.close();	
		}
		catch(Exception e)
		{
			isCopySuccessed = false;
		}
		finally
		{
			try { if(is != null) is.close(); } catch(Exception e) {}
			try { if(os != null) os.close(); } catch(Exception e) {}
		}
		
		if(isCopySuccessed)
		{
			// Let the media scanner index the copied picture
			MyMediaConnectorClient client = new MyMediaConnectorClient(strDestFilePath);
			
			MediaScannerConnection scanner;
			scanner = new MediaScannerConnection(Global.getApplicationContext(), client);
			// The client must hold the scanner before connect, because onMediaScannerConnected
			// calls scanFile on it.
			client.setScanner(scanner);
			scanner.connect();
			
			return strDestFilePath;
		}
		return null;
	}
        
    /**
     * Bridges scanner callbacks for one file: it scans that file once connected and disconnects
     * when the scan completes.
     */
    private static class MyMediaConnectorClient implements MediaScannerConnection.MediaScannerConnectionClient
    {
		private MediaScannerConnection mScanner;
		private String mFile;
		
		public MyMediaConnectorClient(String file)
		{
			mFile = file;
		}
		
		public void setScanner(MediaScannerConnection scanner)
		{
			mScanner = scanner;
		}
		
		@Override
		public void onMediaScannerConnected()
		{
			mScanner.scanFile(mFile, null);
		}
		@Override
		public void onScanCompleted(String path, Uri uri)
		{
			// Disconnects once the single scan completes and clears the field, so this client is
			// not reused for another scan.
			mScanner.disconnect();
			mScanner = null;
		}
	}
}
