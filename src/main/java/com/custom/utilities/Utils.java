package com.custom.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.gamelist.GamesListActivity;
import com.custom.model.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidex.mame4droid.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {

    private static final String TAG = "Utils";

    private Utils() {}

    public static void share(Context context){
        // Clearing "Share" before the chooser opens stops onExit offering it again, even if the
        // chooser is dismissed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Share",false).apply();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String appName =context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        String shareBody = "Download "+appName+" Here : https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName() +"&referrer=utm_source%3DInAppShare";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    public static  Map<String, String> getQueryMap(String query)
    {
        // Pairs without a value such as "b" or "a=" are dropped. Text after a second '=' is lost,
        // later duplicate keys overwrite earlier ones, and nothing is URL-decoded. For example,
        // "a=1&b&c=x=y&a=2" gives {a=2, c=x}. An empty query gives an empty map.
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params)
        {
            String[] data = param.split("=");
            if(data.length >= 2)
                map.put(data[0], data[1]);
        }
        return map;
    }

    public static void rateDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.sub_rank_dialog,null);
        RatingBar mRatingBar = view.findViewById(R.id.dialog_ratingbar);
        builder.setView(view);

        builder.setPositiveButton("Rate", (dialog, which) -> {
            // Cleared for any rating. Only more than 3 stars opens the store, and lower ratings
            // just get a toast.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Rate",false).apply();
            if(mRatingBar.getRating() > 3.0f)
                Utils.rate(context.getApplicationContext(),context.getApplicationContext().getPackageName());
            else  Toast.makeText(context, "Thank You For Your FeedBack", Toast.LENGTH_SHORT).show();
        });
        builder.setMessage(R.string.Rating);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void rate(Context context, String packageName){
        try{
            Utils.goToGooglePlay(context, packageName);

        }catch (Exception e)
        {
            // Every failure is only logged here, with no web fallback.
            Log.e("rate",e.getMessage());
        }
    }

    @SuppressLint("CheckResult")
    public static void extractFileToPath(Context context,String destFile,int idRes){
        // Nothing subscribes to this chain. replay(1).autoConnect(0) connects as soon as it is
        // built, so the copy starts at once on a computation thread and its result is dropped.
        Observable.<Void>fromCallable(() -> {
            InputStream input = context.getResources().openRawResource(idRes);
            File outFile = new File(destFile);
            try {
                Log.d(TAG, "asset hash : " + input.available());
                Log.d(TAG, "Installed rom File hash : " + outFile.length());
                // Byte count is the only version check. An existing file whose length differs from
                // the resource's available() count is deleted and rewritten. An equal length keeps
                // the old file.
                if(outFile.exists() && input.available() != outFile.length()){
                    Log.d(TAG,destFile + " another version already exists - delete");
                    outFile.delete();
                }
            } catch(IOException ex){
                Log.d(TAG,"File comparison error"+ex.toString());
            }
            if(!outFile.exists()) {
                try {
                    OutputStream output = null;
                    // The buffer is sized to the whole resource, so the loop normally writes it in
                    // one pass.
                    byte[] buffer = new byte[input.available()];
                    Log.d(TAG,"custom_rom_file_path  = "+destFile);
                    output = new FileOutputStream(destFile);
                    int read = 0;
                    while ((read = input.read(buffer)) != -1)
                    {
                        Log.d(TAG,"Extracting rom romFile to"+ destFile);
                        output.write(buffer, 0, read);
                    }
                    input.close();
                    output.flush();
                    output.close();
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Exception during apk Installation."+e.getCause());
                }
            }

            return null;
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .replay(1)
                .autoConnect(0);
    }


    public static Observable<Boolean> copyFile(InputStream input, String destFile) {
        // No scheduler is set, so the work runs on the subscribing thread. autoConnect(1) starts
        // the copy at the first subscription, and replay(1) gives later subscribers the same
        // result without copying again.
        return Observable.fromCallable(() -> {
            Log.e(TAG,"copyFile");
            File outFile = new File(destFile);
            // Result is false when the size check or the copy throws. It is true otherwise,
            // including when an equal-length file was already there and nothing was written.
            try {
                Log.d(TAG, "asset hash : " + input.available());
                Log.d(TAG, "Installed rom File hash : " + outFile.length());
                if (outFile.exists() && input.available() != outFile.length()) {
                    Log.d(TAG, destFile + " another version already exists - delete");
                    outFile.delete();
                }
            } catch (IOException ex) {
                Log.d(TAG, "File comparison error" + ex.toString());
                return false;
            }
            if (!outFile.exists()) {
                try {
                    OutputStream output = null;
                    byte[] buffer = new byte[input.available()];
                    Log.d(TAG, "custom_rom_file_path  = " + destFile);
                    output = new FileOutputStream(destFile);
                    int read = 0;
                    while ((read = input.read(buffer)) != -1) {
                        Log.d(TAG, "Extracting rom romFile to" + destFile);
                        output.write(buffer, 0, read);
                    }
                    input.close();
                    output.flush();
                    output.close();
                } catch (Exception e) {
                    Log.d(TAG, "Exception during apk Installation." + e.getCause());
                    return false;
                }
            }
            return true;
        }).replay(1).autoConnect(1);
    }

    public static Observable<Boolean> deleteFile(String file){
        // The result only tells whether delete() threw, so a delete that returns false still
        // yields true. It uses the same replay(1).autoConnect(1) caching as copyFile.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File mFile = new File(file);
                try {
                    Log.e(TAG,"deleted: "+mFile.delete());
                }catch (Exception e){
                    Log.e(TAG,"Exception error: "+e.getMessage());
                    return false;
                }
                return true;
            }
        }).replay(1).autoConnect(1);
    }

    /**
     * Returns true when a prompt is shown. Returns false when both prompts have been used, leaving
     * the exit to the caller.
     */
    public static boolean onExit(Context context,boolean shouldDisplay){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog;

        // The Exit button is added only when shouldDisplay is false, and it casts context to
        // Activity. Callers passing false must therefore pass an Activity.
        if (!shouldDisplay){
            builder.setNegativeButton("Exit", (dialog1, which) -> {
                ((Activity) context).finish();
            });
        }
        // Rate takes priority, and Share is offered only after "Rate" has been cleared. Both flags
        // default to true when absent.
        if (sharedPreferences.getBoolean("Rate",true)){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.sub_rank_dialog, null);
            RatingBar mRatingBar = view.findViewById(R.id.dialog_ratingbar);
            builder.setView(view);

            builder.setPositiveButton("Rate", (dialog1, which) -> {
                // "Rate" is cleared whatever the rating, so this prompt never returns. Only
                // ratings above 3 stars open the store.
                sharedPreferences.edit().putBoolean("Rate", false).apply();
                if (mRatingBar.getRating() > 3.0f)
                    Utils.rate(context.getApplicationContext(), context.getApplicationContext().getPackageName());
                else
                    Toast.makeText(context, "Thank You For Your FeedBack", Toast.LENGTH_SHORT).show();
            });
            builder.setMessage(R.string.Rating);
            dialog = builder.create();
            dialog.show();
        }else if (sharedPreferences.getBoolean("Share", true)){
            builder.setPositiveButton("Share", (dialog1, which) -> {
                sharedPreferences.edit().putBoolean("Share", false).apply();
                Utils.share(context);
            });
            builder.setMessage("Share our app to help us optimise and build more");
            dialog = builder.create();
            dialog.show();
        }
        else
            return false;

        return true;
    }


    public static void redirectTo(Context context,String url){
        if(isUrl(url)){
            goToUrl(context, url);
        }else {
            goToMarket(context, url);
        }
    }

    public static void goToUrl(Context context, String url) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
    }

    public static boolean isUrl(String url) {
        Pattern pattern = Pattern.compile("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
        Matcher matcher = pattern.matcher(url);
        return matcher.matches();
    }

    public static void goToMarket(Context context, String appPackage) {
        try {
            Utils.goToGooglePlay(context, appPackage);
        } catch (ActivityNotFoundException anfe) {
            // This web page for the same package is opened only when the Play Store activity
            // cannot be started.
            String url = "https://apkpure.com/app/";
            Utils.goToUrl(context, url + appPackage);
        }
    }

    private static void goToGooglePlay(Context context, String appPackage){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Play Store activity is targeted by class name, so startActivity throws
        // ActivityNotFoundException when that app is absent. goToMarket relies on this to fall
        // back.
        intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        intent.setData(Uri.parse("market://details?id=" + appPackage));
        context.startActivity(intent);
    }

    public static List<String> getInstalledApps(Context context, boolean getSysPackages) {
        List<String> res = new ArrayList<>();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> availableActivities = context.getPackageManager().queryIntentActivities(i, 0);
        for (ResolveInfo ri : availableActivities) {
            ActivityInfo ai = ri.activityInfo;
            // True drops system packages and false keeps them. A package with several launcher
            // activities appears once per activity.
            if(getSysPackages){
                if(!isSystemPackage(ri))
                    res.add(((ai.applicationInfo.packageName)));
            }else
                res.add(ai.applicationInfo.packageName);
        }
        return res;
    }

    private static boolean isSystemPackage(ResolveInfo ri) {
        return ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public static String getDisplayName(String link) {
        int index;
        String res = new File(link).getName();
        try {
            // Decoding runs before the '?' cut, so an encoded "%3F" also ends the name. A '+'
            // decodes to a space.
            res = URLDecoder.decode(res,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(res.contains("?")){
            index = res.lastIndexOf("?");
            res = res.substring(0,index);
        }
        // The extension is removed only when the last dot is past index 1, so "a.zip" and ".cfg"
        // stay whole. For example, ".../Game%20One.zip?dl=1" becomes "Game One".
        index = res.lastIndexOf(".");
        if(index > 1)
            res = res.substring(0,index);
        return res;
    }

    public static List<String> getRawFilesNames(){
        String[] toExclude = {"omsdk_v_1_0","controller_landscape","controller_landscape_16_9"
                ,"controller_landscape_19_9","controller_portrait","controller_portrait_full"};
        List<String> ignoreFiles = new ArrayList<>(Arrays.asList(toExclude));
        // Reflection over the generated R.raw fields lists every raw resource. Any raw file not
        // named in toExclude is returned automatically.
        Field[] fields = R.raw.class.getFields();
        List<String> toReturn = new ArrayList<>();
        for(Field field : fields) {
            String fName = field.getName();
            if(!ignoreFiles.contains(fName)){
                toReturn.add(fName);
            }
        }
        return toReturn;
    }

    public static List<String> getStringsToIgnoreFiles(){
        String[] toExclude = {"neogeo","applovin"};
        // Arrays.asList returns a fixed-size list, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(toExclude);
    }

    public static void loadGames(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty "unUsedRemoteGames" means no pending update, so no preference changes and no
        // notification is posted.
        if (sharedPreferences.getString("unUsedRemoteGames","").isEmpty())
            return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // loadJSONFromAsset returns null on failure, and putString with null removes the key.
        editor.putString("local_remote_games", loadJSONFromAsset(context,"games.json"))
                .apply();
        editor.putString("remoteGames",sharedPreferences.getString("unUsedRemoteGames",""))
                .apply();
        showNotification(context.getString(R.string.notification_update_games),context);
        sharedPreferences.edit().putBoolean("should_load_games",false).apply();
    }

    public static String loadJSONFromAsset(Context context,String filename) {
        String json;
        try {
            InputStream is = context.getAssets().open(filename);
            // available() is taken as the full asset length and read once. The method returns null
            // when the asset cannot be opened or read.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static boolean isAuthorized(Context context){
        boolean authorized = false;
        List<String> packages = Utils.getInstalledApps(context,true);
        int count = 0;
        // The loop stops at the first package name containing "mtaas".
        while(!authorized && count < packages.size()){
            authorized = packages.get(count).contains("mtaas");
            count++;
        }
        // Not authorized when an "mtaas" package is installed or at most one user app is found
        boolean nAuthorized = authorized || packages.size()<=1;
        return !nAuthorized;
    }

    public static void showNotification(String message, Context mContext) {

        // Without a launch intent, nothing is posted.
        Intent intent  = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if(intent == null)
            return;
        intent.putExtra("source","notification");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(GamesListActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        // The ID is fixed, so each call replaces the previous notification instead of adding
        // another.
        int NOTIFICATION_ID = 1;

        NotificationManager mNotificationManager;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext, "my_channel_01");
        String CHANNEL_ID= "my_channel_01";
        CharSequence name = mContext.getString(R.string.app_name);

        mBuilder.setContentTitle("")
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true).setContentText(message);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Recreating an existing channel only updates its name and description. Importance,
            // lights and vibration keep the values from the first creation.
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, name, importance);
            mChannel.setDescription(message);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager = (NotificationManager) mContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(mChannel);
        }else{
            mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Below Android O the title, priority, vibration and lights are set here. From O on
            // the title stays empty and the channel supplies the alert behaviour.
            mBuilder.setContentTitle(mContext.getString(R.string.app_name))
                    .setPriority(Notification.PRIORITY_LOW)
                    .setColor(ContextCompat.getColor(mContext, R.color.transparent))
                    .setVibrate(new long[]{100, 250})
                    .setLights(Color.YELLOW, 500, 5000);

        }
        assert mNotificationManager != null;
        // The channel ID is ignored below Android O.
        mBuilder.setChannelId(CHANNEL_ID);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public static void moreGames(Context context,List<App> appList) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.similarApps);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.recycler_view_apps,null);
        AppAdapter appAdapter = new AppAdapter(view.getContext(),appList,R.layout.card, item -> {
            String link = item.getLink();
            // Only Play Store detail links are opened. Any other link shows a toast.
            if(link.startsWith("https://play.google.com/store/apps/details?id="))
                Utils.goToUrl(view.getContext(),link);
            else
                Toast.makeText(view.getContext(),"Internal problem try to search this app in the store"
                        , Toast.LENGTH_LONG).show();
        });

        RecyclerView mRecyclerView = view.findViewById(R.id.catlist);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.setAdapter(appAdapter);
        builder.setView(view);

        builder.setNegativeButton("Done", (dialog, which) -> {});

        builder.create().show();
    }

    public static List<App> getAppsList(Context context){
        String appsStr = PreferenceManager.getDefaultSharedPreferences(context).getString("promoteApps","");
        List<App> appsList = new ArrayList<>();
        // A missing or empty "promoteApps" gives an empty list. Malformed JSON makes Gson throw.
        if(appsStr != null && !appsStr.isEmpty())
            appsList.addAll(new Gson().fromJson(appsStr, new TypeToken<List<App>>() {}.getType()));
        return appsList;
    }

}
