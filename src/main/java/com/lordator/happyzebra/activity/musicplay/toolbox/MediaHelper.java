/*
 * Static helpers that record microphone audio to AMR files and play them back, all inside a
 * HappyZebra folder at the external storage root. startRecord and fileExists first run
 * checkFolder, which needs mounted storage with more than 512 MB free, creates the folder if it is
 * absent, and shows a toast giving the reason when it refuses. Once a stop call has released the
 * recorder or player passed to it, the next start needs a fresh one.
 */
package com.lordator.happyzebra.activity.musicplay.toolbox;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.lordator.base.util.ToastUtils;

import java.io.File;

public class MediaHelper {
	private static final String strPath="/HappyZebra";
	
	public static void startRecord(Context context,MediaRecorder player,String strName){
		if(context==null||player==null||strName==null){
			return;
		}
		if(!checkFolder(context)){
			return;
		}
		// MediaRecorder requires this order: source, then output format, then encoder and file,
		// then prepare before start. Any other order throws IllegalStateException.
		player.setAudioSource(MediaRecorder.AudioSource.MIC); //设置音频来源为麦克风
		player.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		player.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// getFolderDirectory ends in a separator, so a name like a.amr becomes
		// <storage>/HappyZebra/a.amr.
		player.setOutputFile(getFolderDirectory() + strName); //设置音频文件名

		try {
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e("MediaHelper", e.toString());
			ToastUtils.toast(context,"录音失败!");
		}
	}
	
	
	
	public static void stopRecord(Context context,MediaRecorder player){
		if (player != null) {
			try{
				player.stop();
			}
			catch(Exception e){
				ToastUtils.toast(context, "结束录音失败!");
			}
			finally{
				// A failed stop still gives the recorder and the microphone back.
				player.reset();
				player.release();
			}
		}
	}
	
	public static void startPlay(Context context,MediaPlayer player,String strName){
		if(context==null||player==null||strName==null){
			return;
		}
		// fileExists also returns false when the storage check fails, and in that case checkFolder
		// has already shown its own toast before this one.
		if(!fileExists(context,strName)){
			ToastUtils.toast(context,"播放的文件不存在");
			return;
		}
		try {
			player.setDataSource(getFolderDirectory() + strName);
			player.prepare();
			player.start();
		}
		catch (Exception e) {
			ToastUtils.toast(context,"播放失败");
		}
	}
	
	public static void stopPlay(Context context,MediaPlayer player){
		if (player != null) {
			try{
				player.stop();
				player.release();
			}
			catch(Exception e){
				ToastUtils.toast(context, "结束播放失败");
			}
		}
	}

	/**
	 * 检测文件夹是否存在
	 */
	private static boolean checkFolder(Context context){
		boolean isCanRead = true;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		// 判断sd卡是否存在
		if (sdCardExist) {
			if (getSDFreeSize() > 512) {
				File file = new File(getFolderDirectory());
				// 判断文件夹是否存在,如果不存在就创建文件夹
				if (!file.exists()) {
					boolean isCreateSuc = file.mkdirs();// 创建文件夹
					if (isCreateSuc) {
						isCanRead = true;
					} else {
						isCanRead = false;
						
					}
				}
			} else {
				ToastUtils.toast(context, "SD卡剩余空间不足512M！无法使用此功能!");
				isCanRead = false;
			}
		} else {
			ToastUtils.toast(context,"SD卡不可用！无法使用此功能!");
			isCanRead = false;
		}
		return isCanRead;
	}
	
	/**
	 * 获取录音文件的存放路径
	 */
	public static String getFolderDirectory(){
		return Environment.getExternalStorageDirectory().getPath()+strPath+File.separator;
	}
	
	/**
	 * 获取sd卡剩余空间
	 */
	private static long getSDFreeSize() {
		// 取得sd卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
	}
	
	/**判断指定文件是否存在
	 * @param strName 文件名
	 */
	public static boolean fileExists(Context context,String strName){
		boolean bRet;
		if(!checkFolder(context)){
			return false;
		}
		String strPath=getFolderDirectory() + strName;
		File file=new File(strPath);
		if(file.exists()){
			bRet=true;
		}
		else{
			bRet=false;
		}
		return bRet;
	}

}
