/*
 * Main screen that lists the available games in a two-column grid, with name search, and launches
 * the emulator activity with a local archive path. The list is merged from local, store-listed and
 * two preference-held remote sources, dropping entries already present. Tapping a row opens a
 * store link, downloads a zip (then its image and a name file) into the files directory, or runs a
 * local file. The add button copies a user-picked zip into the files directory and launches it,
 * and a long press deletes a game's file. Background copies and deletes run as RxJava
 * subscriptions that are disposed when the activity is destroyed, and downloads share one progress
 * dialog and its text view.
 */
package com.custom.gamelist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.ads.AdsUtils;
import com.custom.ads.GoogleMobileAdsConsentManager;
import com.custom.data.LocalGames;
import com.custom.data.PlayStoreGames;
import com.custom.data.RemoteGames;
import com.custom.model.App;
import com.custom.model.DataModel;
import com.custom.service.fileDownload.DataManager;
import com.custom.service.fileDownload.HDialogBuilder;
import com.custom.service.fileDownload.fileload.FileApi;
import com.custom.service.fileDownload.fileload.FileCallback;
import com.custom.utilities.Promote;
import com.custom.utilities.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenvidex.mame4droid.MAME4droid;
import com.zenvidex.mame4droid.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class GamesListActivity extends AppCompatActivity implements GameAdapter.ItemListener {
    private static final String TAG = GamesListActivity.class.getName();
    /**
     * Request code that matches the zip-picker result in onActivityResult.
     */
    private static final int LOAD_GAME = 0;
    private GameAdapter adapter;
    private HDialogBuilder hDialogBuilder;
    private TextView txtProgress;
    private Disposable copyFileDisposable;
    /**
     * Set true in onResume and false in onPause; runEmulator passes it to the ad helper.
     */
    private Boolean isRunning = true;
    private List<App> appsToPromoteList;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    private Disposable removeFileDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);

        // The interstitial is set up here, but it is first loaded in the consent callback in
        // askForGdprConsent.
        AdsUtils.initInterstitial(this);

        askForGdprConsent();

        Toolbar toolbar = findViewById(R.id.toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        // Opens a system picker limited to zip files. If no app can handle the intent, a toast is
        // shown instead of crashing.
        fab.setOnClickListener(view -> {
            Intent gameLoadingIntent = new Intent(Intent.ACTION_GET_CONTENT);
            gameLoadingIntent.addCategory(Intent.CATEGORY_OPENABLE);
            gameLoadingIntent.setType("application/zip");

            try {
                Toast.makeText(this, "Select your game file", Toast.LENGTH_LONG).show();
                startActivityForResult(gameLoadingIntent, LOAD_GAME);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no file explorer clients installed.", Toast.LENGTH_SHORT).show();
            }
        });

        setSupportActionBar(toolbar);
        // This must run before downloadRemoteGame, whose success callback refreshes the adapter
        // created here.
        initGameList();


        // A Boolean argument passes the value the field holds at this moment (true); later changes
        // to isRunning are not seen through these calls.
        Promote.setupSafeMode(this, isRunning);
        Promote.setupPromoteMode(this, isRunning);
        Promote.setupRateAndShare(this);
        downloadRemoteGame(this);
        addSimilarAppsPromotions();

    }

    private void askForGdprConsent() {
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        googleMobileAdsConsentManager.gatherConsent(
                this,
                consentError -> {
                    if (consentError != null) {
                        // Consent not obtained in current session.
                        Log.w(TAG,
                                String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                    }

                    AdsUtils.loadInterstitial(this);

                    if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                        // Rebuilds the options menu so it can reflect the consent state once it is
                        // known.
                        invalidateOptionsMenu();
                    }
                });
    }

    private void addSimilarAppsPromotions() {
        appsToPromoteList = Utils.getAppsList(this);
        if (!appsToPromoteList.isEmpty()) {
            // Forces onCreateOptionsMenu to run again so the moreGames item becomes visible.
            invalidateOptionsMenu();
        }
    }


    /**
     * Downloads, at most once, a game whose URL is stored in preferences, then refreshes the list.
     * The "already downloaded" flag is set before the request starts and cleared on failure, so a
     * failed download is retried on a later launch, while a successful one is never repeated.
     */
    private void downloadRemoteGame(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String remoteGameUrl = prefs.getString("remote_game_to_download", "");
        boolean remoteGameAlreadyDownloaded = prefs.getBoolean("remote_game_already_downloaded", false);
        Log.e("GameList", "isUrl = " + Utils.isUrl(remoteGameUrl));
        // All three must hold: a non-empty preference value, one that Utils.isUrl accepts, and the
        // flag still false.
        if (!remoteGameUrl.isEmpty() && Utils.isUrl(remoteGameUrl) && !remoteGameAlreadyDownloaded) {
            Log.e("GameList", "enter to Download");
            String absolutePath = context.getFilesDir() + "/";
            String fileName = Utils.getDisplayName(remoteGameUrl) + ".zip";
            showLoadingDialog();
            prefs.edit().putBoolean("remote_game_already_downloaded", true).apply();
            FileApi.getInstance(remoteGameUrl).downloadFile(remoteGameUrl, new FileCallback(absolutePath, fileName) {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    // The list is rebuilt from its sources so the new archive shows up.
                    refreshGameList();
                    if (hDialogBuilder != null && hDialogBuilder.isShowing()) {
                        hDialogBuilder.dismiss();
                    }
                    Toast.makeText(context, R.string.downloadSuccess, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void progress(long progress, long total) {
                    updateProgress(progress, total);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable e) {
                    if (hDialogBuilder != null && hDialogBuilder.isShowing()) {
                        hDialogBuilder.dismiss();
                    }
                    Toast.makeText(context, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                    // Clearing the flag lets the next onCreate try the download again.
                    prefs.edit().putBoolean("remote_game_already_downloaded", false).apply();
                    call.cancel();
                }

            });
        } else {
            Log.e("GameList", "Didnt enter to Download");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending copy and delete subscriptions stops their callbacks from touching
        // dialogs or starting activities after destruction.
        if (copyFileDisposable != null) {
            copyFileDisposable.dispose();
        }
        if (removeFileDisposable != null) {
            removeFileDisposable.dispose();
        }
    }

    private void initGameList() {
        RecyclerView recyclerView = findViewById(R.id.catlist);
        TextView emptyListTextView = findViewById(R.id.empty_list);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Each card is inflated from R.layout.card, and this activity is the row listener.
        List<DataModel> data = getGames();
        adapter = new GameAdapter(this, data, R.layout.card, emptyListTextView, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Merges the sources in a fixed order: local games, then store games, then the "remoteGames"
     * preference list, then the "local_remote_games" list. Each later list is pruned of entries
     * already collected, so an earlier source wins when entries are equal.
     */
    private List<DataModel> getGames() {
        List<DataModel> data = LocalGames.get(this);
        List<DataModel> dataFromPlayGameStore = PlayStoreGames.get(this);
        removeDuplicates(data, dataFromPlayGameStore);
        data.addAll(dataFromPlayGameStore);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String remoteGames = prefs.getString("remoteGames", "");
        Log.e("Remote", remoteGames);
        List<DataModel> dataFromWebGames = RemoteGames.get(remoteGames);
        removeDuplicates(data, dataFromWebGames);
        data.addAll(dataFromWebGames);

        String localRemoteAppsInformation = prefs.getString("local_remote_games", "");
        Log.e("LocalRemote", localRemoteAppsInformation);
        List<DataModel> localRemoteGamesList = RemoteGames.get(localRemoteAppsInformation);
        removeDuplicates(data, localRemoteGamesList);
        data.addAll(localRemoteGamesList);
        return data;
    }

    /**
     * Removes, in place from the incoming list, every entry the source list already contains,
     * using the iterator so removal is legal while looping. Duplicates inside the incoming list
     * itself are not checked against each other.
     */
    private void removeDuplicates(List<DataModel> sourceGames, List<DataModel> gamesWithDuplicates) {
        Iterator<DataModel> iter = gamesWithDuplicates.iterator();
        while (iter.hasNext()) {
            DataModel game = iter.next();
            // contains relies on DataModel.equals, so what counts as a duplicate is decided there.
            if (sourceGames.contains(game)) {
                iter.remove();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        isRunning = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker can return no Intent, so this returns before data.getData() could be
        // reached.
        if (data == null) return;

        switch (requestCode) {
            case LOAD_GAME:
                if (resultCode == Activity.RESULT_OK) {

                    Uri gameUri = data.getData();

                    try {
                        InputStream inputStream = getContentResolver().openInputStream(gameUri);

                        // Only the last path segment of the display name is kept; for example, a
                        // name of "roms/sf2.zip" gives filesDir + "/sf2.zip".
                        String newGameFilePath = getFilesDir().getAbsolutePath() + "/" + new File(getFileName(gameUri)).getName();
                        ProgressDialog progress = ProgressDialog.show(this, "", "Copying game. Please wait...", true);

                        // Only one copy runs at a time; an earlier unfinished copy is disposed so
                        // its callback cannot launch a stale game.
                        if (copyFileDisposable != null) {
                            copyFileDisposable.dispose();
                        }

                        copyFileDisposable = Utils.copyFile(inputStream, newGameFilePath).subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((isSuccessful) -> {
                                    // Runs on the main thread because of observeOn. The dialog is
                                    // dismissed whether or not the copy succeeded, and the
                                    // emulator is started only on success.
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    if (isSuccessful) {
                                        Intent intent = new Intent(this, MAME4droid.class);
                                        intent.putExtra("gamePath", newGameFilePath);
                                        startActivity(intent);
                                    }
                                });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Rebuilds the merged list from all sources and replaces the adapter's list, then notifies
     * because setDatalist does not.
     */
    private void refreshGameList() {
        List<DataModel> data = getGames();
        adapter.setDatalist(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing the download dialog here avoids leaving a window attached after the activity
        // is no longer visible.
        if (hDialogBuilder != null && hDialogBuilder.isShowing()) {
            hDialogBuilder.dismiss();
        }

        AdsUtils.destroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game_list_menu, menu);
        // The search view filters on every text change. Submitting returns false, so the default
        // handling applies.
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return false;
            }
        });


        // The moreGames item is shown only after addSimilarAppsPromotions has filled a non-empty
        // list; until then it is hidden.
        boolean visibility = appsToPromoteList != null && !appsToPromoteList.isEmpty();
        MenuItem item = menu.findItem(R.id.moreGames);
        item.setVisible(visibility);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.moreGames:
                Utils.moreGames(this, appsToPromoteList);
                return true;
            case R.id.rate:
                Utils.rateDialog(this);
                return true;
            default:
                // Any other item is also reported as handled.
                return true;
        }
    }

    @Override
    public void onItemClick(DataModel item) {
        // A link is handled in one of three ways: a store app-details URL is opened, any other
        // valid URL is downloaded and then run, and anything else is treated as a local file path.
        String link = item.getGame_link();
        //if it is google app store link
        if (link.startsWith("https://play.google.com/store/apps/details?id=")) {
            Utils.goToUrl(this, link);
        } else if (URLUtil.isValidUrl(link)) {
            startDownload(item, this);
        } else {
            // A local path that no longer exists shows an error toast instead of starting the
            // emulator.
            if (doFileExists(link)) {
                File file = new File(link);
                if (file.exists()) {
                    Log.e("Games", "exits");
                }

                runEmulator(file);

            } else {
                Toast.makeText(getApplicationContext(), "Internal problem occurred, try to restart the app", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLongItemClick(DataModel item) {

        // Asks for confirmation, then deletes the game's file on a computation thread while a
        // blocking progress dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setPositiveButton("Delete", (dialogInterface, i) -> {
            ProgressDialog progress = ProgressDialog.show(this, "", "Deleting game. Please wait...", true);
            String link = item.getGame_link();
            // An earlier unfinished delete is disposed so only the latest result updates the list.
            if (removeFileDisposable != null) {
                removeFileDisposable.dispose();
            }

            removeFileDisposable = Utils.deleteFile(link).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((isSuccessful) -> {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        if (isSuccessful) {
                            // The row is removed from the adapter's displayed list only, using
                            // notifyItemRemoved so just that position animates. If the item is not
                            // found (index -1), nothing changes.
                            List<DataModel> datalist = adapter.getDatalist();
                            int position = datalist.indexOf(item);
                            if (position >= 0) {
                                datalist.remove(position);
                                adapter.notifyItemRemoved(position);
                            }
                        }
                    });
        });
        builder.setMessage("Are you sure you want to delete this game");

        builder.create().show();
    }

    private boolean doFileExists(String link) {
        File file = new File(link);
        return file.exists();
    }

    /**
     * Downloads the game zip into the files directory and runs it once it arrives. The file name
     * is the title from Utils.getDisplayName plus ".zip", so the same title always maps to the
     * same file.
     */
    private void startDownload(DataModel dataModel, Context context) {
        String downloadGameUrl = dataModel.getGame_link();
        String rootPath = context.getFilesDir() + "/";
        String title = Utils.getDisplayName(dataModel.getGame_link());
        String fileName = title + ".zip";
        showLoadingDialog();
        FileApi.getInstance(downloadGameUrl).downloadFile(downloadGameUrl, new FileCallback(rootPath, fileName) {
            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                if (hDialogBuilder != null && hDialogBuilder.isShowing()) {
                    hDialogBuilder.dismiss();
                }
                Toast.makeText(context, R.string.downloadSuccess, Toast.LENGTH_SHORT).show();

                // The model's link is rewritten to the local path, so a later tap on this model
                // takes the local-file branch instead of downloading again.
                runEmulator(file);
                dataModel.setGame_link(rootPath + fileName);
                String downloadImageUrl = dataModel.getImage();
                if (downloadImageUrl != null) {
                    // The image is saved next to the zip with the same base name; for example,
                    // "sf2.zip" gives "sf2.png". replace swaps every ".zip" occurrence in the
                    // name.
                    downloadImage(downloadImageUrl, rootPath, fileName.replace(".zip", ".png"));
                }
                createFileContainingGameName(context, dataModel.getName(), title);
            }

            @Override
            public void progress(long progress, long total) {
                updateProgress(progress, total);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                if (hDialogBuilder != null && hDialogBuilder.isShowing()) {
                    hDialogBuilder.dismiss();
                }
                Toast.makeText(context, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                call.cancel();
            }

        });
    }

    /**
     * Writes "<title>.txt" holding the display name only when it differs from the file title; for
     * example, title "sf2" with name "Street Fighter II" writes that name to filesDir/sf2.txt. A
     * write error is only printed.
     */
    private void createFileContainingGameName(Context context, String gameName, String title) {
        if (!title.equals(gameName)) {
            try {

                String filePath = context.getFilesDir() + "/" + title + ".txt";
                FileWriter fw = new FileWriter(filePath);
                fw.write(gameName);
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadImage(String downloadImageUrl, String rootPath, String
            fileName) {
        // The image download shows no progress and ignores failure; it reuses FileCallback only to
        // save the file to rootPath/fileName.
        FileApi.getInstance(downloadImageUrl).downloadFile(downloadImageUrl, new FileCallback(rootPath, fileName) {
            @Override
            public void progress(long progress, long total) {
                //do nothing
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                //do nothing
            }
        });
    }

    /**
     * The ad helper receives isRunning and a callback; the emulator starts from that callback with
     * the file's absolute path as the "gamePath" extra.
     */
    private void runEmulator(File file) {

        AdsUtils.showInterstitialAd(isRunning, this, () -> {
            Intent intent = new Intent(this, MAME4droid.class);
            Log.e("tag getLastPathSegment", file.getAbsolutePath());
            intent.putExtra("gamePath", file.getAbsolutePath());
            startActivity(intent);
        });

    }

    /**
     * Reads txtProgress, which showLoadingDialog creates, so it works only after that dialog has
     * been shown; both download paths show it before starting.
     */
    private void updateProgress(long progress, long total) {
        txtProgress.setText(String.format("Loading: (%s/%s)", DataManager.getFormatSize(progress), DataManager.getFormatSize(total)));

    }

    private void showLoadingDialog() {
        // A new text view and a new dialog are made on each call, replacing the fields that later
        // dismiss and progress calls use.
        txtProgress = (TextView) View.inflate(this, R.layout.layout_hd_dialog_custom_tv, null);
        hDialogBuilder = new HDialogBuilder(this);
        hDialogBuilder.setCustomView(txtProgress).title("Download Progress").nBtnText("cancel").nBtnClickListener((view) -> {
            if (hDialogBuilder != null && hDialogBuilder.isShowing()) {
                hDialogBuilder.dismiss();
            }

            // Cancel both closes the dialog and calls FileApi.cancelLoading.
            FileApi.cancelLoading();
        }).show();
    }

    /**
     * Gets a display name for a picked file. Content URIs are queried for the DISPLAY_NAME column;
     * the try-with-resources block closes the cursor.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        // Fallback for non-content URIs or a missing name: the last path segment, for example
        // "/storage/x/sf2.zip" gives "sf2.zip". A path with no '/' is returned unchanged.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
}
