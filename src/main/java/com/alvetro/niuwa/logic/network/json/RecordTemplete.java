/*
 * Receives an evaluation result from a scoring SDK, delivered either as a volume update or as a
 * final result. isVolumeCallBack tells the two apart by sound_intensity, and isErrorResult detects
 * failures by errId. processScore raises a nonzero score by a bonus that depends on the type of
 * refText and on the requested coreType, and caps it at 100.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 接收评分SDK 通用评测结果
 */
public class RecordTemplete implements Serializable {

	private static final long serialVersionUID = -3649402942811378045L;
	
	public static final int NO_SOUND = -1;
	
	/**
	 * Defaults to NO_SOUND, so an object whose intensity is never set counts as a final result,
	 * not a volume callback.
	 */
	public int sound_intensity = NO_SOUND;
	public Object refText;
	public Result result;
	public Params params;
	
	public String errId;
	public String error;
	
	public boolean isErrorResult(){
		return !TextUtils.isEmpty(errId);//表示结果是错误的
	}
	/**
	 * 区别是音量大小回调还是录音结束回调
	 */
	public boolean isVolumeCallBack(){
		return sound_intensity!=NO_SOUND;
	}
	/**
	 * 获取发送服务器的评测文本，refText不一定是字符串，所以统一处理
	 */
	public String getRefTextString(){
		String references = "";
		// A String refText is returned as is. Anything else, including null, goes through Gson, so
		// a null refText yields the text null.
		if (refText instanceof String)
		{
			references = refText.toString();
		}else {
			Gson gson = new Gson();
			references = gson.toJson(refText); 
		}
		return references;
	}
	/**
	 * 适当加分
	 */
	public int processScore(int realScore){
		// Zero is returned unchanged. Example: 80 with a String refText and coreType en.sent.child
		// becomes 95. Example: 95 with a non-String refText becomes 110, then is capped at 100. If
		// params, request or coreType is null, the exception is thrown before anything is added,
		// so the score comes back unchanged.
		if(realScore != 0)
		{
			int temp = realScore;
			try {
				if(refText instanceof String)
				{
					if(params.request.coreType.equalsIgnoreCase("en.sent.child") )
					{
						temp += 15;
					}else {
						temp += 10;
					}
				}else {
					temp += 15;
				}
				if(temp >= 100)
				{
					temp = 100;
				}
			} catch (Exception e) {
			}
			realScore = temp;
		}
		return realScore;
	}
	
	public class Request implements Serializable{
		public String coreType;
	}
	
	public class Params implements Serializable{
		public Request request;
	}
	
	public class Result implements Serializable{
		public int wavetime;
		public int overall;
	}
}
