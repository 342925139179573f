/*
 * Holds an app id and paired development and production ad slot ids. Each getter returns the
 * production id when MyApplication.isPro is true and the development id otherwise, so the flag
 * must be set before any getter is read.
 */
package com.rennoren.qss.util;

import android.app.Activity;
import android.content.Context;

import com.rennoren.qss.MyApplication;

public class ZJUtil {

    public static final String APPID = "YOUR_ZJ_APP_ID";//应用ID

    public static final String DEV_POST_REWARD_ID = "J7007147434";
    public static final String PRO_POST_REWARD_ID = "J2169761878";
    /**
     * Reward slot id for the current build mode.
     */
    public static String getAwardId(){
        if(MyApplication.isPro){
            return PRO_POST_REWARD_ID;
        }else{
            return DEV_POST_REWARD_ID;
        }
    }

    /**
     * Both insert ids are equal, so getInsertId returns the same value in either mode.
     */
    public static final String DEV_POST_INSERT_ID = "J1177585051";
    public static final String PRO_POST_INSERT_ID = "J1177585051";
    public static String getInsertId(){
        if(MyApplication.isPro){
            return PRO_POST_INSERT_ID;
        }else{
            return DEV_POST_INSERT_ID;
        }
    }

    public static final String DEV_POST_VIDEO_ID = "J2648912541";
    public static final String PRO_POST_VIDEO_ID = "J8159527814";
    public static String getVideoId(){
        if(MyApplication.isPro){
            return PRO_POST_VIDEO_ID;
        }else{
            return DEV_POST_VIDEO_ID;
        }
    }

    public static final String DEV_POST_SPLASH_ID = "J1037701652";
    public static final String PRO_POST_SPLASH_ID = "J7854443280";
    public static String getSplashId(){
        if(MyApplication.isPro){
            return PRO_POST_SPLASH_ID;
        }else{
            return DEV_POST_SPLASH_ID;
        }
    }

    public static void init(Context context) {
    }

    public static void openContentVideo(Activity activity, String p) {
    }

    public static void openInterstitial(Activity activity, String p) {
    }

}
