/*
 * Builds the app's storage paths under one root directory, creating each folder on demand. Around
 * that root it offers file helpers: recursive delete, appending, reading and deleting named files,
 * and slicing byte arrays. The root is recomputed on every call from the external storage state
 * and the SDK level. getImage chains getPicPath, scaleImage and saveImage to write a downscaled
 * PNG of each screenshot into ZoomPicture under the same file name.
 */
package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.MaApplication;
import com.quatalin.R;
import com.tech.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FileUtil
 * 文件操作工具类
 *
 */
public class FileUtil
{
	/** 本地数据地址 */
	private static String getApkDataFilePath()
	{
		File file =MaApplication.getContext().getFilesDir();
		return file.toString();
	}
	
	/** 本地根路径 */
	public static String getRootPath()
	{
		StringBuilder sb = new StringBuilder();

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			// On Android 11 (API 30) and newer, the app's internal files directory is used even
			// when external storage is mounted. Older versions use the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				sb.append(getApkDataFilePath());
			} else {
				sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
			}
		}
		else
		{
			sb.append(getApkDataFilePath());
		}
		String strRootPath = sb.toString();
		File file = new File(strRootPath);
		// Created here so every child folder built from the root has an existing parent.
		if (!file.exists())
		{
			file.mkdirs();
		}
		return strRootPath;
	}
	
	/** 
	 * 标准数据地址
	 * @return 本地标准缓存数据文件路径
	 */
	public static String getLocalTempPath()
	{
		String strTargetPath = getRootPath() + "/Temp";
		File file = new File(strTargetPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return strTargetPath;
	}
	
	/** 
	 * 本地录像数据地址
	 * @return 本地录像数据文件路径
	 */
	public static String getLocalVideoPath()
	{
		String strTargetPath = getRootPath() + "/Local";
		File file = new File(strTargetPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return strTargetPath;
	}
	
	/**
	 * 本地截图保存路径
	 * @return 本地截图保存路径
	 */
	public static String getPicPath()
	{
		// Picture and ZoomPicture end with a slash because getImage appends bare file names to
		// them; the other folder paths end without one.
		String strTargetPath = getRootPath() + "/Picture/";
		File file = new File(strTargetPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return strTargetPath;
	}
	
	/**
	 * 本地截图缩放保存路径
	 * @return 本地截图缩放保存路径
	 */
	public static String getZoomPicture()
	{
		String strTargetPath = getRootPath() + "/ZoomPicture/";
		File file = new File(strTargetPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return strTargetPath;
	}
	
	/** 
	 * 本地上传数据文件夹
	 * @return 本地上传数据文件夹
	 */
	public static String getUpLoadPath()
	{
		String strTargetPath = getRootPath() + "/UpLoad";
		File file = new File(strTargetPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return strTargetPath;
	}
	
	/** 
	 * 本地已读信息数据地址
	 * @return 本地已读信息数据文件路径
	 */
	public static String getReadPath()
	{
		String strTargetPath = getRootPath() + "/Read";
		File file = new File(strTargetPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return strTargetPath;
	}
	
	/** 
	 * 本地未读/已发信息数据地址
	 * @return 本地未读/已发信息数据文件路径
	 */
	public static String getWritePath()
	{
		String strTargetPath = getRootPath() + "/Write";
		File file = new File(strTargetPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return strTargetPath;
	}
	
	/**
	 * 递归删除文件及夹
	 */
	public static boolean deleteFile(File file)
	{
		// A missing file counts as success, so the method returns true.
		if (file.exists())
		{
			if (file.isFile())
			{
				return file.delete();
			}
			else if (file.isDirectory())
			{
				// listFiles is null when the directory can't be read. Children's delete results
				// are ignored; the final delete of the directory fails if any child remains.
				File files[] = file.listFiles();
				if (files != null)
				{
					for (int i = 0; i < files.length; i++)
					{
						deleteFile(files[i]);
					}
				}
			}
			// Reached for emptied directories and for paths that are neither file nor directory.
			if (!file.delete())
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 将截图缩放后保存到缩放图片目录
	 */
	public static void getImage()
	{
		String srcFilePath = getPicPath();
		String desFilePath = getZoomPicture();

		File file = new File(srcFilePath);
		// list gives bare names, or null when the folder can't be read; that null is the only case
		// that shows the failure tip.
		String[] filePaths = file.list();
		if (filePaths != null)
		{
			for (String str : filePaths)
			{
				String srcFile = srcFilePath+str;
				String desFile = desFilePath+str;
				FileUtil.saveImage(FileUtil.scaleImage(srcFile), desFile);
			}
			ToastUtil.showTips(R.string.video_shot_screen_success);
		}
		else
		{
			ToastUtil.showTips(R.string.video_shot_screen_fail);
		}
	}

	/**
	 * 压缩图片
	 */
	private static Bitmap scaleImage(String strPath)
	{
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strPath, option);
		int i32Width = option.outWidth;
		int i32Height = option.outHeight;
		// Each factor counts how many 270x480 boxes fit along that axis, and the larger one wins.
		// For 1080x1920, 1080/270 = 4 and 1920/480 = 4, so sampling by 4 gives about 270x480.
		// Images smaller than the box give 0 and keep 1. An unreadable file reports -1 sizes,
		// which also give 1, and the second decode returns null.
		int i32XTimes = i32Width / 270;
		int i32YTimes = i32Height / 480;
		int i32Times = 1;
		if (i32XTimes >= i32YTimes && i32XTimes >= 1)
		{
			i32Times = i32XTimes;
		}
		else if (i32XTimes < i32YTimes && i32YTimes >= 1)
		{
			i32Times = i32YTimes;
		}
		option.inSampleSize = i32Times;
		option.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(strPath, option);
	}

	/**
	 * 保存图片
	 */
	private static void saveImage(Bitmap bitmap, String strPath)
	{
		File f = new File(strPath);
		// Existing files are left as they are, so each name gets a zoomed copy only once. A picture
		// that cannot be decoded or written leaves no file.
		if (!f.exists() && bitmap != null)
		{
			try
			{
				FileOutputStream fileOutputStream = new FileOutputStream(f);
				// When compress fails, the partly written file is removed so a later run can write
				// that name again.
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
				{
					fileOutputStream.flush();
					fileOutputStream.close();
				}
				else
				{
					fileOutputStream.close();
					f.delete();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 储存data至本地目录下
	 * @param data data
	 * @param strFileName 文件名字
	 */
	public static void saveDataLocal(byte[] data, String strFileName)
	{
		// Wraps the bytes so both overloads share one copy loop.
		InputStream inputStream = new ByteArrayInputStream(data);
		saveDataLocal(inputStream, strFileName);
	}
	
	/**
	 * 储存InputStream至本地目录下（追加写入）
	 * @param inputStream 流
	 * @param strFileName 文件名字
	 */
	public static void saveDataLocal(InputStream inputStream, String strFileName)
	{
		FileOutputStream out = null;
		try
		{
			byte[] buffer = new byte[1024];
			int len = 0;
			// 输出
			String strFilePath = new File(FileUtil.getRootPath()).getPath();
			// The true flag opens in append mode, so repeated saves to one name add to the file.
			out = new FileOutputStream(strFilePath + File.separator + strFileName, true);
			while ((len = inputStream.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Both streams are closed here, including the caller's inputStream. Errors are
				// printed, not thrown.
				if (out != null)
				{
					out.close();
				}
				inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除本地目录下的文件
	 * @param strFileName 文件名字
	 * @return true 删除成功，false删除失败
	 */
	public static boolean deleteDataLocal(String strFileName)
	{
		File tempFile = new File(FileUtil.getRootPath() + File.separator + strFileName);
		if (tempFile.exists())
		{
			// A true result means the file existed when checked.
			tempFile.delete();
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the whole named file under the root into memory. A missing file throws
	 * FileNotFoundException from the stream constructor.
	 */
	public static byte[] file2ByteArray(String fileName) throws IOException
	{
		String strFilePath = FileUtil.getRootPath();
		FileInputStream in = new FileInputStream(strFilePath + File.separator + fileName);
		byte[] bs = FileUtil.toByteArray(in);
		in.close();
		return bs;
	}
	
	/**
	 * 将InputStream中的等待读取的转换成byte[]
	 * @param in inputStream
	 * @return byte数组
	 * @throws IOException IOException
	 */
	private static byte[] toByteArray(InputStream in) throws IOException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Copies in 4 KB chunks until read returns -1. The stream is left open for the caller to
		// close.
		while ((n = in.read(buffer)) != -1)
		{
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}

	/**
	 * @param src 源数组
	 * @param begin 起始位置
	 * @param count 截取数量
	 * @return 字节数据
	 */
	public static byte[] subBytes(byte[] src, int begin, int count)
	{
		// Throws if count is negative or begin + count runs past src. Example: {1,2,3,4} with
		// begin 1 and count 2 gives {2,3}.
		byte[] bs = new byte[count];
		System.arraycopy(src, begin, bs, 0, count);
		return bs;
	}
}
