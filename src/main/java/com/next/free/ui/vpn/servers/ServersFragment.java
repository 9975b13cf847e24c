/*
 * Shows a list of servers for one of three tabs, built from the server array in RemoteConfig and
 * filtered by a stored vpn_type and the current type value. onCreateView reads the starting type
 * from the fragment arguments, moves the tab indicator to match and calls setupServersList, which
 * gets entries from loadServers, gives them to a new ServersAdapter and shows the list one second
 * later. Tab taps and the reload button clear the list and run the same path again. Reload first
 * posts device details and a key from native code to a stored address, passes the native-processed
 * reply to RemoteConfig, and saves the raw reply. Choosing a server or pressing back runs
 * closeFragment, which lowers MainActivity.backStackDepth and pops the back stack.
 */
package com.next.free.ui.vpn.servers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.next.free.ads.AdManager;
import com.next.free.ui.vpn.MainActivity;
import com.next.free.util.Defaults;
import com.next.free.util.RemoteConfig;
import com.next.free.util.TaskScheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import net.chenzo.network.vpn.free.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersFragment  extends Fragment {

    static {
        // Each library is loaded in its own try and every Error is caught, so a failure to load
        // one does not stop the other from loading or stop the class from initialising.
        try {
            System.loadLibrary("AESEN");
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
        try {
            System.loadLibrary("ded");
        } catch (Error | Exception e) {
            e.printStackTrace();
        }


    }

    private ProgressBar progressBar;

    /**
     * This list is shared by loadServers, setupServersList, the tab listeners and teardown. It is
     * set to null on close and destroy, and setupServersList builds it again.
     */
    ArrayList<ServerEntry> servers;
    RecyclerView serversList;

    ServersAdapter adapter;
    ImageButton reloadButton;

    View rootView;
    TabLayout tabLayout;
    /**
     * Takes the value "1", "2" or "3" from the tab listeners and the reload path, or the argument
     * value at start. It is compared, ignoring case, with each row's main_type.
     */
    String type;
    private ImageButton backButton;

    /**
     * Returns a new list each time. The old servers list is only cleared in place, so anything
     * still holding that list sees it empty. When type is "free", the list starts with a SMART
     * SELECTION entry at position -1.
     */
    private ArrayList<ServerEntry> loadServers(String type)
    {
        ArrayList<ServerEntry> serversNoCountry = new ArrayList<>();


        new RemoteConfig();
        JSONArray jsonArray= RemoteConfig.getServers();

        if(type.equalsIgnoreCase("free"))
        {
            serversNoCountry.add(new ServerEntry( "SMART SELECTION" , "Auto" , "" , "smart" , -1 , 5 , "AUTO"));
        }
        if(servers!=null) {
            servers.clear();
        }

        SharedPreferences pref = getContext().getSharedPreferences("timers", Context.MODE_PRIVATE);
        String vpn_type = pref.getString("vpn_type" , "all");

        // position is the JSON array index i, not the index in the returned list. If only rows 0
        // and 2 match, their entries get positions 0 and 2.
        for(int i = 0 ; i < jsonArray.length(); i++){
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);

                // A row passes when the stored vpn_type is "all", which is the default, or equals
                // the row's "no" value, and its main_type matches type ignoring case.
                if(vpn_type.equals("all") || vpn_type.equals(jsonObject.getString("no"))) {
                    if (jsonObject.getString("main_type").equalsIgnoreCase(type)) {
                        serversNoCountry.add(new ServerEntry(jsonObject.getString("name"), jsonObject.getString("country"), jsonObject.getString("address"), jsonObject.getString("type"), i, jsonObject.getInt("s") ,  jsonObject.getString("no")));
                    }
                }

            } catch (JSONException e) {
                // A row with a missing key, or an "s" value that can't be read as an int, is
                // skipped, and the loop goes on to the next index.
                e.printStackTrace();
            }

        }

        return serversNoCountry;
    }

    private void closeFragment()
    {
        try {
            // Each call decrements MainActivity.backStackDepth once, so repeated calls decrement it
            // repeatedly.
            MainActivity.backStackDepth--;

            if(servers!=null) {
                servers.clear();
            }
            servers = null;
            // getActivity can be null once the fragment is detached, so the manager is fetched
            // only when an activity exists.
            FragmentManager fm = (getActivity() == null ? null : getActivity().getSupportFragmentManager());
            if (fm!=null) {
                // The back stack is not popped while the manager's state is saved.
                if (!fm.isStateSaved()) {
                    fm.popBackStack();
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed. The depth counter may already have been
            // lowered when a later step fails.
            e.printStackTrace();
        }
    }

    /**
     * The list, views and adapter are dropped, and the static ServersAdapter.release runs before
     * the superclass onDestroyView.
     */
    @Override
    public final void onDestroyView() {
            if(servers!=null) {
                servers.clear();
                servers = null;
            }
            if(serversList!=null){
                serversList.removeAllViews();
            }

            if(adapter!=null){
                adapter = null;
            }
        ServersAdapter.release();

        super.onDestroyView();
    }

    /**
     * Shows the spinner and hides the list. It also stores the bar in progressBar, which
     * setupServersList passes to the adapter and hides after its delay.
     */
    void showProgress(View root)
    {
        progressBar = root.findViewById(R.id.progress_bar_servers);
        progressBar.setVisibility(View.VISIBLE); //To show ProgressBar
        ((RecyclerView) root.findViewById(R.id.serversList)).setVisibility(View.GONE);    // To Hide ListView
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new RemoteConfig();
        rootView = inflater.inflate(R.layout.servers, container, false);
        tabLayout = rootView.findViewById(R.id.tabLayout);

        // The arguments must carry a non-null "type" string, because it is used with
        // equalsIgnoreCase further down.
        type = getArguments().getString("type");

        // The layout must define at least three tabs. Their labels come from RemoteConfig text
        // keys.
        tabLayout.getTabAt(0).setText(RemoteConfig.getText("text-1"));
        tabLayout.getTabAt(1).setText(RemoteConfig.getText("text-2"));
        tabLayout.getTabAt(2).setText(RemoteConfig.getText("text-3"));

        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(final TabLayout.Tab tab) {

                        servers.clear();

                adapter = null;
                        serversList.removeAllViewsInLayout();
                        if (tab.getPosition() == 0) {
                            type = "1";
                            showProgress(rootView);
                            new Handler().postDelayed(() -> {
                                if(rootView==null){
                                    return;
                                }
                                setupServersList( rootView);
                            }, 1000);
                        } else if (tab.getPosition() == 1) {
                            type = "2";
                            showProgress(rootView);
                            new Handler().postDelayed(() -> {
                                if(rootView==null){
                                    return;
                                }
                                setupServersList( rootView);
                            }, 1000);
                        } else  if (tab.getPosition() == 2) {
                            type = "3";
                            showProgress(rootView);
                            new Handler().postDelayed(() -> {
                                if(rootView==null){
                                    return;
                                }
                                setupServersList(rootView);
                            }, 1000);
                        }
                    }

            @Override
            public final void onTabReselected(final TabLayout.Tab tab) {

                        servers.clear();
                        adapter = null;
                        serversList.removeAllViewsInLayout();
                        if (tab.getPosition() == 0) {
                            type = "1";
                            showProgress(rootView);
                            new Handler().postDelayed(() -> {
                                if(rootView==null){
                                    return;
                                }
                                setupServersList( rootView);
                            }, 1000);
                        } else if (tab.getPosition() == 1) {
                            type = "2";
                            showProgress(rootView);
                            new Handler().postDelayed(() -> {
                                if(rootView==null){
                                    return;
                                }
                                setupServersList( rootView);
                            }, 1000);
                        } else  if (tab.getPosition() == 2) {
                            type = "3";
                            showProgress(rootView);
                            new Handler().postDelayed(() -> {
                                if(rootView==null){
                                    return;
                                }
                                setupServersList(rootView);
                            }, 1000);
                        }
                    }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);



        // Any type other than "2" or "3" puts the indicator on the first tab. A type of "free",
        // for example, lands on tab 0 but keeps its value for loadServers.
        if(type.equalsIgnoreCase("2")){
            tabLayout.setScrollPosition(1,0f,true);
        }else if(type.equalsIgnoreCase("3")){
            tabLayout.setScrollPosition(2,0f,true);
        }else{
            tabLayout.setScrollPosition(0,0f,true);
        }

        showProgress(rootView);

        // The first load runs at once, without the one-second wait used by the tab listeners.
        // setupServersList still waits its own second before it shows the list.
        setupServersList( rootView);

        backButton = rootView.findViewById(R.id.backBtn);

        backButton.setOnClickListener(v -> {
            closeFragment();
        });

        reloadButton = rootView.findViewById(R.id.reload);

        // The button stays disabled for the whole refresh. Only a successful response or onFailure
        // turns it back on.
        reloadButton.setOnClickListener(view -> {

            if(getActivity()==null){
                return;
            }

            getActivity().runOnUiThread(() -> {
                reloadButton.setEnabled(false);
                reloadButton.setActivated(false);
                Toast.makeText(getContext(), "Refreshing ...", Toast.LENGTH_SHORT).show();

            });
            // The outer thread only starts an inner one, which calls the native key method and
            // builds the request away from the main thread. enqueue then runs the call on OkHttp's
            // own threads.
            new Thread(() -> new Thread(() -> {
                String key = sp(getContext());

                String name = "example.app.network.vpn.free";
                // The language comes from the system configuration: the first locale on API 24 and
                // later, otherwise the older locale field. It is lower-cased.
                String local  =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources.getSystem().getConfiguration().getLocales().get(0) : Resources.getSystem().getConfiguration().locale).getLanguage().toLowerCase();
                String tz = TimeZone.getDefault().getID();

                // information is JSON text built by hand with update, version, name, package,
                // local and tz fields. The form also sends the sp result as data.
                String information = "{\"update\":\"ok\",\"version\":\"1\" " +
                        ", \"name\":\""+name+"\" " +
                        ", \"your_app_package\":\""+name+"\" " +
                        ",\"local\":\""+local+"\" " +
                        ",\"tz\":\""+tz+"\"}";


                OkHttpClient httpClient = new OkHttpClient();


                FormBody body = new FormBody.Builder()
                        .add("information", information)
                        .add("data", key)
                        .build();

                try {
                    Request.Builder requestBuilder = new Request.Builder();
                    Defaults defaults=new Defaults();
                    // The endpoint is the address saved under twich_address_1, or Defaults.address
                    // when nothing has been saved.
                    String url = getContext().getSharedPreferences("twich_address_1", Context.MODE_PRIVATE).getString("address",defaults.address);
                    requestBuilder.url(url);
                    Request request = requestBuilder.header("Cache-Control", "no-cache")
                            .header("Content-Type", "text/html")
                            .post(body)
                            .build();

                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A successful response or an IOException re-enables the reload
                            // button. A failed status leaves it as it was set at the start of the
                            // refresh.
                            if (response.isSuccessful()) {
                                if (getActivity() == null) {
                                    response.close();
                                    return;
                                }
                                // The body is read as a string before the response is closed,
                                // because the body can be consumed only once.
                                String resp = response.body().string();
                                response.close();
                                response.body().close();

                                if(rootView==null){
                                    return;
                                }
                                // the native decoder takes the response in three parts
                                int lenSplit = (resp.length() / 4);
                                String rg1 = resp.substring(0, lenSplit);
                                String rg2 = resp.substring(lenSplit, lenSplit * 2);
                                String rg3 = resp.substring(lenSplit * 2);
                               String d = sd(rg1 , rg2 , rg3 , getContext());
                                // The text returned by sd goes to the two-argument RemoteConfig
                                // constructor.
                                new RemoteConfig(d, (byte) 0);
                                if(getActivity()!=null){
                                    // The raw reply, not the processed text, is stored under
                                    // "bytecode" before the connectionState broadcast with type
                                    // -200 is sent.
                                    getActivity().getSharedPreferences("bytecode", Context.MODE_PRIVATE).edit().putString("bytecode",resp).apply();

                                    Intent intent1 = new Intent("connectionState");
                                    intent1.putExtra("type" , -200);
                                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent1);
                                }

                                if(getActivity()==null){
                                    return;
                                }

                                // On the UI thread the button is turned back on, type is reset to
                                // "1" and the indicator moves to the first tab. The list is
                                // rebuilt 500 ms later.
                                getActivity().runOnUiThread(() -> {
                                    reloadButton.setEnabled(true);
                                    reloadButton.setActivated(true);
                                    type = "1";
                                    tabLayout.setScrollPosition(0,0f,true);
                                    // If serversList was never assigned, the button is still
                                    // turned back on but the list is not rebuilt.
                                    if( serversList ==null ){
                                        return;
                                    }
                                    showProgress( ServersFragment.this.rootView);

                                    serversList.setVisibility(View.GONE);    // To Hide ListView

                                    new Handler().postDelayed(() -> {
                                        if(rootView==null){
                                            return;
                                        }
                                        if(getActivity()==null){
                                            return;
                                        }

                                        getActivity().runOnUiThread(() -> {
                                            setupServersList( rootView);
                                            // This runs right after setupServersList returns,
                                            // before that method's own one-second delay ends.
                                            serversList.setVisibility(View.VISIBLE);    // To show ListView
                                        });
                                    }, 500);
                                });


                            } else {
                                // A status that is not successful only closes the response. No
                                // toast is shown and the button stays disabled.
                                response.close();
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {


                            try{
                                e.printStackTrace();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(() -> {
                                reloadButton.setEnabled(true);
                                reloadButton.setActivated(true);
                                Toast.makeText(getContext(), "Refresh failed", Toast.LENGTH_SHORT).show();
                            });

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start()).start();
        });
        // After 500 ms, an alert built from RemoteConfig texts appears when shouldShowAd allows
        // the open_servers_msg key. Closing it in any way records the time it was last shown.
        new TaskScheduler.DelayedRunnable(() -> {
            new RemoteConfig();



            if (shouldShowAd("open_servers_msg", getContext())) {


AlertDialog alertDialog = new AlertDialog.Builder(getContext() , R.style.AlertDialogCustom).create();
                alertDialog.setTitle(RemoteConfig.getText("text-16"));
                alertDialog.setMessage(RemoteConfig.getText("text-17"));


                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,RemoteConfig.getText("text-18"), (dialog, which) -> {
                    dialog.dismiss();
                });



                alertDialog.setOnDismissListener(dialog -> {
                    Context ct = getContext();

                    // The time is stored in epoch seconds, the same unit shouldShowAd uses for t,
                    // so the gap it checks against "time" is in seconds.
                    long t = System.currentTimeMillis() / 1000;

                    try {
                        SharedPreferences pref = ct.getSharedPreferences("timers", 0);
                        SharedPreferences.Editor editor = pref.edit();

                        editor.putLong("open_servers_msg", t);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                alertDialog.show();
            }

        }, 500);
        try {
            // A failure in AdManager setup is printed and does not stop the view from being
            // returned.
            new AdManager(new RemoteConfig());


            AdManager.init(getActivity());
        }catch (Exception e){
            e.printStackTrace();
        }


        return rootView;
    }


    /**
     * Reads the admob settings for key from RemoteConfig, plus open_counts and the last-shown time
     * from the "timers" preferences. It returns true only when every check passes, and false on
     * any exception. For example, with status true, even_odd "odd", after 3, time 3600,
     * open_counts 5 and last shown 1000 seconds ago: 5 is odd and not below 3, but 1000 is less
     * than 3600, so the result is false.
     */
    private static boolean shouldShowAd(String key, Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences("timers", 0);

            long t = System.currentTimeMillis() / 1000;
            if(!RemoteConfig.getBoolean( "admob" , key, "status")) {
                return false;
            }

            int open_count = pref.getInt("open_counts", 0);
            String even_odd = RemoteConfig.getString( "admob" , key, "even_odd");

            // Any even_odd value other than "even" or "odd" skips the parity check.
            if (even_odd.equalsIgnoreCase("even")) {


                if (open_count % 2 != 0) {
                    return false;
                }

            } else if (even_odd.equalsIgnoreCase("odd")) {
                if (open_count % 2 == 0) {
                    return false;
                }
            }


            int delayed = RemoteConfig.getInt( "admob" , key, "after");
            if (open_count < delayed) {
                return false;
            }

            int el = RemoteConfig.getInt( "admob" , key, "time");
            long lastCheck = pref.getLong(key, 0);
            // A key that was never shown (stored as 0), or a "time" setting of 0, passes at once.
            // Otherwise the seconds since the last showing must be at least "time".
            if (lastCheck == 0 || el == 0 || (((t - lastCheck) >= el))) {

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * This native method returns the value sent as the "data" form field of the reload request.
     */
    private native String sp(Context context);


    /**
     * This native method takes the three reply slices and the context, and its result is given to
     * RemoteConfig.
     */
    native String sd(String part1, String part2, String part3, Context context);

    /**
     * Loads entries for the current type and builds a new adapter with the saved current_server
     * index and progressBar. It sets the selection callback through the static setter on
     * ServersAdapter.
     */
    void setupServersList(View root) {
        try {
            SharedPreferences pref = getActivity().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            servers = loadServers(type);
            adapter = new ServersAdapter(getContext(), servers, pref.getInt("current_server", 0), progressBar);
            // Selecting a server sends a connectionState broadcast with type 10 and then closes
            // this fragment.
            ServersAdapter.setOnServerSelected(selected -> {
                if(getActivity()==null){
                    return;
                }
                Intent intent1 = new Intent("connectionState");
                intent1.putExtra("type" , 10);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent1);

                closeFragment();
            });
            serversList = root.findViewById(R.id.serversList);

            // Clearing the pool drops cached row views, so views from the previous adapter are not
            // reused for the new one.
            serversList.getRecycledViewPool().clear();
            serversList.setAdapter(adapter);
            // The layout manager is set only after one second, and the RecyclerView lays out no
            // rows until then. The spinner is hidden at that same moment.
            new Handler().postDelayed(() -> {
                if(getActivity()==null){
                    return;
                }
                serversList.setLayoutManager(new LinearLayoutManager(getContext()));
                progressBar.setVisibility(View.GONE);
                serversList.setVisibility(View.VISIBLE);
            }, 1000);
        } catch (Exception e) {
            // Any failure, such as a null activity, is printed, and the spinner keeps showing.
            e.printStackTrace();
        }

    }

}
