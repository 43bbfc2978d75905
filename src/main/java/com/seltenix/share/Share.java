/*
 * Opens the UMSocial share UI on the Cocos2dx activity's context with the given text and, in the
 * second form, an image.
 */
package com.seltenix.share;

import com.seltenix.utils.LogUtils;
import com.umeng.lib.UMSocial;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Share {
	
	public static void openShare(String shareContent) {
		LogUtils.d(shareContent);
		UMSocial.openShare(Cocos2dxActivity.getContext(), shareContent);
	}
	
	public static void openShare(String shareContent, String shareImage) {
		LogUtils.d(shareContent);
		UMSocial.openShare(Cocos2dxActivity.getContext(), shareContent, shareImage);
	}

}
