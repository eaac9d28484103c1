/*
 * Sends usage analytics through class b of the imported analytics package, keeping no state of its
 * own beyond constant event ids and value tables. The plain track methods each pass one fixed
 * event id to recordEvent. trackSex, trackBmi and trackAge first turn an int into a string value,
 * then go through recordEventWithValue. Both record methods start a fresh thread per call, so
 * callers never wait on the report. runTaskOne and runTaskTwo instead run a ReportTask in the
 * background, which picks one of two b calls by its type.
 */
package com.tortatix.customview.util;

import android.content.Context;
import android.os.AsyncTask;

import com.umeng.analytics.b;

import java.lang.ref.WeakReference;

public class StatsHelper {
    /**
     * Each constant here is the literal id handed to recordEvent, so changing its text changes
     * what gets reported.
     */
    private static final String scanBtnClickEvent = "scanBtnClick";
    private static final String scanNumEvent = "scanNum";
    private static final String scanSucNumEvent = "scanSucNum";
    private static final String scanFailNumEvent = "scanFailNum";
    private static final String searchBtnClickEvent = "searchBtnClick";
    private static final String searchResultEmptyEvent = "searchResultEmpty";
    private static final String crowdSettingClickEvent = "crowdSettingClickNum";
    private static final String sensitiveSettingClickEvent = "sensitiveSettingClickNum";
    private static final String basicInfoSettingClickEvent = "basicInfoSettingClickNum";
    private static final String goodsPackClickEvent = "goodsPackClickNum";
    private static final String appSuggestClickEvent = "appSuggestClickNum";
    private static final String goodsSuggestClickEvent = "goodsSuggestClickNum";
    private static final String goodsFavorEvent = "goodsFavor";
    private static final String goodsPackEditStatusEvent = "goodsPackEditStatusClick";
    /**
     * Used as event ids by recordEventWithValue, with the mapped string sent as the value.
     */
    private static final String bmiKey = "bmi";
    private static final String ageKey = "age";
    private static final String sexKey = "sex";
    /**
     * Selectors for ReportTask; any other value would make doInBackground do nothing.
     */
    private static final int taskTypeOne = 1;
    private static final int taskTypeTwo = 2;
    /**
     * Indexed by trackBmi's which argument, so only indexes 0 to 4 are valid.
     */
    private static final String[] bmiLabels = {"过轻（低于18.5）", "正常（18.5-24.99）", "过重（25-28）", "肥胖（28-32）", "非常肥胖（高于32）"};
    /**
     * Indexed by trackSex's which argument; only 0 and 1 are valid.
     */
    private static final String[] sexValues = {"man", "woman"};

    /**
     * Builds a new ReportTask on each call because an AsyncTask instance can be executed only
     * once.
     */
    public static void runTaskOne(Context context){
        new ReportTask(taskTypeOne, context).execute();
    }

    public static void runTaskTwo(Context context){
        new ReportTask(taskTypeTwo, context).execute();
    }

    /**
     * Passes the flag straight to b.e, a different overload from the b.e(Context) call in
     * startSession.
     */
    public static void setDebugEnabled(boolean enabled){
        b.e(enabled);
    }

    public static void endSession(Context context){
        b.d(context);
    }

    public static void recordEvent(final Context context, final String eventId){
        // A new thread per event keeps the caller's thread free; the anonymous Runnable holds the
        // context strongly until b.b returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                b.b(context, eventId);
            }
        }).start();
    }

    public static void recordEventWithValue(final Context context, final String eventId,
                           final String value){
        new Thread(new Runnable() {
            @Override
            public void run() {
                b.b(context, eventId, value);
            }
        }).start();
    }

    public static void trackScanBtnClick(Context context){
        recordEvent(context, scanBtnClickEvent);
    }

    public static void trackScanNum(Context context){
        recordEvent(context, scanNumEvent);
    }

    public static void trackScanSucNum(Context context){
        recordEvent(context, scanSucNumEvent);
    }

    public static void trackScanFailNum(Context context){
        recordEvent(context, scanFailNumEvent);
    }

    public static void trackSearchBtnClick(Context context){
        recordEvent(context, searchBtnClickEvent);
    }

    public static void trackSearchResultEmpty(Context context){
        recordEvent(context, searchResultEmptyEvent);
    }

    public static void trackCrowdSettingClick(Context context){
        recordEvent(context, crowdSettingClickEvent);
    }

    public static void trackSensitiveSettingClick(Context context){
        recordEvent(context, sensitiveSettingClickEvent);
    }

    public static void trackBasicInfoSettingClick(Context context){
        recordEvent(context, basicInfoSettingClickEvent);
    }

    public static void trackGoodsPackClick(Context context){
        recordEvent(context, goodsPackClickEvent);
    }

    public static void trackAppSuggestClick(Context context){
        recordEvent(context, appSuggestClickEvent);
    }

    public static void trackGoodsSuggestClick(Context context){
        recordEvent(context, goodsSuggestClickEvent);
    }

    public static void trackGoodsFavor(Context context){
        recordEvent(context, goodsFavorEvent);
    }

    public static void trackGoodsPackEditStatusClick(Context context){
        recordEvent(context, goodsPackEditStatusEvent);
    }

    /**
     * The array lookup happens on the caller's thread before any thread starts, so an out-of-range
     * which throws ArrayIndexOutOfBoundsException there and nothing is reported.
     */
    public static void trackSex(Context context, int which){
        recordEventWithValue(context, sexKey, sexValues[which]);
    }

    public static void trackBmi(Context context, int which){
        recordEventWithValue(context, bmiKey, bmiLabels[which]);
    }

    /**
     * Example: age 23 fails the <= 21 test and passes <= 25, so the value sent is "22-25".
     */
    public static void trackAge(Context context, int age){
        recordEventWithValue(context, ageKey, ageRange(age));
    }

    /**
     * Buckets by the first upper bound the age fits, testing the bounds in rising order; anything
     * above 50 falls through to ">50".
     */
    private static String ageRange(int age){
        if(age >= 0 && age <= 10){
            return "0-10";
        }else if(age <= 14){
            return "11-14";
        }else if(age <= 17){
            return "15-17";
        }else if(age <= 21){
            return "18-21";
        }else if(age <= 25){
            return "22-25";
        }else if(age <= 30){
            return "26-30";
        }else if(age <= 35){
            return "31-35";
        }else if(age <= 40){
            return "36-40";
        }else if(age <= 50){
            return "41-50";
        }else {
            return ">50";
        }
    }

    public static void startSession(Context context){
        b.e(context);
    }

    private static class ReportTask extends AsyncTask<Void, Void, Void> {
        private int taskType;
        /**
         * Held weakly so a pending task does not keep the context alive; if the context has been
         * collected by the time the task runs, doInBackground skips reporting.
         */
        private WeakReference<Context> contextRef;

        private ReportTask(int type, Context context){
            super();
            taskType = type;
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Context context = contextRef.get();
            if(context != null){
                switch (taskType){
                    case taskTypeOne:
                        b.b(context);
                        break;
                    case taskTypeTwo:
                        b.a(context);
                        break;
                }
            }
            return null;
        }
    }
}
